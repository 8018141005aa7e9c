/*
 * Entry point: it loads the log configuration, then the XML and database configuration through
 * InitConf, and only then starts the ISPManager singleton. An exception from start is logged, not
 * rethrown.
 */
package com.solretec.frame.isp;

import com.solretec.frame.isp.manager.ISPManager;
import com.solretec.pub.connector.log.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

	private static Logger logger = LoggerFactory.getLogger("ISP");

	public static void main(String[] args) {
		LogUtils.loadLogConfig();
		/** 读取系统配置（db和xml） */
		new InitConf();

		ISPManager mgr = ISPManager.getInstance();

		try {
			mgr.start();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

}
