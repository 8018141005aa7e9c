/*
 * Saves the submitted settings and puts the application into its configured state. Every request
 * parameter becomes a property in WEB-INF/config.properties, and the username and userpwd values
 * are passed to LoginAction. It then sets the CONFIG_TOKEN context attribute that
 * LoginAndConfigFilter checks.
 */
package com.solretec.zhwg.action.app;

import com.solretec.zhwg.action.BaseAction;
import com.solretec.zhwg.servlet.common.UrlMapping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@UrlMapping(value = "config")
public class ConfigAction extends BaseAction {

	/**
	 * 保存配置
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	@UrlMapping(value = "/saveConfig.act")
	public void saveConfig(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Properties properties = new Properties();
		Enumeration<String> enu = req.getParameterNames();
		String paraName = null, paraValue = null;
		while (enu.hasMoreElements()) {
			paraName = enu.nextElement();
			paraValue = req.getParameter(paraName);
			// For a repeated parameter only the first value is kept, since getParameter returns
			// one value per name.
			properties.put(paraName, paraValue);
		}
		String path = req.getServletContext().getRealPath("/WEB-INF/config.properties");// 保存路径
		Writer fo = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fo = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			// The stream is opened without append, so the file is replaced and any key not sent in
			// this request is dropped.
			properties.store(fo, "user config");
		} finally {
			if (fo != null)
				fo.close();
		}
		// This runs only after the file is written, so a failed write throws before the login
		// fields or the token change. A request without a username parameter sets the username to
		// null, which login reports as not configured.
		LoginAction.setLoginInfo(properties.getProperty("username"), properties.getProperty("userpwd"));
		req.getServletContext().setAttribute("CONFIG_TOKEN", "1");
		responseStr("{\"success\":true}", resp);
	}

}
