/*
 * Maps one row of T_TDTA_ENUM, an id with a name, key and value, to an object and builds SQL to
 * insert, update, query and delete such rows. insert and updateByPk read the four declared fields
 * through their getters and bind them, in getDeclaredFields order, to the fixed column list I_ID,
 * S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE. Inside this package the simple name Enum refers to this
 * class, not java.lang.Enum.
 */
package com.solretec.frame.tdta.entity;

import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.DBUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
   ORM映射实体类,数据库字段映射版
   直接根据变量名生成可执行的sql语句
   
   默认变量名为表字段名，请遵守规范。
*/
public class Enum{
	/**
	 * Each of these four fields needs a getter and setter for getPropertValueByObj, and their
	 * count sets the number of placeholders.
	 */
	private Integer id;
	private String enumName;
	private String enumKey;
	private String enumValue;

	/**
	   添加对象
	   @param conn :为空时不执行，返回0
	   @return 
	   @throws Exception 
	*/
	public int insert(Connection conn) throws Exception {
		// Without a connection nothing is written and 0 is returned.
		if (conn == null) {
			return 0;
		}
		StringBuffer sb = new StringBuffer();
		List<Object> values = new ArrayList<Object>();
		if (this != null) {
			if (this.getClass().getSimpleName() != null) {
				Field[] fields = this.getClass().getDeclaredFields();
				for (Field field : fields) {
					Object value = Enum.getPropertValueByObj(this, field);
					values.add(value);
					// Four fields give "?,?,?,?,", which the step below trims to "?,?,?,?".
					sb.append("?,");
				}
			}
		}
		String valueStr = sb.toString();
		if(valueStr != null && !"".equals(valueStr)){
			if (valueStr.indexOf(",") != -1) {
				valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
			}
		}
		String sql = new StringBuffer("INSERT INTO T_TDTA_ENUM(")
						.append("I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE) VALUES("+ valueStr + ")").toString();
		return DBUtils.update(conn, sql, values.toArray());
	}
	
	/**
	   添加对象的预编译sql。
	   注意：只生成预编译的SQL，需要自己对预编译的字段赋值。
	   @return 
	   @throws IllegalArgumentException 
	   @throws IntrospectionException 
	   @throws IllegalAccessException 
	   @throws InvocationTargetException 
	*/
	public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException{
		StringBuffer sb = new StringBuffer();
		// Placeholders come from the declared fields of the class, not from an instance, so the
		// caller binds the four values in column order.
		Field[] fields = Enum.class.getDeclaredFields();
		if (fields.length > 0) {
			for(int i=0; i<fields.length; i++){
				sb.append("?,");
			}
		}
		String valueStr = sb.toString();
		
		if (valueStr.indexOf(",") != -1) {
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		}
		return new StringBuffer("INSERT INTO T_TDTA_ENUM(")
			.append("I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE) VALUES("+ valueStr + ")").toString();
	}

	/**
	 * 注意这个setClause参数，请自己用户传递.
	 * 如果setClause来自页面传递，请拦截关键字。
	 * 不要用户穿什么就是什么，好的编程习惯是库表的字段限定。
	   @param setClause: 字段和值，如：age = 18
	   @param whereClause： where 子句，如：name='tom'
	   @return 
	   @throws Exception 
	*/
	public static int update(Connection conn, String setClause, String whereClause) throws Exception {
		if (conn == null) {
			return 0;
		}
		// Both clauses are inserted as given with no bound parameters; setClause "S_ENUM_VALUE =
		// 'x'" and whereClause "I_ID = 3" give "UPDATE T_TDTA_ENUM SET S_ENUM_VALUE = 'x' WHERE
		// I_ID = 3".
		String sql = "UPDATE T_TDTA_ENUM SET " + setClause + " WHERE " + whereClause;
		return DBUtils.update(conn, sql);
	}
	
