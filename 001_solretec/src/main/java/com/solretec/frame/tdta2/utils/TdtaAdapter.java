/*
 * Loads rule sets per task name from a database connection, turns raw message text into converted
 * field maps, and hands these on for storage. init must run first: it builds an AllRule and a
 * variable-type map for each task and caches both by task name. adapter picks the template for a
 * message, extracts fields and converts variables. report passes that result, with the task's
 * reports and data sources, to DataReport, and deal chains adapter and report. Failures are
 * rethrown with a keyword prefix that marks an init, adaptation or report error.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdtaAdapter {

	/**初始化失败异常关键字*/
	public final static String TDTA_INIT_ERR_KEYWORD = "TDTA Init Fail.";
	/**适配失败异常关键字*/
	public final static String TDTA_ADPT_ERR_KEYWORD = "TDTA Adaptive Fail.";
	/**入库失败异常关键字*/
	public final static String TDTA_RPRT_ERR_KEYWORD = "TDTA Report Fail.";

	/**
	 * Both maps are keyed by task name and filled only by init(String, Connection).
	 */
	private Map<String, AllRule> allRulesMap;
	private Map<String, Map<String, Map<String, RuleVariable>>> ruleVarMap;

	/**
	 * 初始化标志
	 */
	private boolean isInit = false;


	/**
	 * 初使化对象
	 */
	public TdtaAdapter(){
		allRulesMap = new HashMap<String, AllRule>();
		ruleVarMap = new HashMap<String, Map<String, Map<String, RuleVariable>>>();
	}

	/**
	 * 初始化所有策略文件
	 * @param taskNames
	 * @param tdtaConn
	 * @throws Exception
	 */
	public void init(String taskNames[], Connection tdtaConn) throws Exception{
		// 预置条件判断
		if( taskNames != null ){
			// Tasks are initialised in array order. If one throws, later tasks are not loaded, and
			// the earlier ones stay cached.
			for(String taskName : taskNames) {
				// 初始化并显示策略文件相关内容
				init(taskName, tdtaConn);
			}
		}
	}

	/**
	 * 初始化单条策略文件
	 * @param taskName
	 * @param tdtaConn
	 */
	public void init(String taskName, Connection tdtaConn) throws Exception{
		try{
			// 枚举、SqlQuery 也用调用方的连接，AllRule 不关闭它
			ConfDao.setConn(tdtaConn);
			AllRule allRule = new AllRule(tdtaConn, taskName);
			Map<String, Map<String, RuleVariable>> ruleVar
			= DataReport.initVariableTypes(allRule.getRuleVariables());
			allRulesMap.put(taskName, allRule);
			ruleVarMap.put(taskName, ruleVar);
			// isInit is one flag for the whole adapter: a failed task clears it, which blocks
			// adapter and report for every task, and the next success sets it again.
			isInit = true;
		}catch(Exception e){
			isInit = false;
			throw new Exception( TDTA_INIT_ERR_KEYWORD + "[TaskName = "+taskName+"]", e);
		}
	}


	public void check(String taskName) throws Exception {
		// 校验:初始化成功
		if( isInit == false ){
			// Checks run in order: the global flag, then the cached AllRule, then the cached
			// variable map. The first one that is missing throws with the init keyword.
			throw new Exception( TDTA_INIT_ERR_KEYWORD + "[TaskName = "+taskName+"]");
		}

		// 校验:获取初始化信息成功
		AllRule allRule = allRulesMap.get(taskName);
		if( allRule == null ){
			throw new Exception( TDTA_INIT_ERR_KEYWORD + "AllRule is null." + "[TaskName = " + taskName + "]");
		}

		Map<String, Map<String, RuleVariable>> ruleVar
		= ruleVarMap.get(taskName);
		if( ruleVar == null ){
			throw new Exception( TDTA_INIT_ERR_KEYWORD + "RuleVariable is null." + "[TaskName = " + taskName + "]");
		}
	}

	/**
	 * 解析数据并入库(单条)
	 * @param taskName
	 * @param orgData
	 */
	public void deal(String taskName, String orgData) throws Exception {

		// Storage happens only when adaptation returns without throwing.
		Map<String, List<Map<String, Object>>> adapterData
		= adapter(taskName, orgData);

		// 入库
		report(taskName, adapterData);

	}

	// 数据适配
	public Map<String, List<Map<String, Object>>> adapter(String taskName, String orgData) throws Exception {

		// 校验:初始化成功
		if( isInit == false ){
			throw new Exception( TDTA_INIT_ERR_KEYWORD + "Not Allow Adapter." );
		}

		// 校验:原始数据非空
		if( orgData == null ){
			throw new Exception( TDTA_ADPT_ERR_KEYWORD + "Data is null." );
		}

		AllRule allRule = allRulesMap.get(taskName);
		Map<String, List<RuleVariable>> ruleVars
		= allRule.getRuleVariables();
		Map<String, List<RuleField>> ruleFields
		= allRule.getRuleFields();
		List<Template> templates
		= allRule.getTemplates();

		// Only the first template's head and tail are used for this pre-check, although template
		// selection below looks at the full list.
		Template temp	= templates.get(0);
		//获取头尾
		String ruleHead		= temp.getRuleHead();
		String ruleTail		= temp.getRuleTail();

		//判断暂存数据是否匹配头尾，有则整合，无跳过
		String msgRegex		= ruleHead + "[\\s\\S]*?" + ruleTail;
		// Head and tail are used as regex text. The lazy [\s\S]*? crosses line breaks and stops at
		// the first tail after a head, so head "BEGIN" and tail "END" match "BEGIN x\ny END"
		// anywhere in the data.
		Pattern ptn			= Pattern.compile(msgRegex);
		Matcher mth			= ptn.matcher(orgData);
		if( mth.find() == false ){
			throw new Exception( TDTA_ADPT_ERR_KEYWORD + "The msg hasn't matched any head-tails.");
		}
		// 根据正则规则头找到对应正则规则
		String rgxTemplate = null;
		Map<String, Object> kvMap = null;
		Map<String, Object> cKvMap = null;

		try{
			// 校验:提取出最佳的正则表达式，成功
			rgxTemplate = TextAdapted.regRuleFeatrue(orgData, templates);
		}catch(Exception e) {
			throw new Exception( TDTA_ADPT_ERR_KEYWORD + "Can't find any templates by feature.", e);
		}

		try{ // 报文适配
			// 数据分析，根据正则规则分析报文键值对
			kvMap = TextAdapted.adaptedField(orgData, ruleFields.get(rgxTemplate));
		}catch(Exception e) {
			throw new Exception( TDTA_ADPT_ERR_KEYWORD + "Something was going wrong when adapts data by regex.", e);
		}

		try{ // 报文适配
			// 数据适配
			cKvMap = TextAdapted.adaptedVariable(ruleVars.get(rgxTemplate), kvMap);
		}catch(Exception e) {
			throw new Exception( TDTA_ADPT_ERR_KEYWORD + "Something was going wrong when converts data.", e);
		}

		// The result always holds exactly one entry: the chosen template key mapped to a
		// one-element list, the shape that report hands to DataReport.
		Map<String, List<Map<String, Object>>> adapterData
		= new HashMap<String, List<Map<String,Object>>>(1);
		List<Map<String, Object>> cKvMapList
		= new ArrayList<Map<String, Object>>(1);
		cKvMapList.add(cKvMap);
		adapterData.put(rgxTemplate, cKvMapList);

		return adapterData;
	}

	// 数据入库
	public void report(String taskName, Map<String, List<Map<String, Object>>> adapterData) throws Exception {

		// 校验:初始化成功
		if( isInit == false ){
			throw new Exception( TDTA_INIT_ERR_KEYWORD + "Not Allow Report." );
		}

		// 校验:适配后的数据非空
		if( adapterData == null ){
			throw new Exception( TDTA_RPRT_ERR_KEYWORD + "Data is null." );
		}

		// 获得入库所需的参数
		AllRule allRule = allRulesMap.get(taskName);
		Map<String, List<Report>> reports
		= allRule.getReports();
		Map<String, DataSourceBean> dataSources
		= allRule.getDatasources();
		Map<String, Map<String, RuleVariable>> ruleVar
		= ruleVarMap.get(taskName);

		//调用数据入库接口
		try{
			// The original exception is kept as the cause, with the report keyword added in front.
			DataReport.reportDataTemplate(adapterData,
				reports,
				dataSources, ruleVar, taskName);
		}catch(Exception e) {
			throw new Exception( TDTA_RPRT_ERR_KEYWORD + "Something was going wrong when reports data.", e);
		}
	}


}
