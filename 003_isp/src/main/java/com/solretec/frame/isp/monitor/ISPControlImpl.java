/*
 * Implements ISPControl by handing each command to the code that does the work: adapter commands
 * go to AdapterControl's static methods, login goes to LoginFilter.loginUser, and system
 * information comes from a new SystemMonitor. Every method reports through the Command it is
 * given, setting recode, redesc and outMap rather than returning a result.
 */
package com.solretec.frame.isp.monitor;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.filter.impl.LoginFilter;

public class ISPControlImpl implements ISPControl {
	/**
	 * Shared instance filled in lazily by getInstance; it stays null until getInstance is first
	 * called.
	 */
	public static ISPControlImpl control = null;

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#startAdapter(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void startAdapter(Command cmd) {
		// AdapterControl's methods are static synchronized, so calls made through any
		// ISPControlImpl instance share one lock on AdapterControl.
		AdapterControl.startAdapter(cmd);
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#stopAdapter(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void stopAdapter(Command cmd) {
		AdapterControl.stopAdapter(cmd);
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#adapterInfo(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void adapterInfo(Command cmd) {
		AdapterControl.adapterInfo(cmd);
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#systemInfo(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void systemInfo(Command cmd) {
		// A new SystemMonitor is built on each call, and its toString text is stored under the
		// outMap key systemInfo; recode is always RS_SUCCESS.
		SystemMonitor moi = new SystemMonitor();
		cmd.outMap.put("systemInfo", moi.toString());
		cmd.recode = Command.RS_SUCCESS;
		cmd.redesc = "系统信息查询成功！";
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#registerAdapter(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void registerAdapter(Command cmd) {
		AdapterControl.registerAdapter(cmd);
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#registerFilter(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void registerFilter(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#cancelFilter(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void cancelFilter(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#registerTranslate(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void registerTranslate(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#cancelTranslate(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void cancelTranslate(Command cmd) {
		
	}
	
	

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#cancelAdapter(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void cancelAdapter(Command cmd) {
		// Cancelling goes through AdapterControl.cancelAdapter, which stops the adapter and
		// disables its database row rather than deleting it.
		AdapterControl.cancelAdapter(cmd);
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#getInstance()
	 */
	@Override
	public synchronized ISPControlImpl getInstance() {
		// The null check runs under the method's lock, and once control is set, every later call
		// returns that same object.
		if(control==null){
			control = new ISPControlImpl();
		}
		return control;
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#registerService(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void registerService(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#cancelService(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void cancelService(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#startService(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void startService(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#stopService(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void stopService(Command cmd) {
		
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#loginUser(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void loginUser(Command cmd) {
		// Login is handled entirely by LoginFilter.loginUser, which sets the Command's result;
		// CattSys then reads recode to decide whether the login succeeded.
		LoginFilter.loginUser(cmd);
	}

	/* (non-Javadoc)
	 * @see com.solretec.frame.isp.monitor.ISPControl#syncDBConf(com.solretec.frame.isp.entity.Command)
	 */
	@Override
	public void syncDBConf(Command cmd) {
		
	}
}