	/**
	   按主键更新对象的所有字段
	   
	   @param conn
	   @param pkFieldName:主键对应的变量名
	   @param pkDbName:主键对应的数据库字段名
	   
	   @return 
	   @throws Exception 
	*/
	public int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception {
		if(conn == null || (pkFieldName == null || "".equals(pkFieldName)) || (pkDbName == null || "".equals(pkDbName))){
			return 0;
		}
		List<Object> list = new ArrayList<Object>();
		Field[] fields = this.getClass().getDeclaredFields();
		Object pkValue = null;
		for (Field field : fields) {
			Object fValue = Enum.getPropertValueByObj(this, field);
			list.add(fValue);
			// The key value is read in the same pass as the SET values; an unknown pkFieldName
			// leaves it null.
			if(pkFieldName.equals(field.getName())){
				pkValue = fValue;
			}
		}
		String sql = new StringBuffer("UPDATE T_TDTA_ENUM SET ")
					.append("I_ID = ?, S_ENUM_NAME = ?, S_ENUM_KEY = ?, S_ENUM_VALUE = ? WHERE ")
					.append(pkDbName + " = ?").toString(); 
		
		// Bound after the four SET values, so the statement takes five parameters; with pkDbName
		// "I_ID" it ends "WHERE I_ID = ?".
		list.add(pkValue);
		return DBUtils.update(conn, sql, list.toArray());
	}

	/**
	   查询满足条件的所属记录
	   @param stm:数据库的执行对象 Statement
	   @param whereClause
	   @return 
	   @throws SQLException 
	   @throws IntrospectionException 
	*/
	public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE FROM T_TDTA_ENUM ");
		if (whereClause != null) {
			sb.append("WHERE " + whereClause.toString());
		}
		// The caller owns stm and closes the returned ResultSet; a null whereClause returns every
		// row.
		return stm.executeQuery(sb.toString());
	}
	
	/**
	   查询满足条件的所属记录
	   @param conn
	   @param whereClause :条件语句，如：name like '%tom%' and sex is not null
	   @param maxRows:返回记录的最大行，0表示不限
	   @return List<Enum>:多条记录
	   @throws Exception 
	*/
	public static List<Enum> find(Connection conn, String whereClause, int maxRows) throws Exception {
		// Null for a missing connection, but an empty list when nothing matches.
		if (conn == null) {
			return null;
		}
		List<Enum> list = new ArrayList<Enum>();
		Statement stm = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE FROM T_TDTA_ENUM ");
			if (whereClause != null) {
				sb.append("WHERE " + whereClause.toString());
			}
			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next()) {
				Enum obj = (Enum) DBTools.getObjectValue(rs, Enum.class);
				list.add(obj);
				// A positive maxRows stops reading once that many objects are collected. Zero or a
				// negative value never matches the list size, so all rows are read.
				if (maxRows != 0) {
					if (list.size() == maxRows) {
						break;
					}
				}
			}
		} finally {
			DBUtils.close(rs);
			DBUtils.close(stm);
		}
		return list;
	}

	/**
	   删除满足条件的对象
	   @param conn
	   @param whereClause:条件语句 ，如name='222'
	   @return 
	   @throws Exception 
	*/
	public static int delete(Connection conn, String whereClause) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_ENUM ");
		if (whereClause != null) {
			sb.append("WHERE " + whereClause);
		}
		// With whereClause null the statement has no WHERE and deletes every row of T_TDTA_ENUM.
		return DBUtils.update(conn, sb.toString());
	}
	

	/**
	   根据对象，返回对象的属性值（日期转为Timestamp，作为SQL参数）
	   @return 
	   @throws IntrospectionException 
	   @throws InvocationTargetException 
	   @throws IllegalAccessException 
	   @throws IllegalArgumentException 
	*/
	private static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object returnObj = null;
		PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass());
		Method getMethod = pd.getReadMethod();
		Object object = getMethod.invoke(obj);
		// A null getter result returns null before the Date check; Dates become Timestamps with
		// the same milliseconds.
		if(object == null){
			return returnObj;
		}else {
			if (object instanceof Date) {
				Date d = (Date) object;
				returnObj = new Timestamp(d.getTime());
			} else {
				returnObj = object;
			}
		}
		return returnObj;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	public String getEnumName() {
		return enumName;
	}

	public void setEnumValue(String enumValue) {
		this.enumValue = enumValue;
	}

	public String getEnumValue() {
		return enumValue;
	}

	public void setEnumKey(String enumKey) {
		this.enumKey = enumKey;
	}

	public String getEnumKey() {
		return enumKey;
	}
}
