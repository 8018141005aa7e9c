/*
 * Helpers for actions: responseStr writes and flushes text to the servlet response, and toJson
 * serializes with EscapeUtils, yielding null on failure.
 */
package com.solretec.zhwg.action;

import com.solretec.util.lang.EscapeUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Action基类：输出文本与JSON
 */
public class BaseAction {

	protected void responseStr(String str, HttpServletResponse resp) throws IOException {
		resp.getWriter().write(str);
		resp.getWriter().flush();
	}

	protected String toJson(Object obj) {
		return EscapeUtils.escapeJson(obj);
	}
}
