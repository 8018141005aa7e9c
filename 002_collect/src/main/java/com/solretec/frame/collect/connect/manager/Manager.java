package com.solretec.frame.collect.connect.manager;

/**
 * 功能模块管理类抽象接口
 */
public interface Manager {
	/**
	 * 启动功能线程
	 */
	void start() throws Exception;
	
	/**
	 * 停止功能线程
	 */
	void stop() throws Exception;
}
