/*
 * Drains one task's report queue on its own thread. Each polled file record carries rows grouped
 * by template name, and every row list is written through each report configured for that
 * template, by InsertDB (type 1) or InsertDBByProxool (type 5). run idles until both initState and
 * enable are true, so init must have completed first. Between records the thread keeps the
 * previous file record, and when a record for a different file arrives it marks that previous one
 * finished and passes it to ConfDao. stopRun and startRun pause and resume the loop, while kill
 * clears threadState, which run checks after each drain round and reportData checks before each
 * record.
 */
package com.solretec.frame.tdta2.service;

import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.entity.FileLog;
import com.solretec.frame.tdta2.entity.Report;
import com.solretec.frame.tdta2.entity.RuleVariable;
import com.solretec.frame.tdta2.report.IReport;
import com.solretec.frame.tdta2.report.impl.InsertDB;
import com.solretec.frame.tdta2.report.impl.InsertDBByProxool;
import com.solretec.pub.connector.bean.DataSourceBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReport extends Thread {

	private final static Logger LOG = LoggerFactory.getLogger(DataReport.class);

	private int count = 0;

	private boolean initState = false;
	private String taskName = null;
	private FileLog fileLog = null;// 需要处理的文本数据
	/**
	 * Sentinel whose file name is the string "null", meaning no record has been reported yet, so
	 * the first record never marks a previous file finished.
	 */
	private FileLog lastFileLog = new FileLog("null", "null");// 上一条数据文本
	private AllRule allRule = null;
	private Map<String, List<Report>> reports;

	/** 线程运行执行标志 */
	private volatile boolean enable = true;

	/** 线程运行具体状态 */
	private volatile boolean isStop = true;

	/**
	 * Template name to variable name to variable; built by initVariableTypes and handed to each
	 * report handler as the map for its template.
	 */
	private Map<String, Map<String, RuleVariable>> variableTypes = new HashMap<String, Map<String, RuleVariable>>();

	protected Map<String, String> dateFormats = new HashMap<String, String>();

	protected Map<String, DataSourceBean> dataSources = null;
	/**
	 * Once kill clears this, a running drain stops after the current record and run then leaves
	 * its outer loop.
	 */
	protected boolean threadState = true; // 线程运行标志

	public synchronized void kill() {
		threadState = false;
	}

	public DataReport(String taskName, AllRule allRule) {
		init(taskName, allRule);
	}

	public boolean init(String taskName, AllRule allRule) {
		// initState stays false while reports, data sources and variable types are taken from the
		// same AllRule, so a run still in its idle loop keeps waiting until all three are set.
		initState = false;// 初始化标志
		// 初始化上报配置
		LOG.info("初始化上报配置");
		this.taskName = taskName;
		setAllRule(allRule);
		this.reports = allRule.getReports();
		this.dataSources = allRule.getDatasources();
		this.variableTypes = initVariableTypes(allRule.getRuleVariables());
		initState = true;// 初始化标志
		LOG.info("初始化上报配置完成");
		LOG.debug("上报配置：{}", ArrayUtils.toString(reports));
		return initState;
	}

	/**
	 * Re-keys each template's variable list by variable name, e.g. {t1: [a, b]} becomes {t1: {a:
	 * a, b: b}}; when a list repeats a name the later variable wins, since put overwrites.
	 */
	public static Map<String, Map<String, RuleVariable>> initVariableTypes(
			Map<String, List<RuleVariable>> ruleVariables) {
		Map<String, Map<String, RuleVariable>> variableTypes = new HashMap<String, Map<String, RuleVariable>>();
		List<RuleVariable> list = null;
		Iterator<String> it = ruleVariables.keySet().iterator();
		String tempName = null;
		Map<String, RuleVariable> map = null;
		while (it.hasNext()) {
			tempName = it.next();
			list = ruleVariables.get(tempName);
			map = new HashMap<String, RuleVariable>();
			for (RuleVariable variable : list) {
				map.put(variable.getVariableName(), variable);
			}
			variableTypes.put(tempName, map);
		}
		return variableTypes;
	}

	@Override
	public void run() {
		try {
			while (threadState) {
				// Polls every 5 seconds while paused; isStop becomes true only in this loop, and
				// that is what stopRun waits for.
				while (true) {
					// Runs once initialised, until stopRun clears enable and again after startRun.
					if (enable && initState) {// 运行状态
						isStop = false;
						break;
					}
					// 停止状态
					isStop = true;
					LOG.info("{} {}线程状态为停止！", taskName, Thread.currentThread().getName());
					Thread.sleep(5000);
				}
				// One call to reportData empties the queue before returning, so count numbers
				// drain rounds, not records.
				count++;
				LOG.info("第{}次上报开始", count);
				reportData();
				LOG.info("第{}次上报结束，数据上报线程{}休息5秒", count, Thread.currentThread().getName());
			}
		} catch (InterruptedException e) {
			// An interrupt during the idle sleep escapes both loops, so the thread ends rather
			// than just waking.
			LOG.error("线程休眠异常", e);
			LOG.error("异常文件：{}", fileLog);
		}
	}

	/**
	 * Takes records one at a time until the queue yields null, then sleeps 5 seconds and returns
	 * to run; a stop request or kill only takes effect between records.
	 */
	private void reportData() {
		int re = 0;
		while (threadState && enable) {
			fileLog = SyncReportQueue.removeFrist(taskName);
			if (fileLog == null) {
				LOG.info("上报队列为空,线程休眠5秒");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			re = reportDataTemplate(fileLog.getDatas(), reports, dataSources, variableTypes, taskName);
			// A record from a new file name means the previous file has been fully reported, so
			// its record is flagged finished and written before the current one; records of the
			// same file leave finish untouched.
			if (!lastFileLog.getFileName().equals("null")) {
				if (!lastFileLog.getFileName().equals(fileLog.getFileName())) {
					lastFileLog.setFinish(1);
					ConfDao.updateFileLog(lastFileLog);
					LOG.info("{}已处理完成！", lastFileLog.getFileName());
				}
			}
			ConfDao.updateFileLog(fileLog);
			lastFileLog = fileLog;
			// The remembered record keeps only its position fields; rows, fragment and leftover
			// text are dropped once they have been reported.
			lastFileLog.setDatas(null);
			lastFileLog.setLastText(null);
			lastFileLog.setFragment(null);
			fileLog = null;
			LOG.info("文件记录更新{}", lastFileLog);
		}
	}

	/**
	 * Walks the template names present in the data, looks up that template's reports and data
	 * source, and gives every report the same row list; the result is 1 whatever the handlers
	 * return.
	 */
	public static int reportDataTemplate(Map<String, List<Map<String, Object>>> datas,
			Map<String, List<Report>> reports, Map<String, DataSourceBean> dataSources,
			Map<String, Map<String, RuleVariable>> variableTypes, String taskName) {
		Iterator<String> it = datas.keySet().iterator();
		String tempName = null;
		List<Report> list = null;
		DataSourceBean ds = null;
		List<Map<String, Object>> data = null;
		while (it.hasNext()) {
			tempName = it.next();
			list = reports.get(tempName);
			ds = dataSources.get(tempName);
			data = datas.get(tempName);
			for (Report report : list) {
				reportData(report, ds, data, variableTypes, taskName);
			}
		}

		return 1;
	}

	private static int reportData(Report report, DataSourceBean ds, List<Map<String, Object>> datas,
			Map<String, Map<String, RuleVariable>> variableTypes, String taskName) {
		// 获取上报方式
		int re = 1;
		String tempName = report.getTemplateName();
		LOG.debug("报告的方式：{}", report);
		int type = report.getReportType();
		// Only report types 1 and 5 write anything; any other type falls through and yields 1.
		switch (type) {
		case 1:
			IReport shortDBLink = new InsertDB();
			re = shortDBLink.handle(datas, ds, report.getInsert(), report.getInsertVariable(),
					variableTypes.get(tempName), taskName);
			break;
		case 5:
			IReport longDBLink = new InsertDBByProxool();
			re = longDBLink.handle(datas, ds, report.getInsert(), report.getInsertVariable(),
					variableTypes.get(tempName), taskName);
			break;
		}
		return re;
	}

	/**
	 * Blocks the caller, polling every 500 ms, until run is back in its idle loop; before run has
	 * started isStop is already true, so it returns at once.
	 */
	public void stopRun() {
		enable = false;

		// 等待线程进入停止状态
		while (true) {
			if (isStop) {
				break;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void startRun() {
		enable = true;
	}

	public AllRule getAllRule() {
		return allRule;
	}

	public void setAllRule(AllRule allRule) {
		this.allRule = allRule;
	}

	public FileLog getFileLog() {
		return fileLog;
	}

	public void setFileLog(FileLog fileLog) {
		this.fileLog = fileLog;
	}

}
