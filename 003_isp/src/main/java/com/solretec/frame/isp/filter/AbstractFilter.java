/*
 * Base for all filters: each subclass instance logs its concrete class name on the ISP logger when
 * it is constructed.
 */
package com.solretec.frame.isp.filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 过滤器的抽象父类
 * 
 */
public abstract class AbstractFilter implements Filter{
	private Logger logger = LoggerFactory.getLogger("ISP");
	
	public AbstractFilter(){
		logger.info("过滤器实例化成功："+this.getClass().getName());
	}
}
