/*
 * Reconfigures the logback context behind SLF4J from a Joran XML file; the cast to LoggerContext
 * works only while logback is the bound SLF4J implementation.
 */
package com.solretec.pub.connector.log;

import java.io.File;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

/**
 * 日志配置加载
 */
public class LogUtils {
	private static final String LOG_CONFIG = "conf" + File.separator + "logback.xml";

	/**
	 * 工作目录下有 conf/logback.xml 时用它重新配置logback
	 */
	public static void loadLogConfig() {
		File file = new File(LOG_CONFIG);
		if (!file.isFile()) {
			return;
		}
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		// Reset runs before doConfigure so the file's settings replace the current ones instead of
		// adding to them; a failure is printed to System.err because logging may be unconfigured
		// by then.
		context.reset();
		try {
			configurator.doConfigure(file);
		} catch (JoranException e) {
			System.err.println("加载日志配置失败：" + file.getAbsolutePath() + "，" + e);
		}
	}
}
