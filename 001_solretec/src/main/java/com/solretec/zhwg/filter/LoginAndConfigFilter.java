/*
 * Gates each filtered request on two flags. Until the CONFIG_TOKEN context attribute exists, only
 * the configuration page and its save action are reachable, and everything else redirects to
 * config.jsp. After that, those configuration URLs need a login like any other page. Sessions
 * without LOGIN_TOKEN are sent to login.jsp unless they ask for the login page or its action.
 * Image, script and style files skip both checks.
 */
package com.solretec.zhwg.filter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录和配置检验
 */
public class LoginAndConfigFilter implements Filter {

	private static final Set<String> CONFIG_URL = new HashSet<String>();
	private static final Set<String> EXPEC_URL = new HashSet<String>();
	private static final Set<String> SUFFIX = new HashSet<String>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String ctxPath = filterConfig.getServletContext().getContextPath();
		SUFFIX.add(".js");
		SUFFIX.add(".css");
		SUFFIX.add(".jpg");
		SUFFIX.add(".png");
		SUFFIX.add(".gif");
		SUFFIX.add(".ico");
		SUFFIX.add(".bmp");
		// 没有配置时需要访问的URL
		CONFIG_URL.add(ctxPath + "/admin/app/config.jsp");
		// The context path is prefixed because getRequestURI includes it. Matching is then exact,
		// so a trailing slash or extra path segment no longer matches.
		CONFIG_URL.add(ctxPath + "/config/saveConfig.act");
		// 登录预期访问的URL
		EXPEC_URL.add(ctxPath + "/admin/app/login.jsp");
		EXPEC_URL.add(ctxPath + "/login/log.act");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		// A session is obtained before the suffix check, so static-file requests also get one.
		HttpSession session = req.getSession();
		ServletContext application = req.getServletContext();
		String reqPath = req.getRequestURI();
		int idxSuffix = reqPath.lastIndexOf(".");
		if (idxSuffix > 0) {
			// The suffix runs from the last dot and is compared in lower case, so
			// /ctx/img/Logo.PNG passes, while a dot in a directory name gives a suffix such as
			// .d/page that matches nothing.
			String reqSuffix = reqPath.substring(reqPath.lastIndexOf("."));
			if (SUFFIX.contains(reqSuffix.toLowerCase())) {
				chain.doFilter(request, response);
				return;
			}
		}
		// 是否已经配置过
		if (application.getAttribute("CONFIG_TOKEN") == null) {
			if (!CONFIG_URL.contains(reqPath)) {
				((HttpServletResponse) response).sendRedirect(req
						.getContextPath() + "/admin/app/config.jsp");
				return;
			}
		} else {
			// 是否已经登录
			if (session.getAttribute("LOGIN_TOKEN") == null
					&& !EXPEC_URL.contains(reqPath)) {
				((HttpServletResponse) response).sendRedirect(req
						.getContextPath() + "/admin/app/login.jsp");
				return;
			}
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {

	}

}
