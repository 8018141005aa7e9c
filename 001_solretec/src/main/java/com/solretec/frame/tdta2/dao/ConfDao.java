/*
 * Reads the TDTA configuration tables through JDBC and keeps the T_TDTA_FILE_LOG progress records
 * up to date. Those tables hold tasks, templates, rule variables and fields, report scenes,
 * adapter relations, enum pairs and data sources. Most public operations come in two overloads:
 * one takes a Connection and runs the SQL, and the other gets a connection from getConn,
 * delegates, then closes it. getConn returns the connection given to setConn while it is open, and
 * otherwise opens a new one from Config.ds. closeConn, which only getEnumValue and
 * sqlQueryOnlyField use, leaves that shared connection open, while the other single-argument
 * overloads close with DB.close. Enum values go through the static maps cache, and data source
 * rows are post-processed to resolve driver names and decrypt credentials; query failures are
 * logged and become null or 0, except in sqlQueryOnlyField, which throws.
 */
package com.solretec.frame.tdta2.dao;

import com.solretec.frame.tdta2.Config;
import com.solretec.frame.tdta2.entity.FileLog;
import com.solretec.frame.tdta2.entity.RelAdapter;
import com.solretec.frame.tdta2.entity.Report;
import com.solretec.frame.tdta2.entity.RuleField;
import com.solretec.frame.tdta2.entity.RuleVariable;
import com.solretec.frame.tdta2.entity.Task;
import com.solretec.frame.tdta2.entity.Template;
import com.solretec.pub.conf2.CattXMLSpaceBox;
import com.solretec.pub.connector.bean.DataSourceBean;
import com.solretec.pub.connector.bean.EnumBean;
import com.solretec.pub.db.DB;
import com.solretec.pub.db.DBReUtils;
import com.solretec.pub.db.DBUtils;
import com.solretec.util.crypto.CryptoUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 配置访问类，保存了对配置定义表的SQL语句，并提供方法来获取配置对象
 */
public class ConfDao {

	private static final Logger LOG = LoggerFactory.getLogger (ConfDao.class);
	
	// 根据枚举名来存放枚举缓存，键为枚举名，值为该枚举名下的枚举键值对
	public static Map<String, Map<String, String>> maps =  new HashMap<String, Map<String, String>>();	
	
	// 进程内适配时调用方提供的连接（TdtaAdapted）
	private static Connection conn = null;

	/**
	 * Stores a caller-owned connection that getConn returns while it stays open; setting null
	 * makes getConn open connections from Config.ds again.
	 */
	public static void setConn (Connection conn) {
		ConfDao.conn = conn;
	}

	/**
	 * Every field is static, so instances carry no state of their own.
	 */
	public ConfDao () {
		
	}
	
	/**
	 * @description 获得一个连接，如果数据源不存在则程序退出。
	 * @return
	 */
	public static Connection getConn () {
		Connection conn = null;
		// A SQLException from isClosed is logged and treated as an unusable shared connection, so
		// control falls through to opening a new one.
		try {
			// 调用方通过setConn提供的连接优先
			if (ConfDao.conn != null && !ConfDao.conn.isClosed()) {
				return ConfDao.conn;
			}
		} catch (SQLException e) {
			LOG.error ("检查连接异常", e);
		}
		
		// Retry limits for opening come from Config.reConnCount, reConnTime and reExecuteCount.
		DBReUtils db = new DBReUtils(Config.reConnCount, Config.reConnTime, Config.reExecuteCount);
		// 使用配置中的数据源
		DataSourceBean ds = Config.ds;
		if (ds == null) {
			LOG.error ("数据源ID：{}不存在，配置异常，程序退出", "TDTA");
			// Without a configured data source the whole JVM stops with status 1 rather than
			// returning null.
			System.exit(1);
		}
		try {
			conn = db.getConnection(ds);
		} catch (SQLException e) {
			LOG.error ("获取连接异常", e);
		} catch (ClassNotFoundException e) {
			LOG.error ("获取连接异常", e);
		}
		
		// Null here means opening failed; both exception kinds above have only been logged, so
		// callers pass null on to the query methods.
		return conn;
	}
	
	/**
	 * @description 关闭连接
	 */
	public static void closeConn (Connection conn) {
		// 调用方通过setConn提供的连接由调用方关闭
		if (conn != ConfDao.conn) {
			// The comparison is by reference, so only the exact object given to setConn is
			// skipped.
			DB.close(conn);
		}
	}
	
	/**
	 * Closes with DB.close rather than closeConn, so the connection from getConn is closed
	 * whichever source it came from.
	 */
	public static Task getTask (String taskName) {
		Connection conn = getConn();
		Task task = getTask(conn, taskName);
		DB.close(conn);
		return task;
	}
	
