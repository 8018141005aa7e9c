/*
 * Starts the collector: loads logging and XML configuration, registers a JVM shutdown hook, starts
 * the monitor thread, then starts the collect manager. At exit the hook stops the procedure
 * thread, flushes held-back middle-database rows when batching is on, closes the pool and stops
 * the monitor.
 */
package com.solretec.frame.collect;

import com.solretec.frame.collect.common.Params;
import com.solretec.frame.collect.config.Configure;
import com.solretec.frame.collect.config.sup.BaseConfig;
import com.solretec.frame.collect.connect.manager.impl.CollectManager;
import com.solretec.frame.collect.db.DBManager;
import com.solretec.frame.collect.monitor.MonitorThread;
import com.solretec.frame.collect.procedure.ExecProcedure;
import com.solretec.pub.connector.log.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @describe 启动类
 */
public class Main {
	private static Logger logger = LoggerFactory.getLogger(Params.LOG_NAME);
	
	/**
	 * @describe 程序入口函数
	 * @param args
	 */
	public static void main(String[] args) {
		// 加载配置信息
		loadConfig();
		
		// 设置JVM关闭钩子（JVM退出前执行）
		Runtime.getRuntime().addShutdownHook(
			new Thread() {
				// Runs at JVM exit, but it is registered only after loadConfig, so an exit during
				// config loading skips it.
				public void run() {
					// 结束执行存储过程线程
    				ExecProcedure.getInstn().setStop(true);
    				// 中间库数据入库
    				if(BaseConfig.getInstn().getBatchNum() > 1) {
    					// Only with batching (batchNum 2 or more) are rows held back, and they are
    					// written here before clean closes the pool.
    					DBManager.getInstn().batchInsert();
    				}
    				// 关闭数据库连接池
    				DBManager.getInstn().clean();
    				// 结束监控线程
    				MonitorThread.getInstn().setStop(true);
    			}
    		}
		);
		
		// 启动监控线程
		MonitorThread.getInstn().start();
		// 单例方式获取采集接口管理器对象
		try {
			CollectManager manager = CollectManager.getInstance();
			// 启动采集接口实例对象
			manager.start();
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			System.err.println("采集接口管理器启动失败. ERRMSG:[" + e.getMessage()+ "]");
			e.printStackTrace();
		}
	}
	
	/**
	 * @describe 加载配置文件信息
	 */
	private static void loadConfig() {
		// 加载日志配置信息
		LogUtils.loadLogConfig();
		
		// 加载应用程序配置信息
		Configure.loadProConfig(Params.USER_CONF_PATH);
	}
}
