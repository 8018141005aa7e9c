/*
 * Keeps a rule set and a variable-type map for each task name, both loaded from the configuration
 * database, and uses them to adapt raw text and report the result. init must run for a task first.
 * deal then calls adapter, which turns the texts into row lists keyed by name through
 * TextAdapted.adaptedContents. It then calls report, which passes those rows, together with the
 * task's reports, data sources and variable types, to DataReport. Every failure is rethrown as an
 * Exception naming the stage.
 */
package com.solretec.frame.tdta2.utils;

import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.entity.Report;
import com.solretec.frame.tdta2.entity.RuleField;
import com.solretec.frame.tdta2.entity.RuleVariable;
import com.solretec.frame.tdta2.entity.Template;
import com.solretec.frame.tdta2.service.DataReport;
import com.solretec.frame.tdta2.service.TextAdapted;
import com.solretec.pub.connector.bean.DataSourceBean;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TdtaAdapted {

	/**
	 * Both maps are keyed by task name; initialising the same task again replaces its entries.
	 */
	private Map<String, AllRule> allRulesMap;
	private Map<String, Map<String, Map<String, RuleVariable>>> ruleVarMap;
	/**
	 * One flag for all tasks, set by the last init call: a failing task blocks adapter and report
	 * for tasks loaded earlier, and a later success lifts that block.
	 */
	private boolean isInit = false;

	public TdtaAdapted() {
		allRulesMap = new HashMap<String, AllRule>();
		ruleVarMap = new HashMap<String, Map<String, Map<String, RuleVariable>>>();
	}

	/**
	 * Stops at the first task that throws; the tasks after it are not loaded.
	 */
	public void init(String[] taskNames, Connection tdtaConn) throws Exception {
		if (taskNames != null) {
			for (String taskName : taskNames) {
				init(taskName, tdtaConn);
			}
		}
	}

	public void init(String taskName, Connection tdtaConn) throws Exception {

		try {
			ConfDao.setConn(tdtaConn);

			AllRule allRule = new AllRule(taskName);
			Map<String, Map<String, RuleVariable>> ruleVar = DataReport.initVariableTypes(allRule.getRuleVariables());

			// Both maps are filled only after both objects are built, so a failure leaves the task
			// out of both maps.
			allRulesMap.put(taskName, allRule);
			ruleVarMap.put(taskName, ruleVar);

			isInit = true;
		} catch (Exception e) {
			isInit = false;
			throw new Exception("TDTA Init Exception. [TaskName = " + taskName + "]", e);
		}

	}

	/**
	 * Unlike adapter and report, which test only the flag, check also confirms that this task is
	 * present in both maps.
	 */
	public void check(String taskName) throws Exception {
		if (!isInit) {
			throw new Exception("TDTA Init Fail. Not Allow Execute.");
		}

		AllRule allRule = allRulesMap.get(taskName);
		if (allRule == null) {
			throw new Exception("TDTA Init Fail. Not Allow Execute. [TaskName = " + taskName + "]");
		}
		Map<String, Map<String, RuleVariable>> ruleVar = ruleVarMap.get(taskName);
		if (ruleVar == null) {
			throw new Exception("TDTA Init Fail. Not Allow Execute. [TaskName = " + taskName + "]");
		}
	}

	public void deal(String taskName, String data) throws Exception {
		List<String> datas = new LinkedList<String>();
		// A single text is wrapped in a one-item list so both deal forms share one path.
		datas.add(data);
		deal(taskName, datas);
	}

	public void deal(String taskName, List<String> datas) throws Exception {
		Map<String, List<Map<String, Object>>> reportData = adapter(taskName, datas);
		report(taskName, reportData);
	}

	public Map<String, List<Map<String, Object>>> adapter(String taskName, List<String> datas) throws Exception {
		if (!isInit) {
			throw new Exception("TDTA Init Fail. Not Allow Execute.");
		}
		AllRule allRule = allRulesMap.get(taskName);
		Map<String, List<RuleVariable>> ruleVars = allRule.getRuleVariables();
		Map<String, List<RuleField>> ruleFields = allRule.getRuleFields();
		List<Template> templates = allRule.getTemplates();

		Map<String, List<Map<String, Object>>> reportData = null;

		try {
			// Rule variables and fields come as maps keyed by name and the templates as a list,
			// all taken from the task's AllRule.
			reportData = TextAdapted.adaptedContents(datas, ruleVars, ruleFields, templates);
		} catch (Exception e) {
			throw new Exception("TDTA Adaptive Exception.", e);
		}

		return reportData;
	}

	public void report(String taskName, Map<String, List<Map<String, Object>>> reportData) throws Exception {
		if (!isInit) {
			throw new Exception("TDTA Init Fail. Not Allow Execute.");
		}
		// A null result from adapter is rejected here instead of being passed to DataReport.
		if (reportData == null) {
			throw new Exception("TDTA Report Exception. Data is null.");
		}
		AllRule allRule = allRulesMap.get(taskName);
		Map<String, List<Report>> reports = allRule.getReports();
		Map<String, DataSourceBean> dataSources = allRule.getDatasources();
		Map<String, Map<String, RuleVariable>> ruleVar = ruleVarMap.get(taskName);

		try {
			DataReport.reportDataTemplate(reportData, reports, dataSources, ruleVar, taskName);
		} catch (Exception e) {
			throw new Exception("TDTA Report Exception.", e);
		}
	}

}
