/*
 * Parses an XML string into a Command, configures the AdapterMgr singleton with the Config
 * parameters, initialises its filters, translators and adapters, and runs the command through it.
 * It then prints the resulting XML and the command's out map as JSON.
 */
package com.solretec.frame.isp.adapter;

import com.solretec.frame.isp.Config;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.convert.ConvertUtils;
import com.solretec.frame.isp.convert.JsonUtil;
import com.solretec.frame.isp.services.manager.AdapterMgr;
import com.solretec.pub.connector.log.LogUtils;

import org.dom4j.DocumentException;

public class TestBefore {

	static {
		// Loads the logging configuration once, when the class is first initialised, before test
		// can log anything.
		LogUtils.loadLogConfig();
	}

	public static Command test(String xmlStr) throws DocumentException {
		Config cf = Config.getInstance();
		Command cmd = null;
		try {
			cmd = ConvertUtils.xmlStringToCommand(xmlStr);
			AdapterMgr mgr = AdapterMgr.getInstance();
			mgr.setParam(cf.getParam());
			mgr.initFilter();
			mgr.initTranslate();
			mgr.initAdapter();
			mgr.execute(cmd);
			xmlStr = ConvertUtils.commandToXmlString(cmd);
			System.out.println("返回的xmlStr结构：\r\n" + xmlStr);
			System.out.println("返回的out属性json串:\r\n" + JsonUtil.getJsonString(cmd.getOutMap()));

		} catch (DocumentException e) {
			throw e;
		}
		return cmd;
	}

}
