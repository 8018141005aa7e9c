package com.solretec.frame.isp.monitor;

import com.solretec.frame.isp.entity.Command;

/**
 * Implementations read arguments from cmd.inMap and report results through recode, redesc and
 * outMap.
 */
public interface ISPControl{
	/**
	 * 适配器管理：如启动、停止、查询信息
	 * 系统信息查询
	 * 过滤器、翻译器、服务注册、注销
	 */
	
	
	/**
	 * 单例模式
	 * @return
	 */
	public ISPControlImpl getInstance();
	
	
	/** 
	 * 启动适配器：
	 * p1:aid
	 * @param cmd
	 */
	public void startAdapter(Command cmd);
	
	/** 
	 * 停止适配器：
	 * p1:aid
	 * @param cmd
	 */
	public void stopAdapter(Command cmd);
	
	/** 
	 * 适配器信息：
	 * p1:aid
	 * @param cmd
	 */
	public void adapterInfo(Command cmd);
	
	/** 
	 * 系统信息
	 * @param cmd
	 */
	public void systemInfo(Command cmd);
	
	/** 
	 * 注册适配器
	 * aid：适配器ID（校验非空）
	 * name：适配器名称（校验非空）
	 * class：适配器类路径（校验非空）
	 * maxConnection：最大连接数（可选，有默认值）
	 * timeOut：超时时间（可选，有默认值）
	 * @param cmd
	 */
	public void registerAdapter(Command cmd);
	
	/** 
	 * 注册过滤器
	 * @param cmd
	 */
	public void registerFilter(Command cmd);
	
	/** 
	 * 注册翻译器
	 * @param cmd
	 */
	public void registerTranslate(Command cmd);

	/** 
	 * 注销适配器	
	 * P1：AID
	 * @param cmd
	 */
	public void cancelAdapter(Command cmd);
	/** 
	 * 注销过滤器
	 * @param cmd
	 */
	public void cancelFilter(Command cmd);
	/** 
	 * 注销翻译器
	 * @param cmd
	 */
	public void cancelTranslate(Command cmd);
	/** 
	 * 注册服务
	 * @param cmd
	 */
	public void registerService(Command cmd);
	/** 
	 * 注销服务
	 * @param cmd
	 */
	public void cancelService(Command cmd);

	/** 
	 * 启动服务
	 * @param cmd
	 */
	public void startService(Command cmd);
	/** 
	 * 停止服务
	 * @param cmd
	 */
	public void stopService(Command cmd);
	/** 
	 * 用户登录
	 * @param cmd
	 */
	public void loginUser(Command cmd);
	/** 
	 * 同步数据库信息到内存
	 * @param cmd
	 */
	public void syncDBConf(Command cmd);
	
}
