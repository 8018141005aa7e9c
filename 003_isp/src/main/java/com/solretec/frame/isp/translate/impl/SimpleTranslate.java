/*
 * Translator that clears the command's input map and replaces the outname output with a fixed
 * address when it ends with a given suffix; it returns true.
 */
package com.solretec.frame.isp.translate.impl;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.translate.AbstractTranslate;

/**
 *
 * <code>pojo与hash表转换简单实现类</code>
 *
 */
public class SimpleTranslate extends AbstractTranslate {
	@Override
	public boolean translate(Command cmd) {
		cmd.setInMap(null);
		Object tName = cmd.outMap.get("outname");
		String sTName = tName.toString();
		if (sTName.endsWith("jdoe")) {
			cmd.outMap.put("outname", "jdoe@mail.example");
		}
		return true;
	}

}
