/*
 * Guards commands with login sessions held in static, process-wide state. init reads the timeout
 * and the super session id from configuration and loads the user table into a map keyed by name.
 * loginUser checks a password against that map and registers a LoginUser under an HMAC of user
 * name and IP. doFilter then admits a command only if its sid names a live entry, refreshing that
 * entry's time on each pass. checkTimeOut serves both paths and evicts an expired session as a
 * side effect, so expiry happens only when a session is looked at.
 */
package com.solretec.frame.isp.filter.impl;

import com.solretec.frame.isp.InitConf;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.LoginUser;
import com.solretec.frame.isp.entity.T_ISP_USER;
import com.solretec.frame.isp.filter.AbstractFilter;
import com.solretec.pub.db.DB;
import com.solretec.util.crypto.CryptoUtils;
import com.solretec.util.lang.ObjectUtils;
import com.solretec.util.lang.StringUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录校验过滤器。
 * 1、检查是否登录
 * 2、检查session状态
 */
public class LoginFilter extends AbstractFilter {
	private Logger logger = LoggerFactory.getLogger("ISP");
	
	/**
	 * session超时时间，单位：分钟
	 */
	public static int timeOut = 20;
	/**
	 * 开放session
	 */
	public static String superSeesionId = "SUPER_SESSION_ID_PLACEHOLDER";
	/**
	 * 用户
	 */
	protected static List<T_ISP_USER> users;
	/**
	 * 用户登录认证校验集合
	 */
	protected static Map<String,T_ISP_USER> checkUserMap = new HashMap<String,T_ISP_USER>();
	/**
	 * 登录用户集合，多个适配器线程同时读写
	 */
	public static Map<String,LoginUser> loginUsers = Collections.synchronizedMap(new HashMap<String,LoginUser>());
	
	@Override
	public boolean init() {
		Connection conn = null;
		// A blank loginTimeOut keeps the default of 20 minutes; a non-numeric value makes parseInt
		// throw here, outside the try, so init ends with an exception rather than returning false.
		String login_time_out = InitConf.mConf.getBaseValue("loginTimeOut");
		if(!StringUtils.isEmpty(login_time_out)){
			timeOut = Integer.parseInt(login_time_out);
		}
		String su_sid = InitConf.mConf.getBaseValue("super_sessionId");
		if(!StringUtils.isEmpty(su_sid)){
			superSeesionId = su_sid;
		}
		try {
			conn = DB.getConnection("PUB_ISP");
			users = new LoginUser().find(conn, null, 0);
			List<LoginUser> loginUsers = new ArrayList<LoginUser>();
			for(int i=0,size=users.size();i<size;i++){
				T_ISP_USER u = users.get(i);
				LoginUser lu = getLoginUserForEntity(u);
				loginUsers.add(lu);
			}
			// The map is keyed by S_NAME, so checkUser and loginUser find users by login name; it
			// is replaced as a whole, not updated.
			checkUserMap = ObjectUtils.createMapForListAndKey(users, "S_NAME", T_ISP_USER.class);
		} catch (Exception e) {
			// Any failure while loading users leaves checkUserMap as it was and reports false.
			logger.error("登录验证过滤器初始化失败，数据库连接异常！",e);
			return false;
		}finally{
			// Runs on both success and failure, so the connection is released even when find
			// throws.
			DB.close(conn);
		}
		return true;
	}
	
	private LoginUser getLoginUserForEntity(T_ISP_USER u) {
		LoginUser lu = new LoginUser();
		lu.setI_ID(u.getI_ID());
		lu.setS_NAME(u.getS_NAME());
		lu.setS_PASSWORD(u.getS_PASSWORD());
		lu.setS_REMARK(u.getS_REMARK());
		return lu;
	}

