/*
 * Runs one adaptation worker per task as a thread. It pulls file logs from SyncAdaptedQueue and
 * joins any leftover text in front of each new fragment. It cuts out bodies bounded by the first
 * template's head and tail patterns and picks a template for each body by its feature pattern. It
 * then extracts fields by regex, turns the fields into variables by rule, and hands the log with
 * its results, grouped by template, to SyncReportQueue. Work starts only after init has run;
 * startRun, stopRun and kill steer the loops through the enable and threadState flags.
 */
package com.solretec.frame.tdta2.service;

import com.solretec.frame.tdta2.Config;
import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.entity.FileLog;
import com.solretec.frame.tdta2.entity.RuleField;
import com.solretec.frame.tdta2.entity.RuleVariable;
import com.solretec.frame.tdta2.entity.Template;
import com.solretec.frame.tdta2.exception.AdaptedException;
import com.solretec.frame.tdta2.monitor.Monitor;
import com.solretec.frame.tdta2.rule.variable.IRuleVariable;
import com.solretec.frame.tdta2.utils.RegularUtils;
import com.solretec.util.lang.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextAdapted extends Thread{
	
	private static final Logger LOG = LoggerFactory.getLogger(TextAdapted.class);
	private static final Logger FAILED_LOG = LoggerFactory.getLogger(TextAdapted.class);
	
	private List<Template> templates = null;
	
	private Map<String, List<RuleField>> ruleFields = null;
	
	private Map<String, List<RuleVariable>> ruleVariables = null;
	
	/**
	 * Only init sets this, and init runs only from the two-argument constructor, so a worker built
	 * without arguments stays in run's wait loop.
	 */
	private boolean initState = false;
	
	private String taskName = null;
	
	private AllRule allRule = null;
	
	private int count = 0;
	
	/**
	 * Holds the log being processed; adapted, adaptedText and run's error log all read it.
	 */
	private FileLog fileLog = null;
	
	/**
	 * Carries text past the last complete body to the next fragment of this worker, so a body
	 * split across two fragments is still found.
	 */
	private String lastText = "";
	
	/**
	 * Both flags are volatile because startRun and stopRun change or poll them from other threads
	 * while run reads them.
	 */
	private volatile boolean enable = true;
	
	private volatile boolean isStop = true;
	
	/**
	 * Reluctant match over any character, newlines included, so head plus this plus tail stops at
	 * the nearest tail.
	 */
	public static final String PARSE_STR_ANYTHING = "[\\s\\S]*?";
	
	protected boolean threadState = true;
	
	public TextAdapted() {

	}
	
	public TextAdapted(String taskName, AllRule allRule) {
		init(taskName, allRule);
	}
	
	/**
	 * 1 规则初始化
	 */
	private boolean init(String taskName, AllRule allRule) {	
		initState = false;
		LOG.info("初始化适配配置");
		this.taskName = taskName;
		setAllRule(allRule);
		
		templates = allRule.getTemplates();
		ruleFields = allRule.getRuleFields();	
		ruleVariables = allRule.getRuleVariables();
		
		initState = true;
		
		LOG.info("初始化适配配置完成");
		
		return initState;
	}
	
	@Override
	public void run() {
		try {
			while (threadState) {
				// Polls every 5 seconds; isStop is set to true only here, which is the state
				// stopRun waits for.
				while (!enable || !initState) {
					isStop = true;
					LOG.info("{} {}线程状态为停止！", taskName, Thread.currentThread().getName());
					Thread.sleep(5000);
				}
				isStop = false;
				count++;
				LOG.info("第{}次适配开始", count);
				// Returns when the adaptation queue is empty or when enable turns false, so the
				// flags are checked again before the next round.
				adapted();
				LOG.info("第{}次适配结束", count);
			}
		} catch (InterruptedException e) {

			LOG.error("线程休眠异常", e);
			LOG.error("异常文件:{}", fileLog);
		}

	}
	
	/**
	 * 2 主适配方法
	 */
	private void adapted() {
		
		// Drains the queue one file log at a time until it is empty or the worker is disabled.
		while (threadState && enable) {

			// 从适配队列中，获取要处理的文件数据
			fileLog = SyncAdaptedQueue.removeFrist(taskName);
			
			// Returning instead of looping lets run re-check enable and initState after each idle
			// pause.
			if (fileLog == null) {
				LOG.info("适配队列为空,线程休眠5秒");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			
			//文件日志中带有上次剩余内容时，使用该内容
			if(!isEmpty(fileLog.getLastText())){
				lastText = fileLog.getLastText();
			}
			
			// 期望适配的正文内容
			List<String> adaptedList = adaptedText();
			// 当前正文中适配出的所有表模板数据
			Map<String, List<Map<String, Object>>> allTemplateDatas = null;

			// 适配正文字段与变量
			allTemplateDatas = adaptedContents(adaptedList, ruleVariables, ruleFields, templates);

			fileLog.setDatas(allTemplateDatas);
			
			// The unmatched leftover (empty when none) is stored with the log, and the end position
			// stays where the reader stopped: a restart reads on from there and puts the stored
			// leftover in front once, so no text is read twice.
			fileLog.setLastText(lastText);
			// 把结果放到待上报队列
			sendDatas(fileLog);
		}		
	}
	
	
	/**
	 * 3 适配正文
	 * @return 正文集合
	 */
	private List<String> adaptedText() {

		String dealContent = "";
		// Only the first template's head and tail split bodies; the other templates take part only
		// through their feature patterns.
		Template temp = templates.get(0);
		String ruleHead = temp.getRuleHead();
		String ruleTail = temp.getRuleTail();
		// With head BEGIN and tail END this gives BEGIN[\s\S]*?END, which matches each block from
		// BEGIN to its nearest END.
		String ruleContent = ruleHead + PARSE_STR_ANYTHING + ruleTail;

		dealContent = lastText + fileLog.getFragment();
		List<String> adaptedList = new ArrayList<String>();
		try {
			// The return value becomes the next leftover; if the call throws, lastText is not
			// reassigned and the old leftover stays.
			lastText = RegularUtils.dealDataRtList(dealContent, ruleContent, adaptedList);
			FAILED_LOG.info("适配到正文{}条", adaptedList.size());
			Monitor.addAdaptedContentNum(taskName, adaptedList.size());
		} catch (Exception e) {
			FAILED_LOG.error("正则:{},异常数据:{}", new Object[] { ruleContent, dealContent, e });
		}
		
		return adaptedList;
	}
	
	
	/**
	 * 正文正则解析，变量解析放在一起
	 * 
	 * @param adaptedList
	 *            正文集合
	 * @param ruleVariables
	 *            变量规则集合
	 * @param ruleFields
	 *            字段规则集合
	 * @return 所有模板集合
	 */
	public static Map<String, List<Map<String, Object>>> adaptedContents(List<String> adaptedList, Map<String, List<RuleVariable>> ruleVariables, Map<String, List<RuleField>> ruleFields, List<Template> templates) {

		Map<String, List<Map<String, Object>>> datas = new HashMap<String, List<Map<String, Object>>>();

		// A body that fails any step is logged and skipped without stopping the other bodies.
		for (String content : adaptedList) {

			String tempName = null;
			try {
				tempName = regRuleFeatrue(content, templates);
			} catch (AdaptedException e) {
				FAILED_LOG.error("特征串判断正文模版失败", e);
				continue;
			}
			// 字段正则适配
			Map<String, Object> fieldMap = null, variableMap = null;
			try {
				fieldMap = adaptedField(content, ruleFields.get(tempName));
			} catch (AdaptedException e) {
				FAILED_LOG.error("字段正则适配失败", e);
				continue;
			}
			// 变量适配
			try {
				variableMap = adaptedVariable(ruleVariables.get(tempName), fieldMap);
			} catch (AdaptedException e) {
				FAILED_LOG.error("变量适配失败", e);
				FAILED_LOG.error("变量适配失败正文:\n" + content);
				continue;
			}
			// A body yielding no variables is dropped, so a template without variable rules adds
			// nothing to the result.
			if (variableMap.size() > 0)
				TextAdapted.putDatas(datas, variableMap, tempName);
		}
		return datas;
	}

	
	/**
	 * 4 封装成map
	 * @param datas
	 * @param map 
	 * @param tempName
	 */
	public static void putDatas(Map<String, List<Map<String, Object>>> datas, Map<String, Object> map, String tempName) {
		
		// Groups variable maps by template name, keeping the order in which bodies were found.
		if (datas.containsKey(tempName)) 
			datas.get(tempName).add(map);	
		else {
			List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
			value.add(map);
			datas.put(tempName, value);
		}
	}
	
	
	/**
	 * 5 正文模板校验
	 * 
	 * @param content
	 * @throws AdaptedException
	 */
	public static String regRuleFeatrue(String content, List<Template> templates) throws AdaptedException {

		// The list order sets priority: the first template whose feature pattern finds a match
		// wins.
		String tempName = null;
		String feature = "";
		for (Template temp : templates) {
			feature = temp.getRuleFeature();
			if (RegularUtils.findTrue(feature, content)) {
				tempName = temp.getTemplateName();
				break;
			}
		}
		if (tempName != null) {
			LOG.info("使用特征串匹配正文:{}，找到模板:{}", feature, tempName);
			return tempName;
		} else
			throw new AdaptedException("找不到模版，异常正文:\n" + content);
	}
	
	/**
	 * 6 变量适配
	 * @param ruleVariables 需要适配的变量规则列表
	 * @param ruleFieldMap 被适配的字段
	 * @return 
	 * @throws AdaptedException
	 */
	public static Map<String, Object> adaptedVariable(List<RuleVariable> ruleVariables, Map<String, Object> ruleFieldMap) throws AdaptedException {

		Map<String, Object> data = new HashMap<String, Object>();
		// Rules run in list order, each writing its variable into data.
		int ruleType = 1;
		String variableName = null;
		String className = null;

		if (ruleVariables == null)
			return data;

		for (RuleVariable rule : ruleVariables) {

			variableName = rule.getVariableName();

			ruleType = rule.getRuleType();

			Object value = null;

			switch (ruleType) {

			// Type 1 copies a field value; if the field is missing, a non-empty default is used,
			// and otherwise the whole body fails.
			case 1:
				value = ruleFieldMap.get(rule.getFieldName());
				if (value == null) {
					if (rule.getDefaultValue() != null && rule.getDefaultValue().length() > 0)
						value = rule.getDefaultValue();
					else
						throw new AdaptedException("关联适配字段失败,变量规则:\n" + rule + ",\n字段集合:" + ruleFieldMap);
				}
				break;
			// Type 2 looks up an enum by field value. A default of the form #{code}# has #{ and }#
			// stripped to name the field code: that field's value is used if present, else the
			// literal default.
			case 2:
				value = relEnum(rule.getEnumName(), rule.getFieldName(), ruleFieldMap);
				if (value == null) {

					if (rule.getDefaultValue() != null && rule.getDefaultValue().contains("#{")) {
						String fieldName = rule.getDefaultValue().replace("#{", "").replace("}#", "");
						if (ruleFieldMap.containsKey(fieldName))
							value = ruleFieldMap.get(fieldName);
						else
							value = rule.getDefaultValue();
					} else if (rule.getDefaultValue() != null && rule.getDefaultValue().length() > 0)
						value = rule.getDefaultValue();
					else
						throw new AdaptedException("关联枚举值失败,变量规则:\n" + rule + ",\n字段集合:" + ruleFieldMap);
				}
				break;
			// Type 3 hands the variables built so far to the class, so only rules placed earlier
			// in the list are visible to it.
			case 3:
				// 调用指定类方法
				className = rule.getClassName();
				try {
					value = relClass(className, ruleFieldMap, rule.getFieldName(), rule.getClassParam(), data);
				} catch (Exception e) {
					if (value == null) {

						if (rule.getDefaultValue() != null && rule.getDefaultValue().contains("#{")) {
							String fieldName = rule.getDefaultValue().replace("#{", "").replace("}#", "");
							if (ruleFieldMap.containsKey(fieldName))
								value = ruleFieldMap.get(fieldName);
							else
								value = rule.getDefaultValue();
						} else if (rule.getDefaultValue() != null && rule.getDefaultValue().length() > 0)
							value = rule.getDefaultValue();
						else
							throw new AdaptedException("关联方法失败，变量规则:\n" + rule + ",\n字段集合:" + ruleFieldMap, e);
					}
				}

				// A class that returns null falls back through the same default rules as a thrown
				// error.
				if (value == null) {

					if (rule.getDefaultValue() != null && rule.getDefaultValue().contains("#{")) {
						String fieldName = rule.getDefaultValue().replace("#{", "").replace("}#", "");
						if (ruleFieldMap.containsKey(fieldName))
							value = ruleFieldMap.get(fieldName);
						else
							value = rule.getDefaultValue();
					} else if (rule.getDefaultValue() != null && rule.getDefaultValue().length() > 0)
						value = rule.getDefaultValue();
					else
						throw new AdaptedException("关联方法失败，变量规则:\n" + rule + ",\n字段集合:" + ruleFieldMap);
				}
				break;
			// Type 4 and any unknown type take the default as a constant, which may be null.
			case 4:
				value = rule.getDefaultValue();
				break;
			default:
				value = rule.getDefaultValue();
				break;
			}

			// A later rule with the same variable name overwrites the earlier value.
			data.put(variableName, value);
		}
		LOG.debug("适配变量结果:{}", data);
		return data;
	}
	
	/**
	 * 7 变量处理 关联类方法
	 * @param classPath
	 * @param fieldMap
	 * @param fieldName
	 * @param classParam
	 * @param variableMap
	 * @return
	 * @throws Exception
	 */
	private static Object relClass(String classPath, Map<String, Object> fieldMap, String fieldName, String classParam, Map<String, Object> variableMap) throws Exception {

		Object value = null;

		IRuleVariable rule = null;
		try {

			// A new instance is created for every variable and every body.
			rule = ((IRuleVariable) ObjectUtils.instanceClass(classPath));

			value = rule.handle(fieldMap, fieldName, classParam, variableMap);

		} catch (Exception e) {
			throw new Exception("方法处理变量异常", e);
		}

		return value;
	}
	
	/**
	 * 8 字段处理
	 * @param content 正文
	 * @param ruleFields 字段规则集合
	 * @return
	 * @throws AdaptedException
	 */
	public static Map<String, Object> adaptedField(String content, List<RuleField> ruleFields) throws AdaptedException {

		Map<String, Object> map = new HashMap<String, Object>();
		if (ruleFields == null)
			return map;

		for (RuleField rule : ruleFields) {

			String result = "", fieldName = rule.getFieldName(), ruleField = rule.getRuleField();
			int type = rule.getRuleType();
			// Type 1 takes capture group 1 of the pattern; any other type builds the value with
			// the concat rule. An error in any field aborts the whole body.
			if (type == 1)
				try {
					result = RegularUtils.getColGroupOne(content, ruleField, 1);
				} catch (Exception e) {
					throw new AdaptedException("正则适配异常，正则:" + ruleField + ",\n异常正文:" + content, e);
				}
			else
				try {
					result = RegularUtils.concatReg(content, ruleField, rule.getConcatRule());
				} catch (Exception e) {
					throw new AdaptedException("正则拼接异常，正则:" + ruleField + ",拼接规则:" + rule.getConcatRule() + ",\n异常正文:" + content, e);
				}
			LOG.debug("{}字段适配结果:{}", fieldName, result);
			map.put(fieldName, result);
		}
		return map;
	}
	
	
	/**
	 * 9
	 * @param sendFileLog
	 */
	private void sendDatas(FileLog sendFileLog) {
		int size = 0;
		// Blocks this worker, checking every 5 seconds, while the task's report queue is longer
		// than Config.maxReportQueueSize; this keeps a slow reporter from letting results pile up.
		while ((size = SyncReportQueue.size(taskName)) > Config.maxReportQueueSize) {
			LOG.info("上报队列长度{}大于配置{},线程休眠5秒", size, Config.maxReportQueueSize);
			try {
				Thread.currentThread().sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		SyncReportQueue.add(sendFileLog.getTaskName(), sendFileLog);
		Object[] objs = { sendFileLog.getFileName(), sendFileLog.getStartLine(), sendFileLog.getEndLine(), sendFileLog.getStartPointer(), sendFileLog.getEndPointer() };
		LOG.info("放入上报队列的文件{},第{}行,到{}行,开始偏移量{},结束偏移量{}", objs);

		LOG.debug("放入到上报队列的数据:\n{}", sendFileLog.getDatas());
	}
	
	/**
	 * 10 枚举值关联
	 * @param enumName 枚举名
	 * @param fieldName 枚举字段
	 * @param map 变量字段集合
	 * @return
	 */
	private static Object relEnum(String enumName, String fieldName, Map<String, Object> map) {
		String enumKey = "";
		Object obj = null;
		// If the map has no such field, the field name itself becomes the enum key; a non-String
		// field value fails the cast.
		Object field = map.get(fieldName);
		if (field == null)
			enumKey = fieldName;
		else
			enumKey = (String) field;

		if (enumKey != null)
			obj = ConfDao.getEnumValue(enumName, enumKey);

		return obj;
	}
	
	
	/**
	 * 计算行数
	 * @param text
	 * @return
	 */
	private static int getTextLine(String text) {
		if (text.length() == 0)
			return 0;
		// Counts CRLF-separated segments: "a\r\nb" gives 2; split drops trailing empty segments,
		// so "a\r\n" gives 1.
		String[] data = text.split("\r\n");
		return data.length;
	}
	
	
	private static boolean isEmpty(CharSequence text) {

		return (text == null || text.length() == 0);
	}
	
	public void startRun() {
		// Only sets the flag; run's wait loop notices it within 5 seconds.
		enable = true;
	}
	
	/**
	 * Blocks the caller, polling every 500 ms, until the run loop sets isStop.
	 */
	public void stopRun() {
		enable = false;		
		// isStop starts out true, so before run has begun this returns at once; otherwise it
		// returns only after the current file log has been sent and run has reached its wait loop.
		while (!isStop) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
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
	
	public synchronized void kill() {
		// Both loops check this only between file logs; it does not interrupt a sleep or the work
		// on a file log already under way.
		this.threadState = false;
	}
}