	/**
	 * @description 获取任务配置对象，如果对象不存在则返回null
	 * @param taskName 任务名称
	 * @return
	 */
	public static Task getTask(Connection conn, String taskName) {
		// Stays null both when no T_TDTA_TASK row has the name and when the query throws, so
		// callers cannot tell the two apart.
		Task tmps = null;
		// Each quoted alias names the Task property that BeanHandler fills from that column;
		// renaming a property needs the alias changed too.
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_TASK_NAME AS \"taskName\"," +
		" S_ADAPTER_NAME AS \"adapterName\"," +
		" I_ENABLE AS \"enable\"," +
		" I_MAX_READ_LINE AS \"maxReadLine\"," +
		" S_FOLDER AS \"folder\"," +
		" S_RULE_FILE_NAME AS \"ruleFileName\"," +
		" S_ENCODING AS \"encoding\"" +
		" FROM T_TDTA_TASK" +
		" WHERE S_TASK_NAME = ?";
		
		LOG.debug("获取任务配置SQL：{}", sql);
		try {
			QueryRunner runner = new QueryRunner();
			// BeanHandler maps only the first row, so if several rows share the task name the rest
			// are ignored.
			tmps = runner.query(conn, sql, new BeanHandler<Task>(Task.class), taskName);	
		} catch (SQLException e) {
			// The SQL fills the placeholder and the exception is the trailing throwable that SLF4J
			// prints with its stack trace.
			LOG.error ("获取任务配置异常，{}", sql, e);
		}
		
		return tmps;
	}	
	
	/**
	 * @desc 获取枚举值，如果不存在键值对则会返回null
	 * @param enumName 枚举名
	 * @param enumKey 枚举键
	 * @return String
	 */
	public static String getEnumValue (String enumName, String enumKey) {
		String value = null;
		// 首先在缓存中取出枚举值
		value = getEnumValueCache(enumName, enumKey);
		
		// A cached pair is returned without touching the database; a cached null reads the same as
		// a miss, so unknown pairs are queried again on each call.
		if (value != null) {
			return value;
		}

		// The database lookup also writes its result into the cache, so the next call for a pair
		// with a non-null value is served from memory.
		Connection conn = getConn();
		value = getEnumValue(conn, enumName, enumKey);
		// closeConn leaves a connection supplied through setConn open for its owner.
		closeConn(conn);
		return value;
	}	
	
	/**
	 * @description 从数据库中获取枚举值并放入缓存，如果不存在此枚举键值对则返回null
	 * @param enumName 枚举名
	 * @param enumKey 枚举键
	 * @return String
	 */
	public static String getEnumValue(Connection conn, String enumName, String enumKey) {
		String value = null;
		// Both names are inlined as string literals with single quotes doubled by escapeSql; for
		// example a key O'K becomes 'O''K' in the SQL.
		String sql = "SELECT S_ENUM_VALUE FROM T_TDTA_ENUM WHERE S_ENUM_NAME = '"
			+ escapeSql(enumName) + "' AND S_ENUM_KEY = '" + escapeSql(enumKey) + "'";
		List<Map<String, Object>> list = null;
		try {
			list = DBUtils.query(conn, sql);
			// 如果数据库中存在此枚举键值对
			if (list.size() > 0) {
				// Only the first row counts, and the value is cast to String, so the column must
				// come back as a string.
				value = (String) list.get(0).get("S_ENUM_VALUE");
			}
		} catch (SQLException e) {
			// After logging, execution continues to the cache write below with value still null,
			// so a failed lookup is cached as null.
			LOG.error ("获取枚举值异常",  e);
			LOG.error ("枚举名称：{}， 枚举键：{}", enumName, enumKey);
		} 		
		// 将新的枚举对放入缓存中
		addEnumValueCache(enumName, enumKey, value);
		
		return value;
	}
	

	/**
	 * @description 在缓存中取出枚举值，如果对应的枚举名和枚举键存在于缓存中，则返回枚举值
	 * 否则返回null
	 * @param enumName
	 * @param enumKey
	 * @return
	 */
	private static String getEnumValueCache (String enumName, String enumKey) {
		// Locks on the maps object itself while reading the inner map for enumName.
		synchronized (maps) {			
			Map<String, String> map = null;
			// Checking containsKey first means an unknown enum name returns null instead of
			// calling get on a missing inner map.
			if (maps.containsKey(enumName)) {
				map = maps.get(enumName);
				return map.get(enumKey);
			}			
			return null;
		}
	}
	
