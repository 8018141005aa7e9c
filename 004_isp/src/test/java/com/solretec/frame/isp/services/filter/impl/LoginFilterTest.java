/*
 * Drives LoginFilter.doFilter with commands built by cmd: a login with no session and the
 * configured super session id pass, while an unknown session and an aged one are refused with
 * their result codes.
 */
package com.solretec.frame.isp.services.filter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.bean.LoginUser;

import java.util.Date;

import org.junit.Test;

public class LoginFilterTest {

	private static Command cmd(String aid, String code, String sid) {
		Command c = new Command();
		c.setAid(aid);
		c.setCmd(code);
		c.setSid(sid);
		return c;
	}

	/** Session rules: open login and super session, unknown session, expired session. */
	@Test
	public void sessionRules() {
		LoginFilter f = new LoginFilter();
		// These are static fields, so the values stay set for any later test in the same JVM.
		LoginFilter.superSeesionId = "SUPER";
		LoginFilter.timeOut = 20;
		assertTrue(f.doFilter(cmd("CattSys", "login", null)));
		assertTrue(f.doFilter(cmd("DemoAdapter", "demo", "SUPER")));

		Command c = cmd("DemoAdapter", "demo", "nobody");
		assertFalse(f.doFilter(c));
		assertEquals(Integer.valueOf(Command.RS_LOGIN_NULL), c.getRecode());

		LoginUser u = new LoginUser();
		u.setSessionId("old");
		// Dating the session 21 minutes back against a timeOut of 20 is meant to reach the expiry
		// branch.
		u.setSessionTime(new Date(System.currentTimeMillis() - 21 * 60 * 1000L));
		LoginFilter.loginUsers.put("old", u);
		c = cmd("DemoAdapter", "demo", "old");
		assertFalse(f.doFilter(c));
		assertEquals(Integer.valueOf(Command.RS_LOGIN_TIMEOUT), c.getRecode());
		assertFalse(LoginFilter.loginUsers.containsKey("old"));
	}
}
