/*
 * Loads the adapter settings from an XML file into static fields that the rest of the program
 * reads. It also provides a shared database connection that retries on failure. The constructor
 * runs init, and the args version also opens the connection. Each numeric setting that fails to
 * parse is logged and keeps its default.
 */
package com.solretec.frame.tdta;

import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.connector.bean.DataSourceBean;
import com.solretec.pub.db.DBUtils;

import java.io.File;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 接口配置文件解析
 */
public class Conf {
	private static final Logger LOG = LoggerFactory.getLogger(Conf.class);
	private static int count = 0;

	// 数据库配置信息
	public static DataSourceBean ds = null;

	/**
	 * A single connection shared by every caller of getConn.
	 */
	private static Connection conn = null;
	public static int reConnection = 5;
	public static int maxReportQueueSize = 100;
	public static int maxAdaptedQueueSize = 100;
	public static MultipleUtilityConf conf = new MultipleUtilityConf("DynamicTextAdapter");
	public static String adapterNames = null;
	public static int collectMode = 1 ;
	//单接口配置最大日志加载
	public static int maxAdaptedList = 50;
	
	private int reflashPeriod = 60;

	/**
	 * A path relative to the working directory; args[0] replaces it when given.
	 */
	public static String default_conf = "conf" + File.separator + "DynamicTextAdapter_conf.xml";

	/**
	 * 初始化加载配置
	 * 
	 */
	public Conf() {
		init();
	}

	/**
	 * 初始化带参
	 * 
	 */
	public Conf(String[] args) {
		// 参数默认为配置文件路径
		if (args != null && args.length > 0)
			default_conf = args[0];

		init();
		// Only this constructor opens the connection at startup; the no-argument one leaves it for
		// the first getConn call.
		conn = getConn();
	}

	/**
	 * 加载配置文件
	 */
	private void init() {
		LOG.info("加载配置文件:{}", default_conf);
		conf.addXmlFile(default_conf);
		conf.setReflash(true);
		try {
			// If the value fails to parse, the 60-second default stays and is still passed to
			// setPeriod below.
			reflashPeriod = Integer.parseInt(conf.getBaseValue("reflashPeriod"));
		} catch (Exception e) {
			LOG.error("reflashPeriod刷新时间配置错误,启用默认值", e);
		}
		// 参数刷新频率：秒
		conf.setPeriod(reflashPeriod);

		adapterNames = conf.getBaseValue("adapterNames");
		// 适配模式
		try {
			collectMode = Integer.parseInt(conf.getBaseValue("collectMode"));
		} catch (Exception e) {
			LOG.error("adapterMode适配模式配置错误,启用默认值", e);
		}
		// 最大采集队列
		try {
			maxReportQueueSize = Integer.parseInt(conf.getBaseValue("maxReportQueueSize"));
		} catch (Exception e) {
			LOG.error("maxReportQueueSize最大采集队列配置错误,启用默认值", e);
		}
		// 最大适配队列
		try {
			maxAdaptedQueueSize = Integer.parseInt(conf.getBaseValue("maxAdaptedQueueSize"));
		} catch (Exception e) {
			LOG.error("maxAdaptedQueueSize最大适配队列配置错误,启用默认值", e);
		}
		// Takes the "TDTA" data source, the same name getConn passes to DBUtils.
		ds = conf.getDataSource("TDTA");
	}

	/**
	 * 返回数据库连接
	 * 
	 * @return Connection
	 */
	public static Connection getConn() {
		try {
			// Reuses the open connection, and reconnects only when it is missing or closed.
			if (conn == null || conn.isClosed()) {
				conn = DBUtils.getConnection("TDTA");
				LOG.info("获取数据库连接成功");
			}
		} catch (Exception e) {
			// With reConnection at 5, failures 1 to 6 each wait 5 seconds and retry. A seventh
			// straight failure, with count now 6, ends the process.
			if (count > reConnection) {
				LOG.error("第 {} 次,获取连接未成功异常程序退出！", count);
				System.exit(-1);
			}
			count++;
			LOG.info("数据库连接失败,连接信息:{}", ds);
			LOG.info("异常信息:{},5秒后重连", e);
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			LOG.info("第 {} 次重连", count);
			// The result is not used here; the retry stores the new connection in the static conn,
			// which is returned below.
			getConn();
		}
		// After a success, count goes back to zero, so a later outage starts its own retry budget.
		count = 0;
		return conn;
	}

}