	/**
	 * @description 增加枚举键值对，如果键值对已存在则默认覆盖
	 * @param enumName
	 * @param enumKey
	 */
	private synchronized static void addEnumValueCache (String enumName, String enumKey, String value) {
		// Declared synchronized static, so this method locks on the ConfDao class object rather
		// than on maps.
		Map<String, String> map = null;
		if (maps.containsKey(enumName)) {
			map = maps.get(enumName);
		} else {
			// The first pair for a new enum name gets a fresh inner map.
			map = new HashMap<String, String>();
		}
		map.put(enumKey, value);
		// Re-putting an existing inner map changes nothing; for a new one this registers it under
		// enumName.
		maps.put(enumName, map);
	}	
	
	/**
	 * @description 获取适配模板，如果不存在模板则结果将为null
	 * @param templateName 模板名
	 * @return Template
	 */
	public static Template getTemplate (String templateName) {
		// Opens a connection, delegates to the overload below, and closes it with DB.close.
		Connection conn = getConn();
		Template template = getTemplate(conn, templateName);
		DB.close(conn);
		return template;
	}
	
	/**
	 * @description 获取适配模板，如果不存在模板则结果将为null
	 * @param templateName 模板名
	 * @return Template
	 */
	public static Template getTemplate (Connection conn, String templateName) {
		// The WHERE fragment binds templateName as the single query parameter.
		String where = " WHERE S_TEMPLATE_NAME = ?";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_TEMPLATE_NAME AS \"templateName\"," +
		" S_RULE_HEAD AS \"ruleHead\"," +
		" S_RULE_TAIL AS \"ruleTail\"," +
		" S_RULE_FEATURE AS \"ruleFeature\"," +
		" I_TEMPLATE_LEVEL AS \"templateLevel\"," +
		" S_REMARK AS \"remark\"" +
		" FROM T_TDTA_TEMPLATE" + where;
		Template tmps = null;
		
		LOG.debug("获取适配模板SQL：{}", sql);
		try {
			QueryRunner runner = new QueryRunner();
			// BeanHandler yields null when no row matches, and tmps also stays null if the query
			// throws.
			tmps = runner.query(conn, sql, new BeanHandler<Template>(Template.class), templateName);
		} catch (SQLException e) {
			LOG.error ("获取适配模板异常", e);
		}

		return tmps;
	}	
	
	public static List<Template> getTemplates (String adapterName) {
		Connection conn = getConn();
		List<Template> tempList = getTemplates(conn, adapterName);
		DB.close(conn);
		return tempList;
	}
	
	/**
	 * @description 根据适配器名称获取关联的适配模板
	 * @param adapterName
	 * @return
	 */
	public static List<Template> getTemplates (Connection conn, String adapterName) {
		// The subquery takes every template named by any T_TDTA_REL_ADAPTER row for this adapter,
		// without the I_ENABLE filter that getRelAdapters applies.
		String sql = "SELECT" +
		" t.I_ID AS \"id\"," +
		" t.S_TEMPLATE_NAME AS \"templateName\"," +
		" t.S_RULE_HEAD AS \"ruleHead\"," +
		" t.S_RULE_TAIL AS \"ruleTail\"," +
		" t.S_RULE_FEATURE AS \"ruleFeature\"," +
		" t.I_TEMPLATE_LEVEL AS \"templateLevel\"," +
		" t.S_REMARK AS \"remark\"" +
		" FROM T_TDTA_TEMPLATE t WHERE t.S_TEMPLATE_NAME IN (" +
		"SELECT S_TEMPLATE_NAME FROM T_TDTA_REL_ADAPTER WHERE S_ADAPTER_NAME = ?" +
		")";
		List<Template> tmps = null;
		
		LOG.debug("获取适配模板SQL：{}", sql);
		try {
			QueryRunner runner = new QueryRunner();
			// BeanListHandler gives an empty list when nothing matches; null comes back only after
			// an exception.
			tmps = runner.query(conn, sql, new BeanListHandler<Template>(Template.class), adapterName);
		} catch (SQLException e) {
			LOG.error ("获取适配模板异常", e);
		}

		return tmps;
	}
	
	/**
	 * @description 根据模板名获取变量规则，如果规则不存在则返回null
	 * @param templateName
	 * @return
	 */
	public static List<RuleVariable> getRuleVariables (String templateName) {
		// Opens a connection, delegates, and closes it with DB.close; the null-for-empty rule of
		// the overload below carries through.
		Connection conn = getConn();
		List<RuleVariable> ruleVars = getRuleVariables(conn, templateName);
		DB.close(conn);
		return ruleVars;
	}	
	
