/*
 * Guards every command except a login to CattSys or a command that carries the configured super
 * session. Any other command's session id must name a live entry in the shared loginUsers map, and
 * each accepted command restarts that session's timeout. loginUser checks name and password
 * against the configured users, derives the session id from user name and client IP, and registers
 * a LoginUser. checkTimeOut both tests for expiry and evicts the expired user. init must run
 * first.
 */
package com.solretec.frame.isp.services.filter.impl;

import com.solretec.frame.isp.Param;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.bean.LoginUser;
import com.solretec.frame.isp.bean.User;
import com.solretec.frame.isp.services.filter.IFilter;
import com.solretec.frame.isp.services.manager.AdapterMgr;
import com.solretec.util.crypto.CryptoUtils;
import com.solretec.util.lang.StringUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录校验过滤器。 1、检查是否登录 2、检查session状态<br>
 * 用户、超时时间和超级sessionId取自 Param（配置文件的 users、loginTimeOut、super_sessionId），
 * 用户密码按 MD5（32位小写十六进制）保存。
 */
public class LoginFilter implements IFilter {
	private static final Logger LOG = LoggerFactory.getLogger(LoginFilter.class);

	/**
	 * session超时时间，单位：分钟
	 */
	public static int timeOut = 20;
	/**
	 * 开放session
	 */
	public static String superSeesionId = null;
	/**
	 * 用户登录认证校验集合
	 */
	protected static Map<String, User> checkUserMap = new HashMap<String, User>();
	/**
	 * 登录用户集合，多个适配器线程同时读写
	 */
	public static Map<String, LoginUser> loginUsers = Collections.synchronizedMap(new HashMap<String, LoginUser>());

	public LoginFilter() {
		LOG.info("过滤器实例化成功：" + this.getClass().getName());
	}

	@Override
	public boolean init() {
		Param param = AdapterMgr.getInstance().getParam();
		timeOut = param.getLoginTimeOut();
		superSeesionId = param.getSuperSessionId();
		if (param.getLoginUsers() != null)
			checkUserMap = param.getLoginUsers();
		return true;
	}

	@Override
	public boolean doFilter(Command cmd) {
		String sessionId = cmd.getSid() == null ? "" : cmd.getSid();
		String code = cmd.getCmd() == null ? "" : cmd.getCmd();
		String aid = cmd.getAid() == null ? "" : cmd.getAid();
		// Null sid, cmd and aid were turned into empty strings above. With no super session
		// configured, superSeesionId is null and equals(null) is false, so only the CattSys login
		// passes without a session.
		if (sessionId.equals(superSeesionId) || (code.equals("login") && aid.equals("CattSys"))) {
			return true;
		} else {
			LoginUser user = loginUsers.get(sessionId);
			if (user == null) {
				cmd.setRecode(Command.RS_LOGIN_NULL);
				cmd.setRedesc("session验证失败，请登录！");
				return false;
			} else {
				// checkTimeOut also removes a timed-out user from loginUsers, so the next command
				// with that id fails as having no session.
				if (checkTimeOut(user)) {
					cmd.setRecode(Command.RS_LOGIN_TIMEOUT);
					cmd.setRedesc("登录超时，请重新登录！");
					return false;
				} else {
					// Sliding expiry: each accepted command moves the deadline forward by the full
					// timeout.
					user.setSessionTime(new Date());
				}
			}
			return true;
		}
	}

	/**
	 * 根据用户名和IP生成SessionID（本次启动的密钥做HMAC，不含密码）
	 */
	public static String createSession(String user, String pwd, String ip) {
		// The result depends only on user and IP, so the same user logging in again from the same
		// address gets the same id.
		return CryptoUtils.hmac(user + "\n" + ip);
	}

	protected static boolean checkUser(String userName, String pwd) {
		User u = checkUserMap.get(userName);
		if (u != null) {
			String md5Pwd = CryptoUtils.md5(pwd);
			String stored = u.getPassword();
			if (md5Pwd != null && !StringUtils.isEmpty(stored) && md5Pwd.equals(stored))
				return true;
		}
		return false;
	}

	/**
	 * 用户登录：in 中取 l_user、l_pwd 和 l_ip，成功时 out 中返回 sid。
	 */
	public static boolean loginUser(Command cmd) {
		// All three keys must be in the input map, because a missing one throws
		// NullPointerException from toString. Both server handlers put the IP in before execution.
		String userName = cmd.getInMap().get("l_user").toString();
		String pwd = cmd.getInMap().get("l_pwd").toString();
		String ip = cmd.getInMap().get(Param.IP_KEY).toString();
		if (checkUser(userName, pwd)) {
			String sessionId = createSession(userName, pwd, ip);
			LoginUser u = loginUsers.get(sessionId);
			// Because the id repeats for each user and IP, an unexpired entry means this user is
			// already logged in from there. An expired entry is evicted by checkTimeOut and
			// replaced with a new one.
			if (u == null || checkTimeOut(u)) {
				// 不存在session或者session过期
				u = new LoginUser();
				u.setSessionId(sessionId);
				Date date = new Date();
				u.setLoginTime(date);
				u.setSessionTime(date);
				u.setName(userName);
				u.setAdmin(checkUserMap.get(userName).getAdmin());
				loginUsers.put(sessionId, u);
				cmd.getOutMap().put("sid", sessionId);
				cmd.setRecode(Command.RS_SUCCESS);
				cmd.setRedesc("用户登录成功！");
			} else {
				// session未过期
				cmd.setRecode(Command.RS_LOGIN_FALSE);
				cmd.setRedesc("用户已经登录！");
				u.setSessionTime(new Date());
				return false;
			}
			return true;
		} else {
			cmd.setRecode(Command.RS_LOGIN_FALSE);
			cmd.setRedesc("用户名或密码错误！");
			return false;
		}
	}

	/**
	 * session是否超时，超时则从登录用户集合中移除
	 */
	public static boolean checkTimeOut(LoginUser user) {
		Date sessionTime = user.getSessionTime();
		// Counts whole seconds since the last access. For example, with timeOut 20 the limit is
		// 1200, so a session last used exactly 20 minutes ago has expired.
		long difSec = (new Date().getTime() - sessionTime.getTime()) / 1000;
		if (difSec >= 60 * timeOut) {
			synchronized (loginUsers) {
				loginUsers.remove(user.getSessionId());
			}
			return true;
		}
		return false;
	}
}