	@Override
	public boolean doFilter(Command cmd) {
		// A null sid, command code or adapter id becomes an empty string, so the equals checks
		// below cannot throw.
		String sessionId = cmd.getSid()==null?"":cmd.getSid();
		String code = cmd.getCmd()==null?"":cmd.getCmd();
		String aid = cmd.getAid()==null?"":cmd.getAid();
		// There are two bypasses: the configured super session id, or the login command sent to
		// one fixed adapter id, which has to pass before any session exists.
		if(superSeesionId.equals(sessionId) || (code.equals("login") && aid.equals("CattSys"))){
			return true;
		}else{
			LoginUser user = loginUsers.get(sessionId);
			if(user==null){
				cmd.setRecode(Command.RS_LOGIN_NULL);
				cmd.setRedesc("session验证失败，请登录！");
				return false;
			}else{
				// checkTimeOut also removes the expired entry, so a later request with the same
				// sid gets the not-logged-in code instead of timeout.
				if(checkTimeOut(user)){
					cmd.setRecode(Command.RS_LOGIN_TIMEOUT);
					cmd.setRedesc("登录超时，请重新登录！");
					return false;
				}else{
					// Sliding expiry: each accepted command restarts the timeout window.
					user.setSessionTime(new Date());
				}
			}
			return true;
		}
	}
	/**
	 * 根据用户名和IP生成SessionID（本次启动的密钥做HMAC，不含密码）
	 * @param user 用户名
	 */
	public static String createSession(String user,String pwd,String ip){
		// Only the name and the IP are hashed, so the same user from the same IP always gets the
		// same session id; pwd is not used.
		String sessionString = user+"\n"+ip;
		return CryptoUtils.hmac(sessionString);
	}
	
	protected static boolean checkUser(String userName,String pwd){
		T_ISP_USER u = checkUserMap.get(userName); 
		if(u!=null){
			String md5Pwd = CryptoUtils.md5(pwd);
			String stored = u.getS_PASSWORD();
			// The stored value must equal the MD5 of the given password; an empty stored password
			// never matches.
			if(md5Pwd!=null && !StringUtils.isEmpty(stored) && md5Pwd.equals(stored))return true;
		}
		return false;
	}
	
	public static boolean loginUser(Command cmd){
		// Expects l_user, l_pwd and l_ip in inMap, each read through toString.
		String userName = cmd.inMap.get("l_user").toString();
		String pwd = cmd.inMap.get("l_pwd").toString();
		String ip = cmd.inMap.get("l_ip").toString();
		if(checkUser(userName, pwd)){
			String sessionId = createSession(userName, pwd, ip);
			// Because the id is deterministic, this finds any session already held by the same
			// user and IP; checkTimeOut first evicts it if it has expired.
			LoginUser u = loginUsers.get(sessionId);
			if(u==null || checkTimeOut(u)){
				//不存在session或者session过期
				u = new LoginUser();
				u.setSessionId(sessionId);
				Date date = new Date();
				u.setLoginTime(date);
				u.setSessionTime(date);
				u.setS_NAME(userName);
				u.setI_ADMIN(checkUserMap.get(userName).getI_ADMIN());
				loginUsers.put(sessionId, u);
				cmd.outMap.put("sid", sessionId);
				cmd.setRecode(Command.RS_SUCCESS);
				cmd.setRedesc("用户登录成功！");
			}else{
				//session未过期
				cmd.setRecode(Command.RS_LOGIN_FALSE);
				cmd.setRedesc("用户已经登录！");
				// A repeated login while the session is live is refused, but it still counts as
				// activity and extends that session.
				u.setSessionTime(new Date());
				return false;
			}
			return true;
		}else{
			cmd.setRecode(Command.RS_LOGIN_FALSE);
			cmd.setRedesc("用户名或密码错误！");
			return false;
		}
	}
	
	/**
	 * session是否超时，超时则从登录用户集合中移除
	 */
	public static boolean checkTimeOut(LoginUser user){
		Date sessionTime = user.getSessionTime();
		Date curTime = new Date();
		// Whole seconds since the last activity. With timeOut 20 the limit is 1200 seconds, so a
		// session idle for exactly 20 minutes has already expired.
		long difSec = (curTime.getTime()-sessionTime.getTime())/1000;
		if(difSec>=60*timeOut){
			synchronized (loginUsers){
				loginUsers.remove(user.getSessionId());
			}
			return true;
		}
		return false;
	}
}