	/**
	 * @description 根据模板名获取变量规则，如果规则不存在则返回null
	 * @param templateName
	 * @return
	 */
	public static List<RuleVariable> getRuleVariables (Connection conn, String templateName) {
		String where = " WHERE S_TEMPLATE_NAME = ?";
		// Columns reach RuleVariable properties through the quoted aliases; an added column needs
		// both an alias and a matching property.
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_TEMPLATE_NAME AS \"templateName\"," +
		" S_VARIABLE_NAME AS \"variableName\"," +
		" I_VARIABLE_TYPE AS \"variableType\"," +
		" I_RULE_TYPE AS \"ruleType\"," +
		" S_FIELD_NAME AS \"fieldName\"," +
		" S_DEFAULT_VALUE AS \"defaultValue\"," +
		" S_ENUM_NAME AS \"enumName\"," +
		" S_CLASS_NAME AS \"className\"," +
		" S_CLASS_PARAM AS \"classParam\"," +
		" S_DATE_FORMAT AS \"dateFormat\"" +
		" FROM T_TDTA_RULE_VARIABLE" + where;

		List<RuleVariable> tmps = null;
		
		LOG.debug("获取变量规则SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<RuleVariable>(RuleVariable.class), templateName);
		} catch (SQLException e) {
			LOG.error ("获取变量规则异常", e);
		}

		// An empty result is turned into null, so callers test for null only; getTemplates, by
		// contrast, returns an empty list.
		if (tmps == null || tmps.size() == 0) {
			return null;
		}

		return tmps;
	}
	
	/**
	 * @description 根据模板名获取字段规则，如果规则不存在则返回null
	 * @param templateName
	 * @return List
	 */
	public static List<RuleField> getRuleFields (String templateName) {
		Connection conn = getConn();
		List<RuleField> ruleFields = getRuleFields(conn, templateName);
		DB.close(conn);
		return ruleFields;
	}
	
	/**
	 * @description 根据模板名获取字段规则，如果规则不存在则返回null
	 * @param templateName
	 * @return List
	 */	
	public static List<RuleField> getRuleFields (Connection conn, String templateName) {
		String where = " WHERE S_TEMPLATE_NAME = ?";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_TEMPLATE_NAME AS \"templateName\"," +
		" S_RULE_FIELD AS \"ruleField\"," +
		" I_RULE_TYPE AS \"ruleType\"," +
		" S_FIELD_NAME AS \"fieldName\"," +
		" S_CONCAT_RULE AS \"concatRule\"" +
		" FROM T_TDTA_RULE_FIELD" + where;
		List<RuleField> tmps = null;
		
		LOG.debug("获取字段规则SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<RuleField>(RuleField.class), templateName);
		} catch (SQLException e) {
			LOG.error ("获取字段规则异常", e);
		}

		// As with rule variables, no rows and a failed query both come back as null.
		if (tmps == null || tmps.size() == 0) {
			return null;
		}

		return tmps;
	}

	/**
	 * @description 根据模板名获取所有上报场景
	 * @param templateName
	 * @return
	 */
	public static List<Report> getReports (String templateName) {
		Connection conn = getConn();
		List<Report> reports = getReports(conn, templateName);
		DB.close(conn);
		return reports;
	}
	
	/**
	 * @description 根据模板名获取所有上报场景
	 * @param templateName
	 * @return
	 */
	public static List<Report> getReports (Connection conn, String templateName) {
		String where = " WHERE S_TEMPLATE_NAME = ?";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_TEMPLATE_NAME AS \"templateName\"," +
		" S_INSERT AS \"insert\"," +
		" S_INSERT_VARIABLE AS \"insertVariable\"," +
		" I_REPORT_TYPE AS \"reportType\"" +
		" FROM T_TDTA_REPORT" + where;
		List<Report> tmps = null;
		
		LOG.debug("获取上报方式SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<Report>(Report.class), templateName);
		} catch (SQLException e) {
			LOG.error ("获取上报方式异常", e);
		}

		// Null for both an empty result and a failed query, so a template with no report scene
		// looks the same as a database error.
		if (tmps == null || tmps.size() == 0) {
			return null;
		}

		return tmps;
	}
	
	/**
	 * @description 获取未读完的文件记录对象，满足条件的文件记录对象有可能不存在
	 * @param taskName 任务名
	 * @return FileLog
	 */
	public static FileLog getFileLogIsNotFinish (String taskName) {
		// Opens a connection, delegates, and closes it with DB.close.
		Connection conn = getConn();
		FileLog fileLog = getFileLogIsNotFinish(conn, taskName);
		DB.close(conn);
		return fileLog;
	}
	
