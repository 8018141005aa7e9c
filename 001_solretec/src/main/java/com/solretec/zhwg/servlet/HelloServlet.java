/*
 * Answers GET with a small HTML page showing the session id (creating a session if needed), the
 * context path and the request URI. It then calls Main.main with a null argument array, so every
 * page view runs it again.
 */
package com.solretec.zhwg.servlet;

import com.solretec.frame.tdta.Main;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelloServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		response.getWriter().println("<h1>Servlet内容显示</h1>");
		String path = request.getContextPath();
		String info = request.getRequestURI();
		response.getWriter().println(
				"内容显示:" + "session=" + request.getSession(true).getId());
		
		response.getWriter().println("<br />" + path);
		response.getWriter().println("<br />" + info);
		response.getWriter().println("<br />" + "启动动态文本适配器！");
		Main.main(null);
	}
}
