/*
 * Loads the framework configuration at startup: constructing the class reads the XML file into the
 * shared MultipleUtilityConf and then loads the adapter, filter, translator and service rows from
 * the database into public static fields. Each raw list is kept next to a map keyed by S_EN_NAME;
 * filters map to a list per name, while adapters and translators map to one row. Other code reads
 * these static fields directly, so they stay null until readDBConf succeeds. Both steps stop
 * startup on failure: a DocumentException exits the process with status 1, and a database error is
 * rethrown.
 */
package com.solretec.frame.isp;

import com.solretec.frame.isp.entity.T_ISP_ADAPTER;
import com.solretec.frame.isp.entity.T_ISP_FILTER;
import com.solretec.frame.isp.entity.T_ISP_SERVICES;
import com.solretec.frame.isp.entity.T_ISP_TRANSLATE;
import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.db.DB;
import com.solretec.util.lang.ObjectUtils;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取框架配置文件（数据库+XML配置文件）
 * 
 */
public class InitConf {

	private static Logger logger = LoggerFactory.getLogger("ISP");

	/**
	 * Shared by the whole program; values from the XML file are only present after readXMLConf has
	 * added it.
	 */
	public static MultipleUtilityConf mConf = new MultipleUtilityConf("ISP");

	// 适配器数据库中的配置
	public static List<T_ISP_ADAPTER> t_isp_adapters = null;
	public static Map<String, T_ISP_ADAPTER> conf_adapters = null;

	// 过滤器数据库中的配置
	public static List<T_ISP_FILTER> t_isp_filters = null;
	/**
	 * Unlike the adapter and translator maps, each key holds a list, so several filter rows can
	 * share one name.
	 */
	public static Map<String, List<T_ISP_FILTER>> conf_filters = null;

	// 翻译器数据库中的配置
	public static List<T_ISP_TRANSLATE> t_isp_translates = null;
	public static Map<String, T_ISP_TRANSLATE> conf_translates = null;

	// 业务框架数据库中的配置
	public static List<T_ISP_SERVICES> conf_services = null;

	/**
	 * The XML file is read before the database, and this constructor is what fills every static
	 * field below.
	 */
	public InitConf() {
		logger.info("初始化配置（xml和database配置）。");
		readXMLConf();
		readDBConf();
		logger.info("初始化配置（xml和database配置）成功。");
	}

	public static void readXMLConf() {
		logger.info("读取配置文件配置。");
		try {
			// The path is relative, so it resolves against the process working directory; the
			// program must be started from the directory that holds conf/.
			mConf.addXMLFile(new File("./conf/ISPFrame_conf.xml"));
		} catch (DocumentException e) {
			System.err.println("配置文件[./conf/ISPFrame_conf.xml]不存在.程序退出.");
			e.printStackTrace();
			System.exit(1);
		}
		logger.info("读取配置文件配置完成。");
	}

	public static void readDBConf() {
		logger.info("读取数据库配置。");
		Connection conn = null;
		try {
			// All four queries share this one connection, which the finally block closes whether
			// they succeed or fail.
			conn = DB.getConnection("PUB_ISP");

			t_isp_adapters = T_ISP_ADAPTER.find(conn, null, 0);
			t_isp_filters = T_ISP_FILTER.find(conn, null, 0);
			t_isp_translates = T_ISP_TRANSLATE.find(conn, null, 0);
			conf_services = T_ISP_SERVICES.find(conn, null, 0);

			// 适配器数组转换成MAP
			conf_adapters = ObjectUtils.createMapForListAndKey(t_isp_adapters, "S_EN_NAME", T_ISP_ADAPTER.class);

			// 翻译器数组转换成MAP
			conf_translates = ObjectUtils.createMapForListAndKey(t_isp_translates, "S_EN_NAME", T_ISP_TRANSLATE.class);

			// 过滤器数组转换成MAP
			conf_filters = ObjectUtils.createMapListForListAndKey(t_isp_filters, "S_EN_NAME", T_ISP_FILTER.class);

		} catch (Exception e) {
			// A failure is logged and thrown, so the program does not start without its configuration.
			logger.error("数据库连接异常！", e);
			throw new IllegalStateException("读取数据库配置失败！", e);
		} finally {
			DB.close(conn);
		}
		logger.info("读取数据库配置完成。");
	}
}