	/**
	 * @description 获取未读完的文件记录对象，满足条件的文件记录对象有可能不存在
	 * @param taskName 任务名
	 * @return FileLog
	 */
	public static FileLog getFileLogIsNotFinish (Connection conn, String taskName) {
		// Only rows with I_FINISH = 0 are read, sorted by file name; with unfinished a.log and
		// b.log the method returns a.log.
		String where = 
			" WHERE S_TASK_NAME = ? " +
			"AND I_FINISH = 0 ORDER BY S_FILE_NAME ASC";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_FILE_NAME AS \"fileName\"," +
		" S_TASK_NAME AS \"taskName\"," +
		" I_START_LINE AS \"startLine\"," +
		" I_END_LINE AS \"endLine\"," +
		" I_START_POINTER AS \"startPointer\"," +
		" I_END_POINTER AS \"endPointer\"," +
		" I_LENGTH AS \"length\"," +
		" S_LAST_TEXT AS \"lastText\"," +
		" I_FINISH AS \"finish\"" +
		" FROM T_TDTA_FILE_LOG" + where;
		List<FileLog> tmps = null;
		
		LOG.debug("获取未读完的文件记录SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<FileLog>(FileLog.class), taskName);
		} catch (SQLException e) {
			LOG.error ("获取未读完的文件记录异常", e);
		}

		// Further unfinished rows are dropped; each call yields at most one record, the one with
		// the lowest file name.
		if (tmps != null && tmps.size() > 0) {
			return tmps.get(0);
		}

		return null;
	}
	
	
	/**
	 * @description 获取已经全部读完的文件记录对象集合
	 * @param taskName
	 * @return
	 */
	public static List<FileLog> getFileLogIsFinish (String taskName) {
		Connection conn = getConn();
		List<FileLog> fileLog = getFileLogIsFinish(conn, taskName);
		DB.close(conn);
		return fileLog;
	}
	
	/**
	 * @description 获取已经全部读完的文件记录对象集合
	 * @param conn
	 * @param taskName
	 * @return
	 */
	public static List<FileLog> getFileLogIsFinish (Connection conn, String taskName) {
		// Same columns as the unfinished query but I_FINISH = 1, and the whole sorted list is
		// returned, empty when none exist.
		String where = 
			" WHERE S_TASK_NAME = ? " +
			"AND I_FINISH = 1 ORDER BY S_FILE_NAME ASC";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_FILE_NAME AS \"fileName\"," +
		" S_TASK_NAME AS \"taskName\"," +
		" I_START_LINE AS \"startLine\"," +
		" I_END_LINE AS \"endLine\"," +
		" I_START_POINTER AS \"startPointer\"," +
		" I_END_POINTER AS \"endPointer\"," +
		" I_LENGTH AS \"length\"," +
		" S_LAST_TEXT AS \"lastText\"," +
		" I_FINISH AS \"finish\"" +
		" FROM T_TDTA_FILE_LOG" + where;
		List<FileLog> tmps = null;
		
		LOG.debug("获取未读完的文件记录SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<FileLog>(FileLog.class), taskName);
		} catch (SQLException e) {
			LOG.error ("获取未读完的文件记录异常", e);
		}

		return tmps;
	}	
	
	/**
	 * @description 根据任务名和文件名获取到文件对象
	 * @param fileName
	 * @param taskName
	 * @return
	 */
	public static FileLog getFileLog (String fileName, String taskName) {
		Connection conn = getConn();
		FileLog fileLog = getFileLog(conn, fileName, taskName);
		DB.close(conn);
		return fileLog;
	}
	
	/**
	 * @description 根据任务名和文件名获取到文件对象
	 * @param fileName
	 * @param taskName
	 * @return
	 */
	public static FileLog getFileLog (Connection conn, String fileName, String taskName) {
		// File name and task name together select the record, and the arguments in the query call
		// below follow this order.
		String where = 
			" WHERE S_FILE_NAME = ? " +
			"AND S_TASK_NAME = ?";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_FILE_NAME AS \"fileName\"," +
		" S_TASK_NAME AS \"taskName\"," +
		" I_START_LINE AS \"startLine\"," +
		" I_END_LINE AS \"endLine\"," +
		" I_START_POINTER AS \"startPointer\"," +
		" I_END_POINTER AS \"endPointer\"," +
		" I_LENGTH AS \"length\"," +
		" S_LAST_TEXT AS \"lastText\"," +
		" I_FINISH AS \"finish\"" +
		" FROM T_TDTA_FILE_LOG" + where;
		FileLog tmps = null;
		
		LOG.debug("获取文件记录对象SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			// BeanHandler takes the first matching row; with no row the result is null.
			tmps = runner.query(conn, sql, new BeanHandler<FileLog>(FileLog.class), fileName, taskName);
		} catch (SQLException e) {
			LOG.error ("获取文件记录对象异常", e);
		}

		return tmps;
	}
	
