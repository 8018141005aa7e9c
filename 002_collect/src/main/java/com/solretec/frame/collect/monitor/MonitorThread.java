/*
 * Runs a background loop that sleeps for the base configuration's monitor period and then logs two
 * reports from the shared Statistic singleton: the raw counters and the consistency check. One
 * instance is shared through a lazily created singleton, and setStop(true) ends the loop after the
 * current sleep and report.
 */
package com.solretec.frame.collect.monitor;

import com.solretec.frame.collect.config.sup.BaseConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控线程
 *
 */
public class MonitorThread extends Thread {
	/** 日志对象 */
	private static Logger logger = LoggerFactory.getLogger("CollectFrame");
	
	/** 唯一本类实例 */
	private volatile static MonitorThread instance = null;
	
	/** 线程停止标志 */
	private boolean isStop = false;
	
	
	/**
	 * 私有化默认构造方法
	 */
	private MonitorThread() {
		this.isStop = false;
	}
	
    /**
     * 获取本类唯一实例
     * @return  本类唯一实例
     */
    public static MonitorThread getInstn() {
        // The second null test under the class lock keeps two racing first callers from each
        // building an instance.
        if (instance == null) {
            synchronized (MonitorThread.class) {
                if (instance == null) {
                    instance = new MonitorThread();
                }
            }
        }

        return instance;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
		logger.info("监控线程启动.");
		
		while (!isStop) {
			// 1.根据监控时间间隔休眠线程
			try {
				sleep(BaseConfig.getInstn().getMonitorPeriod());
			} catch (InterruptedException e) {
				logger.info("监控线程发送异常.", e);
			}
			
			// 2.查询统计信息
			logger.info(Statistic.getInstn().printSttcInfo());
			
			// 3.核查统计信息
			logger.info(Statistic.getInstn().checkSttcInfo());
		}
		
		logger.info("监控线程停止.");
    }
    
    
    
    /**
     * 停止监控线程
     * @param isStop  线程停止标志
     */
    public void setStop(boolean isStop) {
    	this.isStop = isStop;
    }
}
