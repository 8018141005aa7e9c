/*
 * An IP filter that checks nothing yet: doFilter logs its start and end at debug level and lets
 * every command through, and init always succeeds.
 */
package com.solretec.frame.isp.filter.impl;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.filter.AbstractFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IP过滤器，目前放行所有命令。
 */
public class IPFilter extends AbstractFilter {
	private Logger logger = LoggerFactory.getLogger("ISP");
	@Override
	public boolean doFilter(Command cmd) {
		logger.debug("执行IP过滤。");
		logger.debug("IP过滤完成。");
		return true;
	}
	@Override
	public boolean init() {
		return true;
	}
	
	
}
