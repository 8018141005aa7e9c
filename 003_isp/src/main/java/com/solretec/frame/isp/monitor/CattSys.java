package com.solretec.frame.isp.monitor;

import com.solretec.frame.isp.InitConf;
import com.solretec.frame.isp.adapter.ThreadPoolAdapter;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.LoginUser;
import com.solretec.frame.isp.filter.impl.LoginFilter;
import com.solretec.util.lang.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread-pool adapter that serves the system monitoring commands. executeCmdInTask checks each
 * command for login and admin rights, then selectMethod routes it to the ISPControl loaded in
 * beforeStart. beforeStart must run before any command arrives, because both methods call through
 * control.
 */
public class CattSys extends ThreadPoolAdapter{
	private Logger logger = LoggerFactory.getLogger("ISP");
	/**
	 * 系统信息查询
	 * 适配器启停
	 * 动态注册相关适配器
	 */
	protected ISPControl control = null;
	
	@Override
	public boolean executeCmdInTask(Command cmd) {
		// Codes are trimmed and lower-cased, so " StartAdapter " matches "startadapter".
		String code = cmd.getCmd().trim().toLowerCase();
		if("login".equals(code)){
			control.loginUser(cmd);
			// Returns true when login succeeds (recode 0), as selectMethod does for the other commands.
			if(cmd.recode==Command.RS_SUCCESS){
				return true;
			}else{
				return false;
			}
		}else{
			// Every command other than login needs the session's user from LoginFilter.loginUsers
			// with I_ADMIN not 0; otherwise RS_Permission_Limit is returned without calling
			// control.
			LoginUser u = LoginFilter.loginUsers.get(cmd.getSid());
			if(u.getI_ADMIN() == 0){
				cmd.recode = Command.RS_Permission_Limit;
				cmd.redesc = "用户权限不足！";
				return false;
			}
		}
		return selectMethod(cmd);
	}
	
	/**
	 * 选择执行的方法
	 * @param cmd
	 */
	private boolean selectMethod(Command cmd){
		// The register command is matched only by the spelling "regiesteradapter", and any unknown
		// code gets RS_CMD_NOACCEPT. The result is true only when the control method left recode
		// at RS_SUCCESS.
		String code = cmd.getCmd().trim().toLowerCase();
		if("login".equals(code)){
			control.loginUser(cmd);
		}else if("systeminfo".equals(code)){
			control.systemInfo(cmd);
		}else if("adapterinfo".equals(code)){
			control.adapterInfo(cmd);
		}else if("startadapter".equals(code)){
			control.startAdapter(cmd);
		}else if("stopadapter".equals(code)){
			control.stopAdapter(cmd);
		}else if("regiesteradapter".equals(code)){
			control.registerAdapter(cmd);
		}else if("canceladapter".equals(code)){
			control.cancelAdapter(cmd);
		}else{
			cmd.recode = Command.RS_CMD_NOACCEPT;
			cmd.redesc = "命令不支持！";
		}
		if(cmd.recode ==Command.RS_SUCCESS){
			return true;
		}
		return false;
	}
	
	
	@Override
	public boolean beforeStart() {
		// If loading fails, the error is thrown so the adapter does not start with control null.
		String controlClass = InitConf.mConf.getBaseValue("controClass");
		try {
			control = (ISPControl) ObjectUtils.instanceClass(controlClass);
		} catch (ClassNotFoundException e) {
			logger.error("找不到【系统监控】类路径，请确认【系统监控】类路径配置！", e);
		} catch (InstantiationException e) {
			logger.error("实例化异常!", e);
		} catch (IllegalAccessException e) {
			logger.error("反射调用异常!", e);
		}
		if(control == null){
			throw new IllegalStateException("【系统监控】类加载失败：" + controlClass);
		}
		return true;
	}

}
