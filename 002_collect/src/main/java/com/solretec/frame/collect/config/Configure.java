/*
 * Loads the XML file into the shared config space, then makes each config singleton read its
 * section once. A load error ends the JVM with status 1.
 */
package com.solretec.frame.collect.config;

import com.solretec.frame.collect.common.Params;
import com.solretec.frame.collect.config.sup.BaseConfig;
import com.solretec.frame.collect.config.sup.ConvertConfig;
import com.solretec.frame.collect.config.sup.DBConfig;
import com.solretec.frame.collect.config.sup.TaskConfig;
import com.solretec.pub.conf2.MultipleUtilityConf;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @describe 配置文件管理类
 */
public class Configure {
	// 使用日志对象
	private static Logger logger = LoggerFactory.getLogger(Params.LOG_NAME);
	
	// 配置文件管理实例对象
	private static MultipleUtilityConf mConf = new MultipleUtilityConf(Params.SPACE_BOX_NAME);
	
	/**
	 * @describe 加载配置文件
	 * @param xmlconfPath 配置文件路径
	 */
	public static void loadProConfig(String xmlconfPath){
		// 若配置文件参数为空，则使用默认路径
		if(xmlconfPath==null || "".equals(xmlconfPath)) {
			xmlconfPath = Params.USER_CONF_PATH;
		}
		// 加载配置文件，若失败，则直接退出操作
		try {
			mConf.addXMLPath(xmlconfPath);
		} catch (DocumentException e) {
			// This exit happens before Main registers its shutdown hook, so no cleanup hook runs.
			logger.error("加载配置文件 ["+ xmlconfPath+ "] 失败."
							+ "请检查文件是否存在.程序结束.", e);
			// 直接退出操作
			System.exit(1);
		}
		
		// 处理配置文件信息
		BaseConfig.getInstn();
		ConvertConfig.getInstn();
		DBConfig.getInstn();
		// TaskConfig comes last; its first call reads tasks from the database and exits the JVM on
		// failure.
		TaskConfig.getInstn();
	}
}
