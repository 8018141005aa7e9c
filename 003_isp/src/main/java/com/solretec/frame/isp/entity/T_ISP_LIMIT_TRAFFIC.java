/*
 * Maps rows of T_ISP_LIMIT_TRAFFIC, each tying an adapter class and a user name to an interval,
 * and runs insert, update, select and delete statements against that table. insert reads every
 * declared field through its getter and writes it as a SQL literal, while getPreInsertSQL gives
 * the same column list with ? placeholders. The find methods use a fixed four-column list; the
 * Connection variant maps each row through DBTools and releases the result set and statement
 * itself, while the Statement variant leaves both to the caller.
 */
package com.solretec.frame.isp.entity;

import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.DBUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class T_ISP_LIMIT_TRAFFIC {
	
	/**
	 * Every declared field becomes a column in insert and getPreInsertSQL, so the field set must
	 * match the table's columns.
	 */
	private Integer I_ID;//主键
	private String S_ADAPTER_CLASS;//适配器类
	private String S_USER_NAME;//限流用户名
	private Integer I_INTERVAL;//限流间隔
	
	/**
	 * Returns 0 for a null conn; otherwise runs one INSERT built from the getters and returns the
	 * DBUtils.update result.
	 */
	public int insert(Connection conn)
			throws Exception {
		if (conn == null)
			return 0;
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		if (this.getClass().getSimpleName()!=null) {
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				// For example I_INTERVAL 30 gives 30 and S_USER_NAME a'b gives 'a''b'; an unset
				// field gives null.
				Object value = getPropertValueByObj(this, field);
					
				sb1.append(field.getName() + ",");
				sb2.append(value + ",");
			}
		}
		String fieldStr = sb1.toString();
		String valueStr = sb2.toString();

		if (valueStr != null
				&& !"".equals(valueStr)) {
			// Strips the trailing comma left by the loop from both lists; with no fields both
			// lists would stay empty.
			if (fieldStr.indexOf(",") != -1)
				fieldStr = fieldStr.substring(0, fieldStr
						.lastIndexOf(","));
			if (valueStr.indexOf(",") != -1)
				valueStr = valueStr.substring(0, valueStr
						.lastIndexOf(","));
		} 


		String sql = "INSERT INTO T_ISP_LIMIT_TRAFFIC("
				+ fieldStr + ") VALUES(" + valueStr + ")";
		return DBUtils.update(conn, sql);
	}
	
	/**
	 * Same columns as insert but with four ? marks, one per field, in getDeclaredFields order.
	 */
	public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException {
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		Field[] fields = T_ISP_LIMIT_TRAFFIC.class.getDeclaredFields();
		if (fields.length > 0) {
			for (Field field : fields) {
				sb1.append(field.getName() + ",");
				sb2.append("?,");
			}
		}
		String fieldStr = sb1.toString();
		String valueStr = sb2.toString();
		if (fieldStr.indexOf(",") != -1)
			fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
		if (valueStr.indexOf(",") != -1)
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		
		String sql = "INSERT INTO T_ISP_LIMIT_TRAFFIC(" + fieldStr + ") VALUES("
				+ valueStr + ")";
		return sql;
	}

	/**
	 * setClause and whereClause are inserted verbatim, so a condition such as I_ID=3 goes in
	 * exactly as written.
	 */
	public static int update(Connection conn, String setClause, String whereClause)
			throws Exception {
		if(conn==null) 
			return 0;
		String sql = "UPDATE T_ISP_LIMIT_TRAFFIC SET " + setClause  +" WHERE " + whereClause;
		return DBUtils.update(conn , sql);
	}


	/**
	 * Leaves the ResultSet and stm open for the caller to read and close.
	 */
	public static ResultSet find(Statement stm, String whereClause) throws SQLException,
			IntrospectionException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID,S_ADAPTER_CLASS,S_USER_NAME,I_INTERVAL FROM T_ISP_LIMIT_TRAFFIC ");
		if(whereClause != null){
			sb.append("WHERE " + whereClause.toString());
		}
		return stm.executeQuery(sb.toString());
	}
	
	/**
	 * maxRows caps the list size and 0 returns every row; e.g. maxRows 1 returns at most the first
	 * row. A null conn returns null.
	 */
	public static List<T_ISP_LIMIT_TRAFFIC> find(Connection conn, String whereClause, int maxRows)
			throws Exception {
		if(conn==null) 
			return null;
		List<T_ISP_LIMIT_TRAFFIC> list = new ArrayList<T_ISP_LIMIT_TRAFFIC>();
		
		Statement stm = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID,S_ADAPTER_CLASS,S_USER_NAME,I_INTERVAL FROM T_ISP_LIMIT_TRAFFIC ");
			if(whereClause != null){
				sb.append("WHERE " + whereClause.toString());
			}
			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next()) {
				T_ISP_LIMIT_TRAFFIC obj = (T_ISP_LIMIT_TRAFFIC) DBTools
						.getObjectValue(rs, T_ISP_LIMIT_TRAFFIC.class);
				list.add(obj);
				if(maxRows != 0 && list.size() == maxRows)
					break;
			}
		} finally {
			// Runs in finally so both are closed even if a row fails to map.
			com.solretec.pub.db.DBUtils.close(rs);
			com.solretec.pub.db.DBUtils.close(stm);
		}
		return list;
	}
	
	/**
	 * A null whereClause sends DELETE without WHERE, removing all rows.
	 */
	public static int delete(Connection conn, String whereClause) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_ISP_LIMIT_TRAFFIC ");
		if(whereClause != null){
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn , sb.toString());
	}
	
	/**
	 * Builds SQL literal text from the getter result: java.sql.Date as a quoted Timestamp string,
	 * String quoted with ' doubled, other types as is, null as null.
	 */
	private static Object getPropertValueByObj(Object obj, Field field)
			throws IntrospectionException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Object returnObj = null;
			// Fails with IntrospectionException if the field lacks a get or set method of the
			// matching name.
			PropertyDescriptor pd = new PropertyDescriptor(
					firstWordToUp(field.getName()), obj.getClass());
			// 得到get方法
			Method getMethod = pd.getReadMethod();
			// 执行get方法，返回值
			Object object = getMethod.invoke(obj);
			if (object != null) {
				if (object instanceof Date) {
					Date d = (Date) object;
					returnObj = new Timestamp(d.getTime());
					returnObj = "'"+returnObj+"'";

				} else if (object instanceof String) {
					returnObj = "'"+((String) object).replace("'", "''")+"'";
				}else{
					returnObj = object;
				}
			}
		return returnObj;
	}

	/**
	 * Uppercases the first character only; the field names here already start uppercase.
	 */
	private static String firstWordToUp(String source) {
		String first = source.substring(0, 1);
		String other = source.substring(1, source.length());
		String result = first.toUpperCase() + other;
		return result;
	}
	
	public void setI_ID(Integer i_ID) {
		I_ID = i_ID;
	}
	public Integer getI_ID() {
		return I_ID;
	}
	public void setS_ADAPTER_CLASS(String s_ADAPTER_CLASS) {
		S_ADAPTER_CLASS = s_ADAPTER_CLASS;
	}
	public String getS_ADAPTER_CLASS() {
		return S_ADAPTER_CLASS;
	}
	public void setS_USER_NAME(String s_USER_NAME) {
		S_USER_NAME = s_USER_NAME;
	}
	public String getS_USER_NAME() {
		return S_USER_NAME;
	}
	public void setI_INTERVAL(Integer i_INTERVAL) {
		I_INTERVAL = i_INTERVAL;
	}
	public Integer getI_INTERVAL() {
		return I_INTERVAL;
	}
}