	/**
	 * @description 根据任务名返回该任务相关的文件记录对象集合
	 * @param taskName
	 * @return
	 */
	public static List<FileLog> getFileLogs (String taskName) {
		Connection conn = getConn();
		List<FileLog> fileLogs = getFileLogs(conn, taskName);
		DB.close(conn);
		return fileLogs;
	}
	
	/**
	 * @description 根据任务名返回该任务相关的文件记录对象集合
	 * @param taskName
	 * @return
	 */
	public static List<FileLog> getFileLogs (Connection conn, String taskName) {
		// No I_FINISH filter and no ORDER BY, so finished and unfinished records both come back in
		// whatever order the database gives.
		String where = " WHERE S_TASK_NAME = ?";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_FILE_NAME AS \"fileName\"," +
		" S_TASK_NAME AS \"taskName\"," +
		" I_START_LINE AS \"startLine\"," +
		" I_END_LINE AS \"endLine\"," +
		" I_START_POINTER AS \"startPointer\"," +
		" I_END_POINTER AS \"endPointer\"," +
		" I_LENGTH AS \"length\"," +
		" S_LAST_TEXT AS \"lastText\"," +
		" I_FINISH AS \"finish\"" +
		" FROM T_TDTA_FILE_LOG" + where;
		List<FileLog> tmps = null;
		
		LOG.debug("获取文件记录对象集合SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<FileLog>(FileLog.class), taskName);
		} catch (SQLException e) {
			LOG.error ("获取文件记录对象集合异常", e);
		}
		
		return tmps;
	}
	
	/**
	 * @description 当记录不存在时执行插入
	 * @param fileLog
	 * @return
	 */
	public static int insertFileLogNotExist (FileLog fileLog) {
		// A count of 0 also results when the count query fails, in which case the insert is still
		// attempted.
		int size = getFileLogCountByObject(fileLog);
		if (size > 0) {
			// 直接返回，相当于插入文件记录条数为0
			return 0;
		} else {
			// Returns whatever insertFileLog returns, which is 0 when its insert throws.
			return insertFileLog (fileLog);
		}
	}
	
	/**
	 * @description 根据对象获取相关一定条件下的文件记录数
	 * @param fileLog
	 * @return
	 */
	public static int getFileLogCountByObject (FileLog fileLog) {
		Connection conn = getConn();
		int rtn = getFileLogCountByObject(conn, fileLog);
		DB.close(conn);
		return rtn;
	}
	
