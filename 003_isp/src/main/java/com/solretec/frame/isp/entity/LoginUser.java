/*
 * Extends the T_ISP_USER row with a session: its id, the login time and the last-access time,
 * which its comment says is used to judge session timeout. All three are plain get/set pairs with
 * no logic.
 */
package com.solretec.frame.isp.entity;

import java.util.Date;

/**
 * 登录用户：T_ISP_USER加上会话ID、登录时间和最近访问时间
 */
public class LoginUser extends T_ISP_USER {
	/** 会话ID */
	private String sessionId;
	/** 登录时间 */
	private Date loginTime;
	/** 最近访问时间，用于判断session超时 */
	private Date sessionTime;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public Date getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(Date sessionTime) {
		this.sessionTime = sessionTime;
	}
}
