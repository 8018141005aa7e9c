/*
 * Starts the ISP process by loading the log setup and the configuration, then handing the parsed
 * Param to the adapter manager and starting it. If start fails, the process waits three seconds
 * and exits. Otherwise a shutdown hook is registered to stop adapters and servers when the JVM
 * exits.
 */
package com.solretec.frame.isp;

import com.solretec.frame.isp.services.manager.AdapterMgr;
import com.solretec.pub.connector.log.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @projName     ：ISP
 * @className    ：Main
 * @description  ：程序启动
 *
 */
public class Main {

    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) {
	LogUtils.loadLogConfig();
	LOG.info("程序启动");
	Config cf = Config.getInstance();// 加载配置文件
	AdapterMgr mgr = AdapterMgr.getInstance();// 启动管理类
	// The parameters must be set before start, which reads them.
	mgr.setParam(cf.getParam());

	try {
	    mgr.start();
	} catch (Exception e) {
	    LOG.error(e.getMessage(), e);
	    // System.exit does not return, so the hook below is registered only when start succeeds or
	    // the sleep is interrupted.
	    shutDownHook();// 延时三秒退出
	}

	LOG.info("开始加载钩子方法");
	ShutdownHook shutdownHook = new ShutdownHook();
	shutdownHook.setMgr(mgr);
	Runtime.getRuntime().addShutdownHook(new Thread(shutdownHook));
	LOG.info("加载钩子方法完成");
    }

    /**
     * 延时三秒退出
     */
    public static void shutDownHook() {
	try {
	    System.out.println("等待3秒退出！");
	    Thread.sleep(3 * 1000);
	    System.exit(0);
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
    }

}