	/**
	 * @description 根据对象获取相关一定条件下的文件记录数
	 * @param fileLog
	 * @return
	 */
	public static int getFileLogCountByObject (Connection conn, FileLog fileLog) {
		// Matches on file name and task name, the same key that getFileLog, updateFileLog and
		// deleteFileLog use.
		String sql = "SELECT COUNT(*) FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = ? AND S_TASK_NAME = ?";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		int rtn = 0;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, fileLog.getFileName());
			pstmt.setString(2, fileLog.getTaskName());
			rs = pstmt.executeQuery();
			// COUNT(*) yields one row, so rtn stays 0 here only when there are no matches or the
			// query throws.
			if (rs.next()) {
				rtn = rs.getInt(1);
			}
		} catch (SQLException e) {
			LOG.error ("获取文件记录数失败", e);
		} finally {
			// Only the result set and statement are closed; the connection belongs to the caller.
			DB.close(rs);
			DB.close(pstmt);
		}
		return rtn;
	}
	
	/**
	 * @description 插入文件记录对象
	 * @param fileLog
	 * @return
	 */
	public static int insertFileLog (FileLog fileLog) {
		Connection conn = getConn();
		int rtn = insertFileLog(conn, fileLog);
		DB.close(conn);
		return rtn;
	}
	
	/**
	 * @description 插入文件记录对象
	 * @param fileLog
	 * @return
	 */
	public static int insertFileLog (Connection conn, FileLog fileLog) {
		int rtn = 0;
		String sql = "INSERT INTO T_TDTA_FILE_LOG " +
		"(S_FILE_NAME, S_TASK_NAME, I_START_LINE, I_END_LINE, I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH) " +
		"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		try {
			// The nine values follow the column order of the INSERT exactly; adding a column means
			// inserting its getter at the same position.
			Object[] objs = new Object[]{
				fileLog.getFileName(), fileLog.getTaskName(), fileLog.getStartLine(), fileLog.getEndLine(), 
				fileLog.getStartPointer(), fileLog.getEndPointer(), fileLog.getLength(), fileLog.getLastText(), 
				fileLog.getFinish()
			};
			LOG.debug ("插入fileLog参数：{}", ArrayUtils.toString(objs));
			// rtn takes the count DBUtils.update returns and stays 0 if the call throws.
			rtn = DBUtils.update(conn, sql, objs);
			
		} catch (SQLException e) {
			LOG.error ("插入文件记录异常", e);
			LOG.error ("文件记录：\n{}", fileLog);
		}
		return rtn;
	}
	
	/**
	 * @description 更新文件记录对象
	 * @param fileLog
	 * @return
	 */
	public static int updateFileLog (FileLog fileLog) {
		Connection conn = getConn();
		int rtn = updateFileLog(conn, fileLog);
		DB.close(conn);
		return rtn;
	}
	
	/**
	 * @description 更新文件记录对象
	 * @param fileLog
	 * @return
	 */
	public static int updateFileLog (Connection conn, FileLog fileLog) {
		int rtn = 0;
		
		// The first seven values fill the SET list and the last two the WHERE clause, task name
		// before file name as in the SQL below; a null lastText is written as an empty string.
		Object[] objs = new Object[]{
			fileLog.getStartLine(), fileLog.getEndLine(), fileLog.getStartPointer(),
			fileLog.getEndPointer(), fileLog.getLength(), fileLog.getLastText() == null ? "" : fileLog.getLastText(),
			fileLog.getFinish(), fileLog.getTaskName(), fileLog.getFileName()
		};
		String sql = "UPDATE T_TDTA_FILE_LOG SET " +
		"I_START_LINE = ?, I_END_LINE = ?, I_START_POINTER = ?, I_END_POINTER = ?, I_LENGTH = ?, " +
		"S_LAST_TEXT = ?, I_FINISH = ? " +
		"WHERE S_TASK_NAME = ? AND S_FILE_NAME = ?";		
		try {
			rtn = DBUtils.update(conn, sql, objs);
		} catch (SQLException e) {
			LOG.error ("更新文件记录异常", e);
			LOG.error ("文件记录：\n{}", fileLog);
		}
		return rtn;
	}
	
	/**
	 * @description 删除符合条件的文件记录对象，如果文件记录对象为空则删除除所有对象
	 * @param fileLog 文件记录对象
	 */
	public static int deleteFileLog (FileLog fileLog) {
		// With a null record the delegate builds a condition matching every file record.
		Connection conn = getConn();
		int rtn = deleteFileLog(conn, fileLog);
		DB.close(conn);
		return rtn;
	}
	
	/**
	 * @description 删除符合条件的文件记录对象，如果文件记录对象为空则删除除所有对象
	 * @param fileLog 文件记录对象
	 */
	public static int deleteFileLog (Connection conn, FileLog fileLog) {
		int rtn = 0;
		String where = "";
		// A null record gives the always-true condition 1 = 1, so every row in the table matches.
		if (fileLog == null) {
			where = "1 = 1";
		} else {
			where = "S_FILE_NAME = '" + escapeSql(fileLog.getFileName()) + "' "
			+ "AND S_TASK_NAME = '" + escapeSql(fileLog.getTaskName()) + "'";
		}
		
		try {
			// FileLog.delete receives the WHERE text as built above; a null file or task name is
			// inlined as the quoted text null, because escapeSql returns null and concatenation
			// prints it.
			rtn = FileLog.delete (conn, where);
		} catch (Exception e) {
			// Any Exception, not only SQLException, is logged and yields 0.
			LOG.error ("删除文件记录异常", e);
		}
		
		return rtn;
	}	
	
	/**
	 * @description 根据适配器名称获取已启用的适配关系
	 * @param adapterName 适配器名称
	 * @return List
	 */
	public static List<RelAdapter> getRelAdapters (String adapterName) {
		Connection conn = getConn();
		List<RelAdapter> relAdapters = getRelAdapters(conn, adapterName);
		DB.close(conn);
		return relAdapters;
	}

	/**
	 * @description 根据适配器名称获取已启用的适配关系
	 * @param adapterName 适配器名称
	 * @return List
	 */
	public static List<RelAdapter> getRelAdapters (Connection conn, String adapterName) {
		// Only enabled relations (I_ENABLE = 1) are returned, whereas getTemplates follows all
		// relation rows.
		String where = " WHERE S_ADAPTER_NAME = ? AND I_ENABLE = 1";
		String sql = "SELECT" +
		" I_ID AS \"id\"," +
		" S_ADAPTER_NAME AS \"adapterName\"," +
		" S_TEMPLATE_NAME AS \"templateName\"," +
		" S_DATASOURCE_ID  AS \"dataSourceId\"," +
		" I_ENABLE AS \"enable\"" +
		" FROM T_TDTA_REL_ADAPTER" + where;
		List<RelAdapter> tmps = null;
		
		LOG.debug("获取字段规则SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<RelAdapter>(RelAdapter.class), adapterName);
		} catch (SQLException e) {
			LOG.error ("获取字段规则异常", e);
		}

		return tmps;
	}
	
	public static DataSourceBean getDataSourceBean (String dsid) {
		Connection conn = getConn();
		DataSourceBean dsb = getDataSourceBean(conn, dsid);
		DB.close(conn);
		return dsb;
	}
	
	public static DataSourceBean getDataSourceBean (Connection conn, String dsid) {
		// S_TEST_SQL is mapped onto the testBeforeUse property, and the username and password read
		// here are still encrypted.
		String sql = "SELECT" +
		" S_ID AS \"id\"," +
		" S_POOL AS \"pool\"," +
		" S_DRIVER AS \"driver\"," +
		" S_IP AS \"ip\"," +
		" I_PORT AS \"port\"," +
		" S_USERNAME AS \"username\"," +
		" S_PASSWORD AS \"password\"," +
		" S_DB_NAME AS \"dbname\"," +
		" S_CHARSET AS \"charset\"," +
		" S_URL AS \"url\"," +
		" I_JCONNECTVERSION AS \"jconnectVersion\"," +
		" I_MAX_CONNECT AS \"maxConnect\"," +
		" I_MIN_CONNECT AS \"minConnect\"," +
		" I_MAX_NEW_CONNECTIONS AS \"maxNewConnections\"," +
		" S_TEST_SQL AS \"testBeforeUse\"" +
		" FROM T_PUB_DATASOURCE WHERE S_ID = ?";
		DataSourceBean tmps = null;
		
		LOG.debug("获取数据源配置SQL：{}", sql);		
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanHandler<DataSourceBean> (DataSourceBean.class), dsid);
			// 数据源不存在时返回null
			if (tmps == null) {
				// Returning early keeps the driver and decrypt steps from running on a missing
				// row.
				return null;
			}
			
			// 涉及到枚举取值（驱动）
			String driverClass = changeDrvier (tmps.getDriver());
			// A driver value without a dot is resolved through the driver enum before the bean is
			// used to connect.
			tmps.setDriver(driverClass);
			
			// 解密
			String username = CryptoUtils.decrypt(tmps.getUsername());
			String password = CryptoUtils.decrypt(tmps.getPassword());
			// Both credentials are passed through CryptoUtils.decrypt and written back, so the
			// returned bean holds decrypted values.
			tmps.setUsername(username);
			tmps.setPassword(password);			
		} catch (SQLException e) {
			LOG.error ("获取数据源配置异常", e);
		} 
		
		// Null when the row is missing or the query threw.
		return tmps;
	}
	
	/**
	 * @description 将驱动枚举名转换为驱动类名
	 * @param driver 配置文件中读取到的驱动值，可能是枚举或者是驱动实际信息
	 * @return String 驱动
	 */
	private static String changeDrvier (String driver) {
		// 说明是枚举的值
		if (!driver.contains(".")) {
			// A value with no dot is used as a key into the db_drivers enum of the CattXMLSpaceBox
			// space; a value containing a dot, such as a fully qualified class name, is returned
			// unchanged.
			EnumBean enums =  CattXMLSpaceBox.getSpace().getEnums().get("db_drivers");
			driver = enums.getEnums().get(driver);
		}
		return driver;
	}	
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql (String value) {
		// Each single quote becomes two, so a'b becomes a''b; null stays null, which the callers
		// then concatenate as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * @description 用于只有一个字段查询时获取结果，比如序列查询
	 * @param sql
	 * @param params sql中?的参数
	 * @return Object 结果只返回一个字段
	 */
	public static Object sqlQueryOnlyField (String sql, Object... params) throws SQLException {
		// The finally block hands the connection to closeConn even when the query throws, so a
		// setConn connection stays open and any other is closed.
		Connection conn = getConn();
		try {
			return sqlQueryOnlyField (conn, sql, params);
		} finally {
			closeConn(conn);
		}
	}
	
	/**
	 * @description 用于只有一个字段查询时获取结果，比如序列查询
	 * @param sql
	 * @param params sql中?的参数
	 * @return Object 结果只返回一个字段
	 */
	public static Object sqlQueryOnlyField (Connection conn, String sql, Object... params) throws SQLException {
		// Given an explicit Connection, QueryRunner does not close it, which is why the wrapper
		// above closes it itself.
		QueryRunner runner = new QueryRunner();
		// ScalarHandler returns the first column of the first row, or null when there are no rows.
		// The params are bound to the SQL's ? in order, and SQLException propagates to the caller.
		return runner.query(conn, sql, new ScalarHandler<Object>(), params);
	}	
}
