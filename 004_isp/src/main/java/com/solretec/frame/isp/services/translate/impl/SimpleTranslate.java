package com.solretec.frame.isp.services.translate.impl;

import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.services.translate.AbstractTranslate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName:  SimpleTranslate   
 * @CN 简单翻译器实现类   
 */
public class SimpleTranslate extends AbstractTranslate{
	private static final Logger LOG = LoggerFactory.getLogger(SimpleTranslate.class);
	
	/* 
	 * @param cmd
	 * @return boolean
	 * @Title: translate 
	 * @Description: 简单的邮件地址处理
	 * @see com.solretec.frame.isp.services.translate.ITranslate#translate(com.solretec.frame.isp.bean.Command) 
	 */
	public boolean translate(Command cmd) {
		// The input map is dropped first. outname must be in the output map, or toString throws
		// NullPointerException.
		LOG.debug("SimpleTranslate翻译器执行");
		// 输入map消除
		cmd.setInMap(null);
		
		// 处理传递的邮件地址
		String name = cmd.getOutMap().get("outname").toString();
		// Only the name jdoe itself is replaced.
		if(name.equals("jdoe"))
			cmd.getOutMap().put("outname", "jdoe@corp.example");
		
		// Always reports success.
		return true;
	}
}
