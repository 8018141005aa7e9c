/*
 * Reads the ISP configuration for filters, adapters, translators and users into beans with
 * commons-dbutils, and deletes, inserts or updates adapter rows. Every method takes a Connection
 * that the caller owns and does not close or commit it. The read methods alias each column to a
 * quoted camel-case label, which BeanListHandler matches to the bean property of the same name.
 * The write methods build SQL and pass it to DBUtils.update, returning its int result.
 */
package com.solretec.frame.isp.dao;

import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.FilterBean;
import com.solretec.frame.isp.bean.TranslateBean;
import com.solretec.frame.isp.bean.User;
import com.solretec.pub.db.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

public class ConfDao{
	/**
	 * 关于filter的配置信息
	 */
	public static List<FilterBean> getFilterBeans(Connection conn) throws SQLException {
		List<FilterBean> tmps = null;
		try {
			// The aliases are quoted so the database keeps their lower and upper case; unquoted,
			// Oracle would uppercase them to FILTERSORT and so on, and they would no longer match
			// property names such as filterSort.
			String sql = "SELECT I_ID AS \"id\", S_EN_NAME AS \"enName\", S_ADAPTER_CLASS AS \"adapterClass\", S_FILTER_CLASS AS \"filterClass\", I_FILTER_SORT AS \"filterSort\" FROM T_ISP_FILTER";
			QueryRunner runner = new QueryRunner();
			// BeanListHandler creates one FilterBean per row, so a table with no rows gives an
			// empty list rather than null.
			tmps = runner.query(conn, sql, new BeanListHandler<FilterBean>(FilterBean.class));
		} catch (SQLException e) {
			throw e;
		} 
		return tmps;
	}
	
	
	/**
	 * 删除漫游上游配置信息
	 * @return 返回删除的记录数
	 */
	public static int deleteAdapter(Connection conn, String whereClause) throws Exception {
		// whereClause is appended as raw SQL after "WHERE ". A null value leaves the DELETE with
		// no condition, which removes every adapter row.
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_ISP_ADAPTER ");
		if (whereClause != null){
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}
	
	/**
	 * 添加漫游上游配置信息
	 */
	public static int addAdapter(Connection conn, AdapterBean bean) throws Exception{
		// The order of this array must match the ten columns and the ten placeholders below;
		// moving one value shifts every later column.
		Object[] list = new Object[]{bean.getId(), bean.getEnName(), bean.getCnName(), bean.getAdapterClass(),bean.getTimeOut(), bean.getTimeQuantum(), bean.getEditTime(), bean.getEnable(), bean.getMaxConnection(), bean.getInterval()};
		return DBUtils.update(conn, "INSERT INTO T_ISP_ADAPTER( I_ID, S_EN_NAME, S_CN_NAME, S_CLASS, I_TIME_OUT, I_TIME_QUANTUM, D_EDIT_TIME, I_ENABLE, I_MAX_CONNECTION, I_INTERVAL) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", list);
	}
	
	/**
	 * 编辑漫游上游配置信息
	 */
	public static int updateAdapter(Connection conn, String setClause, String whereClause) throws Exception{
		// A null connection returns 0 without reaching the database. Both clauses are inserted
		// verbatim: setClause "I_ENABLE = 0" with whereClause "I_ID = 3" gives "UPDATE
		// T_ISP_ADAPTER SET I_ENABLE = 0 WHERE I_ID = 3".
		if (conn == null) return 0;
		String sql = "UPDATE T_ISP_ADAPTER SET " + setClause + " WHERE " + whereClause;
		return DBUtils.update(conn, sql);
	}
	
	/**
	 * 获取漫游上游配置信息
	 */
	public static List<AdapterBean> getAdapterBeans(Connection conn, String where) throws SQLException {
		// where is appended directly after the table name, so it must carry its own keyword, for
		// example "WHERE I_ENABLE = 1". Null becomes an empty string, meaning no filter.
		if ( where == null) { where = ""; }
		String sql = "SELECT I_ID AS \"id\", S_EN_NAME AS \"enName\", S_CN_NAME AS \"cnName\", S_CLASS AS \"adapterClass\", I_TIME_OUT AS \"timeOut\", I_TIME_QUANTUM AS \"timeQuantum\", D_EDIT_TIME AS \"editTime\", I_ENABLE AS \"enable\", I_MAX_CONNECTION AS \"maxConnection\", I_INTERVAL AS \"interval\" FROM T_ISP_ADAPTER " + where;
		
		List<AdapterBean> tmps = null;
		try {
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<AdapterBean>(AdapterBean.class));
		} catch (SQLException e) {
			throw e;
		} 
		return tmps;
	}
	
	
	/**
	 * 关于Translate的配置信息
	 */
	public static List<TranslateBean> getTranslateBeans(Connection conn) throws SQLException {
		List<TranslateBean> tmps = null;
		try {
			// Uses the same quoted-alias mapping as the filter query, with translateClass in place
			// of filterClass.
			String sql = "SELECT I_ID AS \"id\", S_EN_NAME AS \"enName\", S_ADAPTER_CLASS AS \"adapterClass\", S_TRANSLATE_CLASS AS \"translateClass\" FROM T_ISP_TRANSLATE";
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<TranslateBean>(TranslateBean.class));
		} catch (SQLException e) {
			throw e;
		} 
		return tmps;
	}
	
	
	/**
	 * 获取 用户
	 */
	public static List<User> getUsers(Connection conn) throws SQLException {
		List<User> tmps = null;
		try {
			// The password and admin columns are mapped onto User exactly as stored; nothing here
			// transforms them.
			String sql = "SELECT I_ID AS \"id\", S_NAME AS \"name\", S_PASSWORD AS \"password\", I_ADMIN AS \"admin\",  S_REMARK AS \"remark\" FROM T_ISP_USER";
			QueryRunner runner = new QueryRunner();
			tmps = runner.query(conn, sql, new BeanListHandler<User>(User.class));
		} catch (SQLException e) {
			throw e;
		} 
		return tmps;
	}

	
}
