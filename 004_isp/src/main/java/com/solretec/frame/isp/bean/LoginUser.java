/*
 * Adds session bookkeeping to a user. LoginFilter sets both times at login and refreshes
 * sessionTime on every accepted command. It drops the user once sessionTime is older than the
 * configured timeout.
 */
package com.solretec.frame.isp.bean;

import java.util.Date;

/**
 * 已登录用户：用户信息加上 sessionId、登录时间和最后访问时间。
 */
public class LoginUser extends User {

	private String sessionId;

	private Date loginTime;// 登录时间

	private Date sessionTime;// 最后访问时间，用于判断session超时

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
