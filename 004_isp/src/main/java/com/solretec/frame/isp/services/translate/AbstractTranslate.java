/*
 * Base for translators: each instance logs its concrete class name on construction, while
 * subclasses supply translate.
 */
package com.solretec.frame.isp.services.translate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTranslate implements ITranslate{
	private static final Logger LOG = LoggerFactory.getLogger(AbstractTranslate.class);
	
	/**
	 * @CN接口抽象翻译器 
	 * @Description 实例化时记录翻译器的类名
	 */
	public AbstractTranslate(){
		// getClass returns the runtime subclass, so the log names the concrete translator, not
		// this abstract type.
		LOG.info("翻译器实例化成功：" + this.getClass().getName());
	}
}
