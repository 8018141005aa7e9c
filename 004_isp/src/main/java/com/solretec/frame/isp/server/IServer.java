/*
 * Contract for an exposed service that is started from its configuration and later stopped.
 */
package com.solretec.frame.isp.server;

import com.solretec.frame.isp.bean.ServicesBean;

/**
 * 接口服务：按配置启动，stop 停止服务
 */
public interface IServer {

	/**
	 * 按服务配置（名称、类型、IP、端口）启动服务
	 */
	public void start(ServicesBean conf);

	public void stop();
}
