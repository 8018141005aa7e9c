package com.solretec.frame.isp.services.manager;

import com.solretec.frame.isp.bean.Command;

/**
 * 平台控制
 */
public interface ISPControl {
	
	/**
	 * 获取ISPControl实例
	 * 
	 * @return
	 */
	public ISPControlImpl getInstance();
	
	/**
	 * 启动一个适配器
	 * @param cmd
	 */
	public void startAdapter(Command cmd);
	
	/**
	 * 停止一个适配器
	 * @param cmd
	 */
	public void stopAdapter(Command cmd);
	
	/**
	 * 获取适配器列表
	 * @param cmd
	 */
	public void adapterInfo(Command cmd);
	
	/**
	 * 注销一个适配器
	 * @param cmd
	 */
	public void cancelAdapter(Command cmd);
	
	/**
	 * 注册一个适配器
	 * @param cmd
	 */
	public void registerAdapter(Command cmd);
	
	/**
	 * 启动一个服务
	 * @param cmd
	 */
	public void startService(Command cmd);
	
	/**
	 * 停止一个服务
	 * @param cmd
	 */
	public void stopService(Command cmd);

	/**
	 * 注销服务
	 * @param cmd
	 */
	public void cancelService(Command cmd);
	
	/**
	 * 注册服务
	 * @param cmd
	 */
	public void registerService(Command cmd);
	
	/**
	 * 注册过滤器
	 * @param cmd
	 */
	public void registerFilter(Command cmd);
	
	/**
	 * 注销过滤器
	 * @param cmd
	 */
	public void cancelFilter(Command cmd);
	
	/**
	 * 注册翻译类
	 * @param cmd
	 */
	public void registerTranslate(Command cmd);
	
	/**
	 * 注销翻译类
	 * @param cmd
	 */
	public void cancelTranslate(Command cmd);
	
	/**
	 * 日志生成命令
	 * @param cmd
	 */
	public void systemInfo(Command cmd);
	
	/**
	 * 刷新ISP参数和从数据库同步
	 * @param cmd
	 */
	public void syncDBConf(Command cmd);
	
	/**
	 * 用户登录
	 * @param cmd
	 */
	public void loginUser(Command cmd);
}
