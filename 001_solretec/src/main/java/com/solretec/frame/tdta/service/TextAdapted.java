/*
 * Runs a worker thread that turns text chunks from the adapter queue into rows of named values and
 * passes them to the report queue. Each chunk is placed after the unmatched text left over from
 * the previous one. The combined text is cut into messages by a head-to-tail regex from the
 * template. Per-field regexes then read each message's fields, and its variables are built from
 * those fields, from enum lookups or from default values. The rule lists and the carried remainder
 * are used by run, adapted and sendDatas on this thread, while startRun and stopRun flip volatile
 * flags from other threads; init must finish before any round runs.
 */
package com.solretec.frame.tdta.service;

import com.solretec.frame.tdta.Conf;
import com.solretec.frame.tdta.RegularUtils;
import com.solretec.frame.tdta.dao.ConfDao;
import com.solretec.frame.tdta.entity.AllRule;
import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.entity.RuleField;
import com.solretec.frame.tdta.entity.RuleVariable;
import com.solretec.frame.tdta.entity.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 适配服务类
 */
public class TextAdapted extends Thread {
	private static final Logger LOG = LoggerFactory.getLogger(TextAdapted.class);

	private Template template = null;
	private List<RuleField> ruleFields = null;
	private List<RuleVariable> ruleVariables = null;
	/**
	 * Set true only at the end of init; run stays idle while it is false.
	 */
	private boolean initState = false;
	private String adapterName = null;
	private AllRule allRule = null;
	/**
	 * Rounds counted by run, including rounds that found the queue empty.
	 */
	private int count = 0;
	/**
	 * Chunk currently being worked on; it is also logged when run ends on an interruption.
	 */
	private FileLog fileLog = null;
	/**
	 * Text after the last complete message of the previous chunk, put in front of the next chunk;
	 * it starts empty.
	 */
	private String lastText = "";

	/**
	 * Cleared by stopRun to end the inner loop of adapted and make run idle; set again by
	 * startRun.
	 */
	private volatile boolean enable = true;
	/**
	 * Starts true, so stopRun returns at once on a thread that never ran a round; run sets it true
	 * each time it idles.
	 */
	private volatile boolean isStop = true; // 线程是否停止

	/**
	 * A lazy run of any character, newlines included, so head + this + tail matches the shortest
	 * span from a head to the next tail: head <A> and tail </A> match "<A>1</A>" first in
	 * "<A>1</A><A>2</A>", not the whole string.
	 */
	public static final String PARSE_STR_ANYTHING = "[\\s\\S]*?";

	public TextAdapted() {
	}

	public TextAdapted(String adapterName, AllRule allRule) {
		init(adapterName, allRule);
	}

	/**
	 * Takes the template and both rule lists out of allRule; a null allRule throws before
	 * initState turns true.
	 */
	public boolean init(String adapterName, AllRule allRule) {
		initState = false;
		LOG.info("初始化适配配置");

		this.adapterName = adapterName;
		this.setAllRule(allRule);
		template = allRule.getTemplate();
		ruleFields = allRule.getRuleFields();
		ruleVariables = allRule.getRuleVariables();
		initState = true;
		LOG.info("初始化适配配置完成");
		LOG.debug("报文头尾正则配置:{}", template);
		return initState;
	}

	/**
	 * Loops until interrupted: it idles in 5-second steps, or runs one adapted round, which
	 * returns when the queue runs dry or enable is cleared. Only an interruption of the idle sleep
	 * here ends the thread, because the sleeps in adapted and sendDatas catch their own.
	 */
	public void run() {
		try {
			while (true) {
				// The thread idles while it is uninitialised or paused by stopRun.
				if (!enable || !initState) {
					isStop = true;
					LOG.info("{} {}线程状态为停止！", adapterName, Thread.currentThread().getName());
					Thread.sleep(5 * 1000);
					continue;
				}

				// Cleared before the round, so stopRun keeps waiting until adapted has finished
				// its current chunk and run is back in the idle branch.
				isStop = false;

				count++;

				LOG.info("第{}次适配开始", count);
				adapted();

				LOG.info("第{}次适配结束", count);
			}
		} catch (InterruptedException e) {
			LOG.error("线程休眠异常", e);
			LOG.error("异常文件:{}", fileLog);
		}
	}

