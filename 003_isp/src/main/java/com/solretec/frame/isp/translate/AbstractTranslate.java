/*
 * Base translator; constructing any subclass logs its concrete class name to the ISP logger.
 */
package com.solretec.frame.isp.translate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <code>abstract_pojo与hash表转换接口实现类</code>
 *
 */
public abstract class AbstractTranslate implements Translate {
	private Logger logger = LoggerFactory.getLogger("ISP");

	public AbstractTranslate() {
		logger.info("翻译器实例化成功：" + this.getClass().getName());
	}

}
