/*
 * Handles system-control commands by delegating to an ISPControl created by reflection in
 * beforeStart from the controClass base setting. A login command goes straight to loginUser. Any
 * other command needs its session id to map to a logged-in user in LoginFilter.loginUsers with a
 * non-zero admin flag, and is then dispatched by its trimmed, lowercased name. The boolean result
 * is true only when the command's recode ends as RS_SUCCESS.
 */
package com.solretec.frame.isp.adapter.impl;

import com.solretec.frame.isp.Config;
import com.solretec.frame.isp.adapter.ThreadPoolAdapter;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.bean.LoginUser;
import com.solretec.frame.isp.services.filter.impl.LoginFilter;
import com.solretec.frame.isp.services.manager.ISPControl;
import com.solretec.util.lang.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CattSys extends ThreadPoolAdapter {
	private static final Logger LOG = LoggerFactory.getLogger(CattSys.class);
	/**
	 * Stays null until beforeStart succeeds, so beforeStart must run before any command is
	 * executed.
	 */
	protected ISPControl control = null;

	@Override
	public boolean executeCmdInTask(Command cmd) {
		// getCmd must be non-null; trimming and lowercasing make "Login " match "login".
		String code = cmd.getCmd().trim().toLowerCase();

		if ("login".equals(code)) {
			control.loginUser(cmd);
			// true when login succeeds (recode 0), as selectMethod does for the other commands
			if (cmd.getRecode() == Command.RS_SUCCESS) {
				return true;
			}
			return false;
		}
		LoginUser u = LoginFilter.loginUsers.get(cmd.getSid());
		// A missing session or an admin value of 0 gives RS_PERMISSION_LIMIT without calling
		// control.
		if (u == null || u.getAdmin() == 0) {// 不是我们管理员用户，就没有相关权限，
			cmd.setRecode(Command.RS_PERMISSION_LIMIT);
			cmd.setRedesc("用户权限不足！");
			return false;
		}

		return selectMethod(cmd);
	}

	private boolean selectMethod(Command cmd) {
		String code = cmd.getCmd().trim().toLowerCase();

		if ("login".equals(code)) {
			control.loginUser(cmd);
		} else if ("systeminfo".equals(code)) {
			control.systemInfo(cmd);
		} else if ("adapterinfo".equals(code)) {
			control.adapterInfo(cmd);
		} else if ("startadapter".equals(code)) {
			control.startAdapter(cmd);
		} else if ("stopadapter".equals(code)) {
			control.stopAdapter(cmd);
		} else if ("regiesteradapter".equals(code)) {
			control.registerAdapter(cmd);
		} else if ("canceladapter".equals(code)) {
			control.cancelAdapter(cmd);
		} else {
			// Unknown names get RS_CMD_NOACCEPT, so the result below is false.
			cmd.setRecode(Command.RS_CMD_NOACCEPT);
			cmd.setRedesc("命令不支持！");
		}
		if (cmd.getRecode() == Command.RS_SUCCESS) {
			return true;
		}
		return false;
	}

	@Override
	public boolean beforeStart() {
		// 用于适配器初始化的时候； 可以通过日志记录什么信息及返回什么数据。

		String controlClass = Config.muc.getBaseValue("controClass");
		try {
			// On a reflection error the cause is logged and thrown below, so the adapter does not
			// start with control null.
			control = (ISPControl) ObjectUtils.instanceClass(controlClass);
		} catch (ClassNotFoundException e) {
			LOG.error("找不到【系统监控】类路径，请确认【系统监控】类路径配置！",e);
		} catch (InstantiationException e) {
			LOG.error("实例化异常!", e);
		} catch (IllegalAccessException e) {
			LOG.error("反射调用异常!", e);
		}
		if (control == null) {
			throw new IllegalStateException("【系统监控】类加载失败：" + controlClass);
		}
		return true;
	}

}
