package com.solretec.frame.tdta2.rule.variable.impl;

import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.exception.SqlQueryException;
import com.solretec.frame.tdta2.rule.variable.IRuleVariable;
import com.solretec.util.regex.RegexUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class SqlQuery implements IRuleVariable {

	@Override
	public Object handle(Map<String, Object> fieldMap, String fieldName, String classParam,
			Map<String, Object> variableMap) throws Exception {
		String sql = null;
		if (!checkSql(classParam)) {
			throw new SqlQueryException("处理的sql只能有一个查询字段:" + classParam);
		}
		sql = dealSql(classParam, fieldMap, variableMap);
		Object obj = null;
		try {
			obj = ConfDao.sqlQueryOnlyField(sql);
		} catch (SQLException e) {
			throw new SQLException("执行查询失败，sql：" + sql, e);
		}
		return obj;
	}

	/**
	 * sql变量替换<br>
	 * 规定，@{}@优先级大于#{}#
	 * 
	 * @param sql
	 * @param fieldMap
	 * @param variableMap
	 * @return
	 * @throws SqlQueryException
	 */
	private static String dealSql(String sql, Map<String, Object> fieldMap, Map<String, Object> variableMap)
			throws Exception {
		List<String> variableList = RegexUtils.find("(@\\{.*?\\}@)", sql);// 替换变量,格式@{}@
		try {
			for (String tmp : variableList) {
				sql = sql.replace(tmp, getValue(tmp, variableMap));
			}
			List<String> fieldList = RegexUtils.find("(#\\{.*?\\}#)", sql);// 替换字段,格式#{}#
			for (String tmp : fieldList) {
				sql = sql.replace(tmp, getValue(tmp, fieldMap));
			}
		} catch (Exception e) {
			throw new SqlQueryException("sql变量替换异常:" + sql, e);
		}
		return sql;
	}

	/**
	 * 获取值
	 * 
	 * @param placeholder
	 *            #{key}#/@{key}@
	 * @param map
	 *            字段/变量集合
	 * @return value 字段/变量集合中对应的key的value
	 * @throws SqlQueryException
	 */
	private static String getValue(String placeholder, Map<String, Object> map) throws SqlQueryException {
		String key = placeholder.substring(2, placeholder.length() - 2);
		if (map.containsKey(key)) {
			return (String) map.get(key);
		} else {
			throw new SqlQueryException("字段/变量集合不存在key:" + key + "，字符串:" + placeholder);
		}
	}

	/**
	 * sql语句检查<br>
	 * sql查询不允许超过一个字段
	 * 
	 * @param sql
	 * @return
	 */
	private static boolean checkSql(String sql) {
		boolean flag = true;
		flag = !sql.toLowerCase().matches("^select.*,.*from.*");
		return flag;
	}
}
