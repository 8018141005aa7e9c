package com.solretec.frame.isp.services.manager;

import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.monitor.SystemMonitor;
import com.solretec.frame.isp.services.filter.impl.LoginFilter;

/**
 * @ClassName:  ISPControlImpl   
 * @Description:ISP接口控制类，负责管理器的功能   
 */
public class ISPControlImpl implements ISPControl{
	//单例的管理控制类
	public static ISPControlImpl control = null;
	
	/* 
     * @param cmd
	 * @Title: startAdapter 
	 * @Description: 开启接口适配器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#startAdapter(com.solretec.frame.isp.bean.Command) 
	 */
	public void startAdapter(Command cmd) {
		// No return code or description is set here; cmd is passed on to AdapterControl as
		// received.
		AdapterControl.startAdapter(cmd);
	}

	/* 
	 * @param cmd
	 * @Title: stopAdapter 
	 * @Description: 停止接口适配器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#stopAdapter(com.solretec.frame.isp.bean.Command) 
	 */
	public void stopAdapter(Command cmd) {
		AdapterControl.stopAdapter(cmd);
	}

	/* 
	 * @param cmd
	 * @Title: adapterInfo 
	 * @Description: 接口适配器信息
	 * @see com.solretec.frame.isp.services.manager.ISPControl#adapterInfo(com.solretec.frame.isp.bean.Command) 
	 */
	public void adapterInfo(Command cmd) {
		AdapterControl.adapterInfo(cmd);
	}

	/* 
	 * @param cmd
	 * @Title: systemInfo 
	 * @Description: 系统信息
	 * @see com.solretec.frame.isp.services.manager.ISPControl#systemInfo(com.solretec.frame.isp.bean.Command) 
	 */
	public void systemInfo(Command cmd) {
		// A new SystemMonitor is built on every call; none is kept between queries.
		SystemMonitor moi = new SystemMonitor();
		// The result goes back in the command's output map under the key "systemInfo", as the
		// monitor's toString text.
		cmd.getOutMap().put("systemInfo",moi.toString());
		// Return code 0 together with this description marks the query as successful to the
		// caller.
		cmd.setRecode(Command.RS_SUCCESS);
		cmd.setRedesc("系统信息查询成功！");
	}

	/* 
	 * @param cmd
	 * @Title: registerService 
	 * @Description: 注册服务 
	 * @see com.solretec.frame.isp.services.manager.ISPControl#registerService(com.solretec.frame.isp.bean.Command) 
	 */
	public void registerService(Command cmd) {
	}

	/* 
	 * @param cmd
	 * @Title: cancelService 
	 * @Description: 取消服务
	 * @see com.solretec.frame.isp.services.manager.ISPControl#cancelService(com.solretec.frame.isp.bean.Command) 
	 */
	public void cancelService(Command cmd) {
	}
	
	/* 
	 * @param cmd
	 * @Title: startService 
	 * @Description: 开启服务
	 * @see com.solretec.frame.isp.services.manager.ISPControl#startService(com.solretec.frame.isp.bean.Command) 
	 */
	public void startService(Command cmd) {
	}
	
	/* 
	 * @param cmd
	 * @Title: stopService 
	 * @Description: 停止服务
	 * @see com.solretec.frame.isp.services.manager.ISPControl#stopService(com.solretec.frame.isp.bean.Command) 
	 */
	public void stopService(Command cmd) {
	}

	/* 
	 * @param cmd
	 * @Title: registerAdapter 
	 * @Description: 注册接口适配器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#registerAdapter(com.solretec.frame.isp.bean.Command) 
	 */
	public void registerAdapter(Command cmd) {
		// Registration is only forwarded to AdapterControl, like the other adapter operations.
		AdapterControl.registerAdapter(cmd);
	}

	/* 
	 * @param cmd
	 * @Title: cancelAdapter 
	 * @Description: 取消注册接口适配器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#cancelAdapter(com.solretec.frame.isp.bean.Command) 
	 */
	public void cancelAdapter(Command cmd) {
		AdapterControl.cancelAdapter(cmd);
	}

	/* 
	 * @param cmd
	 * @Title: registerFilter 
	 * @Description: 注册过滤器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#registerFilter(com.solretec.frame.isp.bean.Command) 
	 */
	public void registerFilter(Command cmd) {
	}

	/* 
	 * @param cmd
	 * @Title: cancelFilter 
	 * @Description: 取消注册过滤器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#cancelFilter(com.solretec.frame.isp.bean.Command) 
	 */
	public void cancelFilter(Command cmd) {
	}

	/* 
	 * @param cmd
	 * @Title: registerTranslate 
	 * @Description: 注册翻译器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#registerTranslate(com.solretec.frame.isp.bean.Command) 
	 */
	public void registerTranslate(Command cmd) {
	}

	/* 
	 * @param cmd
	 * @Title: cancelTranslate 
	 * @Description: 取消注册翻译器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#cancelTranslate(com.solretec.frame.isp.bean.Command) 
	 */
	public void cancelTranslate(Command cmd) {
	}

	/* 
	 * @param cmd
	 * @Title: loginUser 
	 * @Description: 用户登陆
	 * @see com.solretec.frame.isp.services.manager.ISPControl#loginUser(com.solretec.frame.isp.bean.Command) 
	 */
	public void loginUser(Command cmd) {
		// Login is handled entirely by LoginFilter; this method adds nothing to cmd itself.
		LoginFilter.loginUser(cmd);
	}
	
	/* 
	 * @param cmd
	 * @Title: syncDBConf 
	 * @Description: 同步数据库
	 * @see com.solretec.frame.isp.services.manager.ISPControl#syncDBConf(com.solretec.frame.isp.bean.Command) 
	 */
	public void syncDBConf(Command cmd) {
	}

	/* 
	 * @Title: getInstance 
	 * @Description: 单例实例化管理控制器
	 * @see com.solretec.frame.isp.services.manager.ISPControl#getInstance() 
	 */
	public synchronized ISPControlImpl getInstance() {
		// 如果管理控制器为null，直接实例化
		if(control == null) {
			// The shared instance is created on the first call and kept in the public static
			// field, so later calls return that same object.
			control = new ISPControlImpl();
		}
		// Since control is public and assignable, code that sets it directly changes what this
		// method returns.
		return control;
	}
}
