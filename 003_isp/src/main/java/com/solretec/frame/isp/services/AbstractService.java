/*
 * Base for interface services; constructing any subclass logs its concrete class name to the ISP
 * logger, leaving start and stop to the subclass.
 */
package com.solretec.frame.isp.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <code>abstract_接口服务模板</code>
 *
 */
public abstract class AbstractService implements InterfaceServices {
	private Logger logger = LoggerFactory.getLogger("ISP");

	public AbstractService() {
		logger.info("接口服务实例化成功：" + this.getClass().getName());
	}

}
