/*
 * Resolves a rule variable by running a single-column query given in classParam. @{name}@
 * placeholders are filled from variableMap and #{name}# placeholders from fieldMap. Each
 * placeholder, or each quoted literal that contains one, becomes a JDBC ? with its filled text
 * bound in order. The query runs through ConfDao.sqlQueryOnlyField after checkSql rejects
 * multi-column selects.
 */
package com.solretec.frame.tdta2.rule.variable.impl;

import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.exception.SqlQueryException;
import com.solretec.frame.tdta2.rule.variable.IRuleVariable;
import com.solretec.util.regex.RegexUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlQuery implements IRuleVariable {

	// 单引号字符串常量，或常量外的 @{变量}@、#{字段}#
	private static final Pattern SQL_PART = Pattern.compile("'((?:[^']|'')*)'|(@\\{.*?\\}@|#\\{.*?\\}#)");

	/**
	 * Used only to decide whether a matched part contains any placeholder at all.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("@\\{.*?\\}@|#\\{.*?\\}#");

	@Override
	public Object handle(Map<String, Object> fieldMap, String fieldName, String classParam,
			Map<String, Object> variableMap) throws Exception {
		String sql = null;
		// checkSql tests the lowercased text, so "select a, b from t" is rejected while "select a
		// from t where x in (1,2)" passes.
		if (!checkSql(classParam)) {
			throw new SqlQueryException("处理的sql只能有一个查询字段:" + classParam);
		}
		List<Object> params = new ArrayList<Object>();
		sql = dealSql(classParam, fieldMap, variableMap, params);
		Object obj = null;
		try {
			obj = ConfDao.sqlQueryOnlyField(sql, params.toArray());
		} catch (SQLException e) {
			// Rethrown with the rewritten SQL and bound parameters attached to the message.
			throw new SQLException("执行查询失败，sql：" + sql + "，参数：" + params, e);
		}
		return obj;
	}

	/**
	 * sql变量替换<br>
	 * 规定，@{}@优先级大于#{}#<br>
	 * 含占位符的字符串常量（如 '#{device}#'）或常量外的占位符换成 ?，换入值后的内容按出现顺序放入 params
	 * 
	 * @param sql
	 * @param fieldMap
	 * @param variableMap
	 * @param params
	 * @return
	 * @throws SqlQueryException
	 */
	private static String dealSql(String sql, Map<String, Object> fieldMap, Map<String, Object> variableMap,
			List<Object> params) throws Exception {
		StringBuffer sb = new StringBuffer();
		try {
			Matcher part = SQL_PART.matcher(sql);
			while (part.find()) {
				// Example: "select v from t where d = '#{dev}#' and n = @{n}@" with dev=A1 and n=3
				// becomes "... d = ? and n = ?" with params [A1, 3]; doubled quotes in a literal
				// are unescaped before binding.
				String value = part.group(2) != null ? part.group(2) : part.group(1).replace("''", "'");
				if (!PLACEHOLDER.matcher(value).find()) {
					// A skipped literal stays in the unappended region, so the next
					// appendReplacement or appendTail copies it unchanged.
					continue;// 不含占位符的常量原样保留
				}
				List<String> variableList = RegexUtils.find("(@\\{.*?\\}@)", value);// 替换变量,格式@{}@
				for (String tmp : variableList) {
					// Variables are substituted first, so a variable value that itself contains
					// #{x}# is then filled from the field map.
					value = value.replace(tmp, getValue(tmp, variableMap));
				}
				List<String> fieldList = RegexUtils.find("(#\\{.*?\\}#)", value);// 替换字段,格式#{}#
				for (String tmp : fieldList) {
					value = value.replace(tmp, getValue(tmp, fieldMap));
				}
				params.add(value);
				part.appendReplacement(sb, "?");
			}
			part.appendTail(sb);
		} catch (Exception e) {
			throw new SqlQueryException("sql变量替换异常:" + sql, e);
		}
		return sb.toString();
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
		// Strips the two-character delimiters, e.g. "#{device}#" gives key "device"; the value
		// must be a String or the cast throws.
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
		// Uses matches, so the whole lowercased text must start with select and contain a comma
		// before some later "from" to be rejected.
		return !sql.toLowerCase().matches("^select.*,.*from.*");
	}
}
