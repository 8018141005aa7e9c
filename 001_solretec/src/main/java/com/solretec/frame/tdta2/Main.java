package com.solretec.frame.tdta2;

import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.exception.TdtaInitRuleExecption;
import com.solretec.frame.tdta2.monitor.Monitor;
import com.solretec.frame.tdta2.service.DataReport;
import com.solretec.frame.tdta2.service.FileCollect;
import com.solretec.frame.tdta2.service.TextAdapted;
import com.solretec.pub.connector.log.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.logicalcobwebs.proxool.ProxoolFacade;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 程序启动类
 */
public class Main {
	private static final Logger LOG = LoggerFactory.getLogger(Main.class);
	static {
		LogUtils.loadLogConfig();
	}

	/**
	 * Keys are task names; the threads are named the task name plus "_co", "_ad" or "_re".
	 */
	public static Map<String, FileCollect> collectThreads = new HashMap<String, FileCollect>();
	public static Map<String, TextAdapted> adaptedThreads = new HashMap<String, TextAdapted>();
	public static Map<String, DataReport> reportThreads = new HashMap<String, DataReport>();

	public static void tdta(String[] args) {
		new Config();// 加载配置管理
		// Each comma-separated name starts its own set of three threads. Names are not trimmed, so
		// "a, b" yields " b".
		String[] taskNames = Config.taskNames.split(",");
		for (String taskName : taskNames) {// 根据任务名启动线程
			// A failed start stops the tasks already started and exits the process, so later names
			// are never started.
			if (!startTask(taskName)) {
				shutDownHook();
			}
			// 添加监控
			Monitor.addCollectTextNum(taskName, 0);
			Monitor.addAdaptedContentNum(taskName, 0);
			Monitor.addReportNum(taskName, 0);
			Monitor.addErrReportNum(taskName, 0);
			try {
				// Tasks start one second apart.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Monitor mir = Monitor.getInstance();// 线程监控
		mir.setReflash(true);// 启动监控线程
	}

	public static boolean startTask(String taskName) {
		LOG.info("启动适配任务{} 线程", taskName);
		AllRule rule = null;
		try {// 初始化存储的配置数据
			rule = new AllRule(taskName);
		} catch (TdtaInitRuleExecption e) {
			// A task disabled in the database is not an error. It starts no threads and returns
			// true so the remaining tasks still start.
			if (e.getMessage().contains("任务数据库配置不启动")) {
				LOG.info(e.getMessage());
				return true; // 返回可执行的状态
			} else {
				LOG.error("初始化配置数据错误", e);
				return false; // 退出程序
			}
		} catch (SQLException e) {
			LOG.error("初始化配置数据错误", e);
			return false; // 退出程序
		}

		// Without adapter relations the task cannot run. Returning false makes tdta shut the
		// process down.
		if (rule.getRelAdapters() == null) {
			LOG.warn("{}缺少数据库配置，无法启动线程！", taskName);
			return false;
		}

		FileCollect collect = new FileCollect(taskName, rule);// 初始化采集
		collect.setName(taskName + "_co");
		collect.start();
		collectThreads.put(taskName, collect);

		TextAdapted textAdapted = new TextAdapted(taskName, rule);// 初始化适配
		textAdapted.setName(taskName + "_ad");
		textAdapted.start();// 启动适配线程
		adaptedThreads.put(taskName, textAdapted);

		DataReport dataReport = new DataReport(taskName, rule);// 初始化上报
		dataReport.setName(taskName + "_re");
		dataReport.start();// 启动上报线程
		reportThreads.put(taskName, dataReport);

		return true;
	}

	public static boolean stopTask(String taskName) {
		LOG.info("关闭{}相关线程", taskName);
		boolean flag = true;

		// A missing entry in one map does not stop the others from being killed. The result is
		// false if any of the three entries was absent.
		if (collectThreads.containsKey(taskName)) {
			FileCollect t1 = collectThreads.get(taskName);
			t1.kill();

		} else {
			LOG.warn("{}的采集线程不存在！", taskName);
			flag = false;
		}

		if (adaptedThreads.containsKey(taskName)) {
			TextAdapted t2 = adaptedThreads.get(taskName);
			t2.kill();

		} else {
			LOG.warn("{}的适配线程不存在！", taskName);
			flag = false;
		}

		if (reportThreads.containsKey(taskName)) {
			DataReport t2 = reportThreads.get(taskName);
			t2.kill();

		} else {
			LOG.warn("{}的上报线程不存在！", taskName);
			flag = false;
		}

		return flag;
	}

	public static void main(String[] args) {
		LOG.info("程序启动");
		LOG.info("\n" + new Version().getPrint());

		tdta(args);
		// The hook is registered only after tdta returns. If startup failed, the process has
		// already exited.
		// Proxool's own hook would close its pools at once, under a report still being written.
		ProxoolFacade.disableShutdownHook();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutDownHook();
			}
		});
	}

	public static void shutDownHook() {
		try {
			Iterator<String> it = collectThreads.keySet().iterator();
			while (it.hasNext()) {
				stopTask(it.next());
			}
			System.out.println("等待3秒退出！");
			// The killed threads get three seconds before the JVM halts with status 0. halt, not
			// exit: this also runs inside the shutdown hook, where System.exit would block forever.
			Thread.sleep(3000);

			Runtime.getRuntime().halt(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
