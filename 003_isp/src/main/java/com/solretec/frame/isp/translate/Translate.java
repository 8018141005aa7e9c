/*
 * Contract for translators that rework a Command in place and return a boolean result.
 */
package com.solretec.frame.isp.translate;

import com.solretec.frame.isp.entity.Command;

/**
 *
 * <code>pojo与hash表转换接口</code>
 *
 */
public interface Translate {

	public boolean translate(Command cmd);
}
