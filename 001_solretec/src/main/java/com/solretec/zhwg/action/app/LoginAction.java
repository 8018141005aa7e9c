/*
 * Checks a submitted username and password against credentials kept in static fields. In the shown
 * code only ConfigAction.saveConfig fills these, through setLoginInfo. A match sets the
 * LOGIN_TOKEN session attribute that LoginAndConfigFilter requires.
 */
package com.solretec.zhwg.action.app;

import com.solretec.zhwg.action.BaseAction;
import com.solretec.zhwg.servlet.common.UrlMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@UrlMapping(value = "login")
public class LoginAction extends BaseAction {

	/**
	 * Static, so one pair of credentials serves every request, and it returns to empty strings
	 * whenever the class is loaded again.
	 */
	private static String username = "";// 登录名称
	/* 登录密码 */
	private static String userpwd = "";

	public static void setLoginInfo(String uname, String password) {
		username = uname;
		userpwd = password;
	}

	/**
	 * 登录方法
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	@UrlMapping(value = "/log.act")
	public void login(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		String tusername = req.getParameter("username");
		String tuserpwd = req.getParameter("userpwd");
		boolean loginResult = true;
		String res = "";
		if (username == null) {
			loginResult = false;
			res = "没有配置用户名密码";
		} else if (!(userpwd.equals(tuserpwd) && username.equals(tusername))) {
			loginResult = false;
			res = "用户名或密码错误";
		}
		if (loginResult) {
			req.getSession().setAttribute("LOGIN_TOKEN", "1");
		}
		// The reply carries the result under success and the message under the key detil, which is
		// empty when the login succeeds.
		responseStr("{\"success\":" + loginResult + ",\"detil\":\"" + res
				+ "\"}", resp);
	}

}
