/*
 * Static JDBC helpers that open connections through DB, either from the configured default data
 * source or by id, run updates with optional bound parameters, and turn query results into lists
 * of row maps. Statements and result sets opened here are closed in finally blocks, but
 * connections stay open and callers must close them themselves.
 */
package com.solretec.pub.db;

import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.connector.bean.DataSourceBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用数据库操作
 */
public class DBUtils {

	/**
	 * 第一个加载的数据源的连接
	 */
	public static Connection getConnection() throws SQLException, ClassNotFoundException {
		// A null result becomes an SQLException, so callers get an exception rather than a null
		// connection.
		DataSourceBean ds = MultipleUtilityConf.findDataSource(null);
		if (ds == null) {
			throw new SQLException("没有配置数据源");
		}
		return DB.getConnection(ds);
	}

	public static Connection getConnection(String dataSourceId) throws SQLException, ClassNotFoundException {
		return DB.getConnection(dataSourceId);
	}

	public static int update(Connection conn, String sql) throws SQLException {
		return DB.update(conn, sql);
	}

	/**
	 * 预编译执行，null按字符串空值绑定，java.util.Date按时间戳绑定
	 */
	public static int update(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			// Null params binds nothing, and JDBC indexes start at 1, so {"a", null} binds index 1
			// to "a" and index 2 to SQL NULL.
			for (int i = 0; params != null && i < params.length; i++) {
				Object v = params[i];
				if (v == null) {
					ps.setNull(i + 1, Types.VARCHAR);
				} else if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Timestamp)) {
					ps.setTimestamp(i + 1, new Timestamp(((Date) v).getTime()));
				} else {
					ps.setObject(i + 1, v);
				}
			}
			return ps.executeUpdate();
		} finally {
			// Closes the statement even when binding or execution throws, while the connection
			// stays open.
			close(ps);
		}
	}

	/**
	 * 查询结果：每行一个HashMap，键为列标签
	 */
	public static List<Map<String, Object>> query(Connection conn, String sql) throws SQLException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Statement stm = conn.createStatement();
		ResultSet rs = null;
		try {
			rs = stm.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// Labels follow SQL aliases, and two columns with the same label leave only the
				// later value in the row map.
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				list.add(row);
			}
		} finally {
			close(rs);
			close(stm);
		}
		return list;
	}

	public static void close(Connection conn) {
		DB.close(conn);
	}

	public static void close(Statement stm) {
		DB.close(stm);
	}

	public static void close(ResultSet rs) {
		DB.close(rs);
	}
}
