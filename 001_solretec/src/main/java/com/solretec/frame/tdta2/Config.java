/*
 * Reads an application XML file and a user XML file into the shared static MultipleUtilityConf,
 * then copies settings from it into public static fields that other classes read. Until a Config
 * is constructed, those fields hold the defaults declared here. A numeric setting that is missing
 * or not an integer keeps its default and logs a warning, while a parse error in either XML file
 * ends the process with status 1.
 */
package com.solretec.frame.tdta2;

import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.connector.bean.DataSourceBean;

import java.io.File;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化配置类
 */
public class Config {
	private static final Logger LOG = LoggerFactory.getLogger(Config.class);
	public final static String DS_ID = "TDTA";// 数据源标志
	public final static String MUC_ID = "DynamicTextAdapter";// 配置管理器标志

	public static DataSourceBean ds = null; // 数据源
	public static int reConnection = 5; // 数据库重连次数
	public static int maxReportQueueSize = 100; // 最大上传队列
	public static int maxAdaptedQueueSize = 100; // 最大适配队列
	public static int monitorTime = 60; // 默认监控周期

	/**
	 * Created when the class loads, before any constructor runs, and shared by every Config
	 * instance; init adds both files to it.
	 */
	public static MultipleUtilityConf conf = new MultipleUtilityConf(MUC_ID); // 配置管理器,应用配置文件与用户配置文件
	public static String taskNames = null; // 任务名集合
	public static int collectMode = 1; // 数据采集方法
	public static int maxAdaptedList = 50; // 最大适配报文内存集合
	public static int reflashPeriod = 60; // 默认配置更新周期

	public static int reConnCount = 3; // 入库异常重连次数
	public static int reConnTime = 1000 * 60; // 入库异常重连间隔
	public static int reExecuteCount = 3; // 采集异常重采集次数

	public static boolean testState = false; // 测试状态
	/**
	 * Resolved against the working directory: with a working directory d, the default is
	 * d/conf/DynamicTextAdapter_cfg.xml.
	 */
	private String appPath = System.getProperty("user.dir") + File.separator
			+ "conf" + File.separator + "DynamicTextAdapter_cfg.xml";// 默认应用配置路径XML
	private String confPatn = System.getProperty("user.dir") + File.separator
			+ "conf" + File.separator + "DynamicTextAdapter_conf.xml";// 默认用户配置路径XML

	public Config() {
		this.init();
	}

	/**
	 * 使用指定的应用配置文件与用户配置文件进行初始化
	 */
	public Config(String appPath, String confPath) {
		this.confPatn = confPath;
		this.appPath = appPath;
		this.init();
	}

	private void init() {
		try {
			conf.addXMLFile(appPath);
			conf.addXMLFile(confPatn);
			conf.setReflash(true);
		} catch (DocumentException e) {
			LOG.error("配置文件加载错误,程序关闭", e);
			// Exits with status 1, so the settings below are read only after both files were
			// added.
			System.exit(1);
		}
		// 采集更新周期
		try {
			// Integer.parseInt throws both on a missing key (null) and on text such as "abc", so
			// either case leaves the default of 60.
			Config.reflashPeriod = Integer.parseInt(Config.conf
					.getBaseValue("reflashPeriod"));
		} catch (Exception e) {
			LOG.warn("[reflashPeriod - 刷新时间]配置错误 或 没有配置,启用默认值");
		}
		// Runs after the parse, so the refresh period is either the configured value or the
		// default 60.
		conf.setPeriod(reflashPeriod);
		// 任务名
		Config.taskNames = Config.conf.getBaseValue("taskNames");
		// 适配模式
		try {
			Config.collectMode = Integer.parseInt(Config.conf
					.getBaseValue("collectMode"));
		} catch (Exception e) {
			LOG.warn("[adapterMode - 适配模式]配置错误 或 没有配置,启用默认值");
		}
		// 最大采集队列
		try {
			Config.maxReportQueueSize = Integer.parseInt(Config.conf
					.getBaseValue("maxReportQueueSize"));
		} catch (Exception e) {
			LOG.warn("[maxReportQueueSize - 最大采集队列]配置错误 或 没有配置,启用默认值");
		}
		// 最大适配队列
		try {
			Config.maxAdaptedQueueSize = Integer.parseInt(Config.conf
					.getBaseValue("maxAdaptedQueueSize"));
		} catch (Exception e) {
			LOG.warn("[maxAdaptedQueueSize - 最大适配队列]配置错误 或 没有配置,启用默认值");
		}
		// 监控周期
		try {
			Config.monitorTime = Integer.parseInt(Config.conf
					.getBaseValue("monitorTime"));
		} catch (Exception e) {
			LOG.warn("[monitorTime - 监控周期]配置错误 或 没有配置,启用默认值");
		}
		// 取数据源
		ds = Config.conf.getDataSource(DS_ID);
		// 连接配置
		Config.reConnCount = conf.getSpace().getReConnCount();
		Config.reConnTime = conf.getSpace().getReConnTime();
		Config.reExecuteCount = conf.getSpace().getReExecuteCount();
		// 测试配置
		String temp = Config.conf.getBaseValue("testState");
		// Only the exact lowercase text true turns test mode on; TRUE, a missing key or any other
		// text sets it back to false on each init.
		if (temp != null && temp.equals("true")) {
			testState = true;
		} else {
			testState = false;
		}
		LOG.info("测试状态【{}】", testState);
	}
}
