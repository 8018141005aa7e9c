/*
 * Reports rows by batch-inserting them into a configured data source and counting the outcomes in
 * Monitor. The public handle unpacks positional arguments and lets dealConnection adjust the data
 * source's pool. The private handle then opens a connection, turns each row into a parameter array
 * through getValues and changeVariabledType, and runs a single batch update. Conversion depends on
 * each RuleVariable's type and on the connection's database index. In test state, each row's
 * statement is also rendered with its values inlined and written to the debug log.
 */
package com.solretec.frame.tdta2.report.impl;

import com.solretec.frame.tdta2.Config;
import com.solretec.frame.tdta2.entity.RuleVariable;
import com.solretec.frame.tdta2.monitor.Monitor;
import com.solretec.frame.tdta2.report.IReport;
import com.solretec.pub.connector.bean.DataSourceBean;
import com.solretec.pub.db.DB;
import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.createsql.AbstractCreate;
import com.solretec.util.db.DtaDBUtils;
import com.solretec.util.lang.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertDB implements IReport {
	private final static Logger LOG = LoggerFactory.getLogger(InsertDB.class);
	/**
	 * Copied from Config once, when the class is initialised; later changes to Config.testState
	 * are not seen here.
	 */
	protected static boolean testState = Config.testState;

	@Override
	public int handle(List<Map<String, Object>> datas, Object... args) {
		// Arguments are positional: data source, insert SQL, comma-separated variable names,
		// variable map, task name; a shorter array throws ArrayIndexOutOfBoundsException before
		// any counting.
		DataSourceBean ds = (DataSourceBean) args[0];
		String insert = (String) args[1];
		String insertVariable = (String) args[2];
		Map<String, RuleVariable> variables = (Map<String, RuleVariable>) args[3];
		String taskName = (String) args[4];
		// Runs before connecting so the pool value it sets is the one DB.getConnection sees;
		// subclasses override it to pick a different pool.
		dealConnection(ds);
		return handle(ds, insert, insertVariable, variables, taskName, datas);
	}

	/**
	 * Mutates the given bean in place and returns that same bean.
	 */
	public DataSourceBean dealConnection(DataSourceBean ds) {
		ds.setPool("");
		return ds;
	}

	/**
	 * 数据上报
	 * 
	 * @param ds
	 * @param insert
	 * @param insertVariable
	 * @param variables
	 * @param datas
	 * @return
	 */
	private int handle(DataSourceBean ds, String insert, String insertVariable, Map<String, RuleVariable> variables,
			String taskName, List<Map<String, Object>> datas) {
		LOG.debug("上报数据源{}", ds);
		LOG.debug("上报数据:{}", datas);
		// Stays 0 unless the batch update and the success count both complete.
		int re = 0;
		Connection conn = null;
		int size = 0;
		try {
			conn = DB.getConnection(ds);
			List<Object[]> params = new ArrayList<Object[]>();
			for (Map<String, Object> data : datas) {
				// The order of these names must match the order of the ? markers in insert,
				// because each row's values are built in this order.
				String[] objs = insertVariable.split(",");
				Object[] values = getValues(data, objs, DBTools.judgeDBType(conn).getIdx(), variables);
				params.add(values);
			}
			if (testState) {// 测试状态，才去解析sql并打印在日志中
				replaceInsertPretreatments(insert, params);
			}
			// llt数据量
			size = params.size();
			DtaDBUtils.batchUpdate(conn, insert, params);
			// The success count is added only after batchUpdate returns without throwing.
			Monitor.addReportNum(taskName, size);
			re = 1;
		} catch (SQLException e) {
			Monitor.addErrReportNum(taskName, size);
			LOG.error("数据上报异常,上报数据:{}", datas, e);
			return re;
		} catch (ClassNotFoundException e) {
			Monitor.addErrReportNum(taskName, size);
			LOG.error("获取连接异常:{}", ds, e);
			return re;
		} catch (Exception e) {
			Monitor.addErrReportNum(taskName, size);
			LOG.error("数据上报异常,上报数据:{}", datas, e);
			return re;
		} finally {
			DB.close(conn);
		}
		return re;
	}

	/**
	 * 拼接组装的insert语句
	 * 
	 * @param insert
	 * @param params
	 */
	public static List<String> replaceInsertPretreatments(String insert, List<Object[]> params) {
		// The rendered statements only go to the debug log, and no list is built from them.
		List<String> list = null;
		try {
			for (Object[] objs : params) {
				String insertSql = replaceInsertPretreatments(insert, objs);
				LOG.debug("#####" + insertSql);
			}
		} catch (Exception e) {
			LOG.error("预处理sql语句出错！", e);
		}
		return list;

	}

	/**
	 * Standalone demo that renders five values into a statement with five ? markers and prints it.
	 */
	public static void main(String[] args) throws Exception {
		String insert = "123?4?6?7?89?";
		Object[] objs = { new Integer(12), new String("value"), new String("value"), new String("value"),
				new String("value") };
		System.out.println(InsertDB.replaceInsertPretreatments(insert, objs));
	}

	/**
	 * 组装insert语句
	 * 
	 * @param insert
	 * @param objs
	 * @return
	 * @throws Exception
	 */
	public static String replaceInsertPretreatments(String insert, Object[] objs) throws Exception {
		// For logging only: string values are wrapped in single quotes and date values pass
		// through unchanged.
		AbstractCreate create = new AbstractCreate() {
			@Override
			public Object getAcString(Object param) {
				return "'" + param + "'";
			}

			@Override
			public Object getAcDate(Object param) {
				return param;
			}
		};
		return create.createInsertSQL(insert, objs);
	}

	/**
	 * 获取值
	 * 
	 * @param data
	 * @param objs
	 * @param dbType
	 * @param variables
	 * @return
	 */
	private Object[] getValues(Map<String, Object> data, String[] objs, int dbType,
			Map<String, RuleVariable> variables) {
		// Returns one value per name, in name order; a name absent from the row becomes an empty
		// string.
		int len = objs.length;
		Object[] values = new Object[len];
		for (int i = 0; i < len; i++) {
			String variableName = objs[i];
			if (data.containsKey(variableName)) {
				// Every name present in the row needs an entry in variables, because
				// changeVariabledType reads its type.
				RuleVariable ruleVarible = variables.get(variableName);
				values[i] = changeVariabledType(ruleVarible, data.get(variableName), dbType);
			} else {
				values[i] = "";
			}
		}
		return values;
	}

	/**
	 * 根据变量类型，匹配插入值的类型
	 * 
	 * @param ruleVarible
	 * @param value
	 * @param dbType
	 * @return
	 */
	private Object changeVariabledType(RuleVariable ruleVarible, Object value, int dbType) {
		// Only type 2 with database index 3 or 1, and type 3 with index 2 or 1, are converted;
		// every other combination returns the value unchanged.
		int variableType = ruleVarible.getVariableType();
		switch (variableType) {
		case 2:// 整型
			if (dbType == 3 || dbType == 1) {
				value = changIntType(value);
			}
			break;
		case 3:// 时间类型
			if (dbType == 2 || dbType == 1) {
				value = changeDateType(value, ruleVarible.getDateFormat());
			}
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * 数字类型判断匹配
	 * 
	 * @param value
	 * @return
	 */
	private Object changIntType(Object value) {
		if (value == null) {
			return 0;
		}
		String str = value.toString().trim();
		if (!str.equals("")) {
			try {
				// A dot must come after the first character, so ".5" goes to Integer.valueOf,
				// fails, and yields 0.
				if (str.indexOf(".") > 0) {
					return Double.valueOf(str);
				} else {
					// Example: "123456789" (9 characters) becomes a Long and "12345678" an
					// Integer; "12.5" became a Double above.
					if (str.length() > 8) {
						return Long.valueOf(str);
					} else {
						return Integer.valueOf(str);
					}
				}
			} catch (Exception e) {
				// A string that fails to parse falls through to the default 0.
				LOG.error("字符转换数值错误：" + str, e);
			}
		}
		LOG.debug("数值为空值赋默认值0");
		return 0;
	}

	/**
	 * 处理时间格式
	 * 
	 * @param value
	 *            待转换的时间
	 * @param dateFormat
	 *            源时间格式
	 * @return
	 */
	private Object changeDateType(Object value, String dateFormat) {
		if (value == null) {
			return null;
		}
		// An empty pattern or the literal text "null" selects the millisecond pattern.
		if (StringUtils.isEmpty(dateFormat) || dateFormat.equalsIgnoreCase("null")) {
			dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
		}
		Object obj = null;
		// An empty value is replaced with a fixed default timestamp string in the millisecond
		// pattern.
		if (value.toString().equals("")) {
			LOG.warn("时间为空值赋默认值2014-01-01 00:00:00.000");
			value = "2014-01-01 00:00:00.000";
		}
		SimpleDateFormat df = null;
		Date date = null;
		try {
			df = new SimpleDateFormat(dateFormat);
			// The value is cast to String, so non-string inputs throw ClassCastException here
			// rather than ParseException.
			date = df.parse((String) value);
			Timestamp ts = new Timestamp(date.getTime());
			obj = ts;
		} catch (ParseException e) {
			LOG.error("时间转换错误{},转换格式{}", value, dateFormat, e);
			// Retries once with "yyyy-MM-dd HH:mm:ss"; that retry cannot recurse again because its
			// pattern equals the checked one, and if it also fails the result is null.
			if (!dateFormat.equals("yyyy-MM-dd HH:mm:ss")) {// 如果时间转换为配置中的时间格式失败，则强制转换一次
				obj = changeDateType(value, "yyyy-MM-dd HH:mm:ss");
				LOG.warn("再次进行时间格式转换,时间{},格式{},转换结果{}", value, dateFormat, obj);
			}
		}
		return obj;
	}

}
