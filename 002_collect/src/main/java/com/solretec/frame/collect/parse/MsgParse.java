/*
 * Turns one collected message bean into an SQL INSERT statement driven by the conversion
 * configuration, and counts each outcome in the Statistic singleton. parseMsg converts the bean to
 * text and picks the message type from the first enabled event entry whose logo regex matches. It
 * then looks up that type's table rule and builds one value per column through getColValue. A
 * column takes a fixed value, one of the #autoIncrease#, #date# or #datetime# functions, or the
 * first child regex rule that getRegValue matches, and is then escaped and quoted for SQL.
 */
package com.solretec.frame.collect.parse;

import com.solretec.frame.collect.config.sup.BaseConfig;
import com.solretec.frame.collect.config.sup.ConvertConfig;
import com.solretec.frame.collect.convertor.BaseConvertor;
import com.solretec.frame.collect.convertor.IConvertor;
import com.solretec.frame.collect.db.DBManager;
import com.solretec.frame.collect.monitor.Statistic;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgParse {
	/** 日志对象 */
	private static Logger logger = LoggerFactory.getLogger("CollectFrame");
	
	
	//##########################################################################
	//
	// Static Variable Define
	//
	//##########################################################################	
	
	/** 空类型报文：数字返回值 */
	public static final int NULL_MESSAGE         = 0;  
	/** 未知类型报文：数字返回值  */
	public static final int UNKNOW_TYPE_MESSAGE  = 1;  
	/** 未知规则报文：数字返回值  */
	public static final int UNKNOW_RULE_MESSAGE  = 2;
	/** 心跳报文：数字返回值  */
	public static final int HEARTBEAT_MESSAGE    = 3;
	/** 正常报文：数字返回值  */
	public static final int NORMAL_MESSAGE       = 4;
	
	
	// **************
	// 转换
	// **************
	
	/** 基础转换工具 */
	private BaseConvertor baseConvertor;
	
	// **********
	// Constructor
	// **********
	public MsgParse() {
		baseConvertor = new BaseConvertor();
	}
	/** 构造函数
	 * @param convertor 传入的转换工具
	 */
	public MsgParse(IConvertor convertor) {
		baseConvertor = new BaseConvertor(convertor);
	}
	
	/** 构造函数
	 * @param convertorClassPath  传入的转换工具，以字符串形式指定
	 */
	public MsgParse(String convertorClassPath) {
		baseConvertor = new BaseConvertor(convertorClassPath);
	}
	
	
	//##########################################################################
	//
	// Common Method Define
	//
	//##########################################################################
	/**
	 * 1.遍历当前的报文，判断当前报文的类型，
	 * 2.取出该报文对应的转换规则，
	 * 3.取出每一个字段的转换规则，
	 * 4.若能够转换成功（仅需有一个正则转换成功即可），则将转换的所有字段及其数据保存为 “INSERT INTO 当前报文对应的表名(字段列表) VALUES(值列表)” ，
	 * 5.并作为本批次的候选语句之一。
	 *
	 *
	 * @param msgBean  报文实例
	 * @return 转换的处理状态，空报文：NULL_MESSAGE； 未知类型的报文：UNKNOW_TYPE_MESSAGE； 未知规则的报文：UNKNOW_RULE_MESSAGE；心跳报文：HEARTBEAT_MESSAGE；转换成功：NORMAL_MESSAGE
	 */
	public int parseMsg(Object msgBean) {
		int rtnMsgType = NORMAL_MESSAGE;
		
		// Every call is counted as collected before any check, and the monitor's first check
		// compares that count with the converted count.
		Statistic.getInstn().add(Statistic.COLLECT_MSG_IDX);
		if (msgBean == null) {
			// 当前采集到的报文为空，不作后续的转换
			logger.warn("当前采集到的事件报文为空报文，不作后续处理");
			Statistic.getInstn().add(Statistic.NULL_MSG_IDX);
			// Null messages are also counted as converted, so that collected = converted and
			// converted = null + unknown type + unknown rule + normal still hold.
			Statistic.getInstn().add(Statistic.CONVERT_MSG_IDX);
			return NULL_MESSAGE;
		} else {
			// 将已有的 Bean 对象转换为 String 类型数据
			String msg = baseConvertor.beanToString(msgBean);
			if (msg == null || "".equals(msg)) {
				// 转换得到的事件报文为空，不作后续的转换
				logger.warn("转换得到的事件报文为空报文，不作后续处理");
				Statistic.getInstn().add(Statistic.NULL_MSG_IDX);
				Statistic.getInstn().add(Statistic.CONVERT_MSG_IDX);
				return NULL_MESSAGE;
			}
			Statistic.getInstn().add(Statistic.CONVERT_MSG_IDX);
			logger.debug("原始报文:[" + msg + "]");
			
			// ###################################################################
			// 1.第一步，遍历当前的报文，判断当前报文的类型，
			// ###################################################################
			
			String curMsgType = "";	// 当前的报文类型
			Pattern ptn = null;
			Matcher mth = null;
			
			// List order matters. The first enabled entry whose logo pattern is found anywhere in
			// the text decides the type, and entries whose enable attribute is not exactly "true"
			// are skipped.
			for (Element eventMsg : ConvertConfig.getInstn().getEventMsgList()) {
				if (!"true".equals(eventMsg.attributeValue("enable"))) {
					continue;
				}
				
				ptn = Pattern.compile(eventMsg.attributeValue("logo"));
				mth = ptn.matcher(msg);
				if (mth.find()) {
					curMsgType = eventMsg.attributeValue("msgType");
					break;
				}
			}
			
			if ("".equals(curMsgType)) {
				logger.warn("无法获取当前事件报文的类型，不作后续处理");
				Statistic.getInstn().add(Statistic.UNTYPE_MSG_IDX);
				return UNKNOW_TYPE_MESSAGE;
			} else if ("heartbeat".equals(curMsgType)) {
				// 心跳报文的处理
				Statistic.getInstn().add(Statistic.HB_MSG_IDX);
				// A heartbeat is counted but does not return early. It still goes through rule
				// lookup and can be stored like any other type, and it ends as UNKNOW_RULE_MESSAGE
				// when it has no rule.
				rtnMsgType = HEARTBEAT_MESSAGE;
			}
			
			logger.info("当前报文的类型为 [" + curMsgType + "]，开始解析报文");
			
			// ###################################################################
			// 2.取出该报文对应的转换规则，
			// ###################################################################
			Element tableEle = ConvertConfig.getInstn().getRuleTableMap().get(curMsgType);
			
			if (tableEle != null) {
				// ###############################################################
				// 3.取出每一个字段的转换规则，若能够转换成功（仅需有一个转换规则成功即可），则将之保存到对应表名下的字段列表和值列表中
				// ###############################################################
				List<Element> colEleList = tableEle.elements();
				int colEleListSize = 0;
				// A table rule with no column children is treated the same as a missing rule.
				if ((null != colEleList) && (colEleListSize = colEleList.size()) > 0) {
					// Counted as normal before the columns are built, while PARSE_MSG_IDX is
					// counted only after every column is built, so an exception from getColValue
					// leaves the two counts unequal.
					Statistic.getInstn().add(Statistic.NORMAL_MSG_IDX);
					
					String tableName = tableEle.attributeValue("name");  // 获取当前转换规则的表名
					StringBuffer colNames = new StringBuffer();               // 全局保存当前报文的字段名
					StringBuffer colValue = new StringBuffer();               // 全局保存当前报文的字段值
					
					Element tmpCol = null;
					for (int i = 0; i < colEleListSize; i++) {
						tmpCol = colEleList.get(i);
						colNames.append("`").append(tmpCol.attributeValue("name")).append("`");  // 增加列名
						// 从报文中取出对应的列的列值
						colValue.append(getColValue(msg, tableName, tmpCol));
						
						// Separators go only between items, so columns a and b give "`a`, `b`" and
						// a value list such as "'x', 5".
						if (i < (colEleListSize - 1)) {
							colNames.append(", ");
							colValue.append(", ");
						}
					} // for-each COLUMN
					Statistic.getInstn().add(Statistic.PARSE_MSG_IDX);
					logger.info("报文解析成功，执行入库操作.");
					// ###########################################################
					// 5.并作为本批次的候选语句之一。
					// ###########################################################
					String insertSQL = "INSERT INTO `" + tableName + "` (" + colNames.toString() + ") VALUES(" + colValue.toString() + ")";
					// A batch size of 1 or less writes each statement at once; a larger size
					// queues it in the database manager's batch list.
					if (BaseConfig.getInstn().getBatchNum() <= 1) {
						// 单条插入
						DBManager.getInstn().insert(insertSQL);
					} else {
						// 缓存批量插入记录
						DBManager.getInstn().addToBatchList(insertSQL);
					}
				} else {
					logger.warn("没有配置 [" + curMsgType + "] 类型报文的转换规则.");
					Statistic.getInstn().add(Statistic.UNRULE_MSG_IDX);
					rtnMsgType = UNKNOW_RULE_MESSAGE;
				}
			} else {
				logger.warn("没有配置 [" + curMsgType + "] 类型报文的转换规则.");
				Statistic.getInstn().add(Statistic.UNRULE_MSG_IDX);
				rtnMsgType = UNKNOW_RULE_MESSAGE;
			}
			return rtnMsgType;
		}
	}
	
	
	/**
	 * 获取字段的列值
	 * 
	 * @param msg        数据源，待转换，无须转义特殊字符
	 * @param tableName  当前列所属的表名
	 * @param column     待转换的字段的转换规则
	 * @return 该字段对应的值
	 */
	private String getColValue(String msg, String tableName, Element column) {
		// A non-empty fixValue takes priority over any child regex rules.
		String colValue = column.attributeValue("fixValue");
		if (colValue == null || "".equals(colValue)) {
			List<Element> valueEleList = column.elements();
			
			Iterator<Element> valueEleIterator = valueEleList.iterator();
			// Child rules are tried in order, and the first one whose pattern matches wins; if
			// none match, colValue stays null and becomes an empty string below.
			while (valueEleIterator.hasNext()) {
				Element valueEle = valueEleIterator.next();
				
				// 调用正则匹配
				colValue = getRegValue(msg, valueEle);
				if (colValue != null) {
					break;
				}
			}  // end while
		} else if ("#autoIncrease#".equals(colValue)) {
			// 如果当前列的固定值为#autoIncrease#，则该字段通过自增列函数获取字段值
			colValue = FunctionParse.parseAutoIncrease(tableName, column.attributeValue("name"));
		} else if ("#date#".equals(colValue)) {
			// 当前列的固定值为 #date#，则通过当前系统时间获取日期
			colValue = FunctionParse.parseDate(new Date());
		} else if ("#datetime#".equals(colValue)) {
			// 当前列的固定值为 #datetime#，则通过当前系统时间获取日期和时间
			colValue = FunctionParse.parseDateTime(new Date());
		}
		
		// 非空的，进行转义
		if (colValue != null) {
			// Backslashes and single quotes are doubled so the value can sit inside a quoted SQL
			// literal; O'Neil becomes O''Neil.
			colValue = colValue.replace("\\", "\\\\").replace("'", "''");      // 转义报文中的反斜杠和单引号
		} else {
			colValue = "";
		}
		
		// A column without isNum="true" is always quoted. For a numeric column, an empty value
		// becomes NULL, a literal such as -12.5 or 3e4 stays bare, and other text such as abc is
		// quoted as 'abc'.
		if (false ==  "true".equals(column.attributeValue("isNum"))) {
			// 非数字类型的字段，增加单引号
			colValue = "'" + colValue + "'";
		} else if (colValue == null || "".equals(colValue)) {
			// 若属于数字类型且无有效的字段值，则保存为空值
			colValue = "NULL";
		} else if (!colValue.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
			// 数字类型的字段值不是数值字面量时，按字符串值增加单引号
			colValue = "'" + colValue + "'";
		}
		return colValue;
	}
	
	/**
	 * 使用当前字段配置的正则表达式值去匹配
	 * @param msg    待匹配的报文，无须转义特殊字符
	 * @param value  待转换的字段值的转换规则
	 * @return 转换得到的字段值，即正则替换后的字段值，转化失败返回值为 NULL
	 */
	private String getRegValue(String msg, Element value) {
		StringBuffer rtnVal = new StringBuffer();	  // 保存所有的字段值, 循环时使用
		
		String regRule = value.attributeValue("pattern");   // 获取当前正则规则
		Pattern ptn = Pattern.compile(regRule);
		// 取出当前正则转换规则表达式与原始报文相匹配，若匹配成功，则取对应组的返回值配置解析正则模板，若匹配失败，则匹配下一模板
		Matcher mth = ptn.matcher(msg);
		
		// With loop="true", the results of all matches are joined with no separator: pattern (\d+)
		// with return #1# on a1b22 gives 122, while without loop only 1 is kept.
		boolean loop = false;   // 当前的匹配是否循环进行
		if ("true".equals(value.attributeValue("loop"))) {
			loop = true;
		}
		boolean regFlag = false;
		String tmpVal = "";
		while (mth.find()) {
			regFlag = true;
			// 2.根据已有的匹配值定义统一字段模板
			tmpVal = value.attributeValue("return");
			// 3.根据匹配组定义的字段模板，得到匹配的字段值
			tmpVal = FunctionParse.parseGroup(mth, tmpVal);
			// Arithmetic runs after group substitution, in the fixed order multiply, divide,
			// modulo, add, subtract, so captured digits can feed a token: with group 1 equal to 5,
			// the template ##1#mul100# becomes #5mul100# and then 500.
			tmpVal = FunctionParse.parseMultiplication(tmpVal);
			tmpVal = FunctionParse.parseDivision(tmpVal);
			tmpVal = FunctionParse.parseModulo(tmpVal);
			tmpVal = FunctionParse.parseAddition(tmpVal);
			tmpVal = FunctionParse.parseSubtraction(tmpVal);
			rtnVal.append(tmpVal);
			
			// 非循环取值的，只匹配一次则继续下一个字段段
			if (!loop) {
				break;
			}
		}
		// Null is returned only when nothing matched, so getColValue tries the next rule; a match
		// whose template yields empty text returns "" and stops the search.
		if (!regFlag) {
			// 当前正则表达式不匹配，则直接返回空
			return null;
		}
		
		return rtnVal.toString();
	}
}
