/*
 * Holds general settings read once from the app and db sections of the config space. Each setting
 * has a built-in default that is kept when its key is absent or malformed. getInstn builds the
 * single instance and fills it on the first call, and later calls return the same object.
 */
package com.solretec.frame.collect.config.sup;

import com.solretec.frame.collect.common.Params;
import com.solretec.pub.conf2.MultipleUtilityConf;

/**
 * @describe 通用配置文件管理类
 */
public class BaseConfig {
	// 配置文件管理实例对象
	private MultipleUtilityConf mConf;
	
	// 程序名称
	private String proName = Params.SPACE_BOX_NAME;
	// 监控时间周期，单位毫秒
	private int monitorPeriod = 30 * 1000;
	// 批量入库的数据量，低于2表示不进行批量入库处理
	private int batchNum = 1;
	// 中间库数据入库失败后的重做次数
	private int redoNum = 3;
	// 保存数据库入库失败的SQL语句文件
	private String failSqlFile = "./file/"+ Params.SPACE_BOX_NAME +"/failSql.txt";
	
	// 配置文件管理实例化对象
	private static volatile BaseConfig instance = null;
	
	/**
	 * @describe 配置文件信息单例处理类构造函数
	 */
	private BaseConfig() {
		mConf = new MultipleUtilityConf(Params.SPACE_BOX_NAME);
	}
	
	/**
	 * @describe 单例方式获取配置文件管理对象
	 * @return 返回单例化的配置文件管理对象
	 */
	public static BaseConfig getInstn() {
		if(instance == null) {
			synchronized(BaseConfig.class) {
				if(instance == null) {
					instance = new BaseConfig();
					instance.readBaseConfig();
				}
			}
		}
		return instance;
	}
	
	/**
	 * @describe 读取通用配置信息
	 */
	public void readBaseConfig() {
		// Accepts an optional leading minus and then digits only, so "30" and "-5" pass while "",
		// "3.5" or " 30" keep the default.
		String regNum = "^[-]?[\\d]+$";
		String tmpStr = "";
		// 获取程序名称
		tmpStr = mConf.getBaseValue("app", "proname");
		// An absent or empty name keeps the default.
		if(tmpStr != null && !"".equals(tmpStr)) {
			proName = tmpStr;
		}
		
		// 获取监控时间周期，单位毫秒
		tmpStr = mConf.getBaseValue("app", "monitorPeriod");
		if(tmpStr != null && tmpStr.matches(regNum)) {
			// The config gives seconds, and the value is stored as milliseconds: "30" becomes
			// 30000.
			monitorPeriod = Integer.parseInt(tmpStr) * 1000;
		}
		
		// 获取批量入库的数据量
		tmpStr = mConf.getBaseValue("db", "batchNum");
		if(tmpStr != null && tmpStr.matches(regNum)) {
			// Values below 2 turn batching off; Main flushes on shutdown only when this exceeds 1.
			batchNum = Integer.parseInt(tmpStr);
		}
		
		// 获取中间库数据入库失败后的重做次数
		tmpStr = mConf.getBaseValue("db", "redoNum");
		if(tmpStr != null && tmpStr.matches(regNum)) {
			redoNum = Integer.parseInt(tmpStr);
		}
		
		// 获取保存数据库入库失败的SQL语句文件
		tmpStr = mConf.getBaseValue("db", "failSqlFile");
		if(tmpStr != null && !"".equals(tmpStr)) {
			failSqlFile = tmpStr;
		}
	}

	public String getProName() {
		return proName;
	}

	public int getMonitorPeriod() {
		return monitorPeriod;
	}
	
	public int getBatchNum() {
		return batchNum;
	}
	
	public int getRedoNum() {
		return redoNum;
	}
	
	public String getFailSqlFile() {
		return failSqlFile;
	}
}