	/*
	 * 适配服务
	 */
	public void adapted() {
		String ruleHead = template.getRuleHead();
		String ruleTail = template.getRuleTail();
		String ruleContent = ruleHead + PARSE_STR_ANYTHING + ruleTail;
		String dealContent = "";
		List<String> adaptedList = null;

		while (enable) {
			fileLog = SyncAdaptedQueue.removeFrist(adapterName); // 从适配队列取出一个
			if (fileLog == null) {
				LOG.info("适配队列为空,线程休眠5秒");
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Returns when the queue is empty, after the 5 s sleep (the loop also ends once stopRun
				// clears enable); run then starts the next round.
				return;
			}

			// A remainder restored from the database comes on the first chunk after a restart only;
			// later chunks use the one carried in this thread.
			if (!isEmpty(fileLog.getLastText())) {
				lastText = fileLog.getLastText();
			}
			// A remainder "<A>1" with the fragment "</A><A>2" gives "<A>1</A><A>2", so a message
			// split across two chunks is still matched whole.
			dealContent = lastText + fileLog.getFragment();

			try {
				adaptedList = new ArrayList<String>();
				// dealDataRtList fills adaptedList with the messages it finds and returns the
				// leftover text, which is kept for the next chunk.
				lastText = RegularUtils.dealDataRtList(dealContent, ruleContent, adaptedList);
				List<Map<String, Object>> datas = adaptedContents(adaptedList, ruleVariables, ruleFields);
				fileLog.setDatas(datas);
				// The remainder (empty when none) is stored with the log, and the end line and pointer
				// stay where the reader stopped: a restart reads on from there and puts the stored
				// remainder in front once.
				fileLog.setLastText(lastText);
				sendDatas(fileLog);
			} catch (Exception e) {
				LOG.error("正则表达式解析异常", e);
				LOG.error("正则:{},异常数据:{}", ruleContent, dealContent);
			}
		}

	}

	/*
	 * 放入上报队列
	 */
	public void sendDatas(FileLog sendFileLog) {
		int size = 0;
		while (true) {
			size = SyncReportQueue.size(adapterName);
			// Back-pressure: the test is size <= max, so with a limit of 100 a queue holding 100
			// still accepts one more and reaches 101.
			if (size <= Conf.maxReportQueueSize) {
				break;
			}
			LOG.info("上报队列长度{}大于配置{},线程休眠5秒", size, Conf.maxReportQueueSize);
			try {
				Thread.currentThread().sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		SyncReportQueue.add(sendFileLog.getAdapterName(), sendFileLog);
		Object[] objs = { sendFileLog.getFileName(), sendFileLog.getStartLine(), sendFileLog.getEndLine(),
				sendFileLog.getStartPointer(), sendFileLog.getEndPointer() };
		LOG.info("放入上报队列的文件{},第{}行,到{}行,开始偏移量{},结束偏移量{}", objs);
		LOG.debug("放入到上报队列的数据:\n{}", sendFileLog.getDatas());

	}

	/*
	 * 适配正则表达式捕获后的内容
	 */
	private List<Map<String, Object>> adaptedContents(List<String> adaptedList, List<RuleVariable> ruleVariables,
			List<RuleField> ruleFields) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

		// One row per message, in the order the messages were found; an empty list gives no rows.
		for (String content : adaptedList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = adaptedVariable(content, ruleVariables, ruleFields);
			datas.add(map);
		}

		return datas;
	}

	/*
	 * 适配一条数据的映射规则
	 * @content：报文
	 */
	public Map<String, Object> adaptedVariable(String content, List<RuleVariable> ruleVariables,
			List<RuleField> ruleFields) {
		Map<String, Object> data = new HashMap<String, Object>();
		Map<String, Object> map = null;
		int ruleType = 1;
		String variableName = null;

		//正文字段适配
		map = adaptedField(content, ruleFields);

		//变量适配
		for (RuleVariable rule : ruleVariables) {
			variableName = rule.getVariableName();
			ruleType = rule.getRuleType();
			Object value = null;
			// Type 1 copies a field value, type 2 maps a field value through an enum table, type 3
			// leaves the value null, and any other type uses the rule's default value.
			switch (ruleType) {
			case 1:
				value = relField(map, rule.getFieldName());
				break;
			case 2:
				value = relEnum(rule.getEnumName(), rule.getFieldName(), map);
				break;
			case 3:
				break;
			default:
				value = rule.getDefaultValue();
				break;
			}

			// Every variable is put even when its value is null; a later rule with the same name
			// overwrites an earlier one.
			data.put(variableName, value);
		}

		LOG.debug("正文适配变量:{}", data);
		return data;
	}

	/*
	 * 获取一段文本的行数
	 */
	public static int getTextLine(String text) {
		// Counts the pieces split on CRLF: "a\r\nb" gives 2, a trailing "\r\n" adds nothing
		// because split drops trailing empty strings, and text broken only by "\n" counts as 1.
		if (text.length() == 0) {
			return 0;
		}
		String[] data = text.split("\r\n");

		return data.length;
	}

	/*
	 * 映射关系
	 */
	public Object relEnum(String enumName, String fieldName, Map<String, Object> map) {
		String enumKey = "";
		Object field = relField(map, fieldName);
		// When the field is absent or null, the field name itself becomes the enum key, so name
		// "M" with no field "M" looks up key "M"; the result is null without a lookup only when
		// fieldName is also null.
		if (field == null) {
			enumKey = fieldName;
		} else {
			enumKey = field.toString();
		}
		Object obj = null;
		if (enumKey != null) {
			obj = ConfDao.getEnumValue(enumName, enumKey);
		}
		return obj;
	}

	/*
	 * 获取map中字段的值，不存在时返回null
	 */
	public Object relField(Map<String, Object> map, String fieldName) {
		Object obj = null;
		// An absent key and a key mapped to null both give null.
		if (map.containsKey(fieldName)) {
			obj = map.get(fieldName);
		}

		return obj;
	}

	/*
	 * 判段字符串是否为空
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/*
	 * 适配字段正则表达式。捕获组为报文关键信息
	 * @param content: 一个报文
	 * @param ruleFields: 字段规则
	 * @return: map，key为fieldName,value为报文正文的关键信息${fieldName}
	 */
	public Map<String, Object> adaptedField(String content, List<RuleField> ruleFields) {
		Map<String, Object> map = new HashMap<String, Object>();
		String result = "";
		String fieldName;
		String ruleField;
		for (RuleField rule : ruleFields) {
			fieldName = rule.getFieldName();
			ruleField = rule.getRuleField();
			try {
				// Group 1 of the field regex becomes the value, and a failing regex stores an
				// empty string, so every rule leaves its field name in the map.
				result = RegularUtils.getColGroupOne(content, ruleField, 1);
				LOG.debug("{}字段适配结果{}", fieldName, result);
			} catch (Exception e) {
				LOG.error("字段适配异常", e);
				LOG.error("正则:{},内容:\n{}", ruleField, content);
				result = "";
			}

			map.put(fieldName, result);
		}

		return map;
	}

	/*
	 * 开始运行
	 */
	public void startRun() {
		// run picks this up within its 5-second idle sleep.
		enable = true;
	}

	/*
	 * 停止运行
	 */
	public void stopRun() {
		// Blocks the caller, polling every 500 ms, until run reaches its idle branch; that
		// includes waiting out the current chunk, even a wait in sendDatas on a full report queue.
		enable = false;
		while (isStop != true) {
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

}
