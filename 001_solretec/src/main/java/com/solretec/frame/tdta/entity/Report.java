/*
 * Maps rows of table T_TDTA_REPORT to Report beans and runs their INSERT, UPDATE, SELECT and
 * DELETE statements over JDBC. insert and updateByPk read each declared field through its bean
 * getter (getPropertValueByObj) and bind the values by position with setParameter, so the declared
 * field order must match the column lists written in the SQL. The static update, find and delete
 * append caller-supplied SQL fragments to fixed statement text, and the Connection-based find
 * turns each row into a Report through DBTools.getObjectValue. The caller owns the connection;
 * statements opened here are handed to DBUtils.close in finally blocks.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Report
{
	/**
	 * The eight fields below are bound in getDeclaredFields order against I_ID, S_TEMPLATE_NAME,
	 * S_INSERT, S_INSERT_VARIABLE, S_DATASOURCE, I_REPORT_TYPE, S_FOLDER, I_ENABLE. Adding,
	 * removing or reordering a field changes the placeholder count or shifts the bindings.
	 */
	private int id;
	private String templateName;
	private String insert;
	private String insertVariable;
	/**
	 * getDbType classifies this text by the JDBC driver class name it contains.
	 */
	private String datasource;
	/**
	 * These defaults mean a new Report inserts I_REPORT_TYPE 1 and I_ENABLE 0 unless the setters
	 * change them.
	 */
	private int reportType = 1;
	private String folder;
	private int enable = 0;

	/**   
	 * 以入参conn为Connection对象，将当前对象填充为数据库表（T_TDTA_REPORT）
	 * 对应的一条记录，即，在T_TDTA_REPORT表中新增一条以当前对象属性值组成的记录。
	 * @param  conn     Connection对象
	 * @return int      型，表示SQL语句在数据库中所影响的记录数。
	 * @throws Exception  
	*/
	public int insert(Connection conn) throws Exception
	{
		// A null connection returns 0 rows affected instead of throwing.
		if(conn==null)
		{
			return 0;
		}
		
		Field[] fields = getClass().getDeclaredFields();
		
		PreparedStatement ps = null;
		
		try
		{
			// getPreInsertSQL emits one placeholder per declared field, so parameter i+1 lines up
			// with fields[i].
			ps = conn.prepareStatement(getPreInsertSQL());
			for (int i = 0; i < fields.length; i++)
			{
				// Each value is read through the bean getter, and a null value is bound as SQL
				// NULL by setParameter.
				setParameter(ps, i + 1, getPropertValueByObj(this,fields[i]));
			}
			return ps.executeUpdate();
		}
		finally
		{
			// The finally block runs even when a getter or executeUpdate throws; the connection
			// itself is not touched.
			DBUtils.close(ps);
		}
	}
	
	/**
	 * Builds the INSERT with one '?' per declared field. For Report's eight fields the loop gives
	 * '?,?,?,?,?,?,?,?,', and cutting the trailing comma yields VALUES(?,?,?,?,?,?,?,?).
	 */
	public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException
	{
		StringBuffer sb = new StringBuffer();
		Field[] fields = Report.class.getDeclaredFields(); 
		if(fields.length > 0)
		{
			for (int i = 0; i < fields.length; i++) 
	        {
				sb.append("?,");
			}
		}
		
		String valueStr = sb.toString();
		// With no declared fields the buffer holds no comma and VALUES() stays empty.
		if(valueStr.indexOf(",")!=-1)
		{
			valueStr = valueStr.substring(0,valueStr.lastIndexOf(","));
		}
		String sql = "INSERT INTO T_TDTA_REPORT"+
				"(I_ID, S_TEMPLATE_NAME, S_INSERT, S_INSERT_VARIABLE, S_DATASOURCE, I_REPORT_TYPE, S_FOLDER, I_ENABLE)"+
				" VALUES("+valueStr+")";
		return sql;
	}
	
	/**
	 * setClause and whereClause are pasted in verbatim and WHERE is always written, so both must
	 * be non-null SQL fragments. The result is whatever count DBUtils.update returns.
	 */
	public static int update(Connection conn,String setClause,String whereClause) throws Exception
	{
		if(conn == null)
		{
			return 0;
		}
		String sql = "UPDATE T_TDTA_REPORT SET "+setClause +" WHERE "+ whereClause;
        return DBUtils.update(conn, sql);	
	}
	
	/**   
	 * 更新数据库T_TDTA_REPORT表中相应记录
	 * @param  conn Connection对象
	 * @param  pkFieldName 需要更新列的主键字段名字
	 * @param  pkDbName 需要更新列的主键对应在数据库表中的字段名字
	 * @return int 定影响行数
	 * @throws Exception
	 */
	public int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception
	{
		// A null connection, or a null or empty name, returns 0 without touching the database.
		if(conn==null || pkFieldName==null || "".equals(pkFieldName) || pkDbName==null || "".equals(pkDbName))
		{
			return 0;
		}
		List<Object> list = new ArrayList<Object>();
		
		Field[] fields = this.getClass().getDeclaredFields();
		
		Object pkValue=null;
		Object fValue=null;
		// A single pass collects every field value in declaration order and picks the value of the
		// field whose Java name equals pkFieldName.
		for (Field field : fields)
		{
			fValue = getPropertValueByObj(this,field);
			list.add(fValue);
			if(pkFieldName.equals(field.getName()))
			{
				 pkValue = fValue;
			}
		}
		
		// pkDbName is a column name spliced into the SQL, while pkFieldName is a Java field name.
		// For example, with "id" and "I_ID", parameters 1 to 8 set all columns and parameter 9
		// carries the id.
		String sql = "UPDATE T_TDTA_REPORT SET I_ID = ?, S_TEMPLATE_NAME = ?, S_INSERT = ?, S_INSERT_VARIABLE = ?, S_DATASOURCE = ?, I_REPORT_TYPE = ?, S_FOLDER = ?, I_ENABLE = ? WHERE "+pkDbName+ " = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			int index = 1;
			for (Object object : list)
			{
				setParameter(ps, index++, object);
			}
			// If no field matched pkFieldName, pkValue stays null and is bound as SQL NULL, which
			// an equality test in WHERE never matches.
			setParameter(ps, index, pkValue);
		
			return ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(ps);
		}
	}
	/**
	 * 查询 sql
	 * @param stm
	 * @return 指定条件的数据集合。
	 * @throws SQLException 
	 */
	public static ResultSet find(Statement stm,String whereClause) throws SQLException , IntrospectionException
	{
		// Runs the SELECT on the caller's Statement and returns the open ResultSet; closing it is
		// left to the caller. A null whereClause selects every row.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_INSERT, S_INSERT_VARIABLE, S_DATASOURCE, I_REPORT_TYPE, S_FOLDER, I_ENABLE FROM T_TDTA_REPORT ");
		if(whereClause!=null)
		{
			sb.append("WHERE "+whereClause.toString());
		}
		return stm.executeQuery(sb.toString());
	}
	
	/**
	 * Returns null for a null connection, otherwise a list that is empty when no row matches.
	 */
	public static List<Report> find(Connection conn, String whereClause, int maxRows) throws Exception
	{
		if(conn==null)
		{
			return null;
		}
		List<Report> list = new ArrayList<Report>();
		Statement stm=null;
		ResultSet rs=null;
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_INSERT, S_INSERT_VARIABLE, S_DATASOURCE, I_REPORT_TYPE, S_FOLDER, I_ENABLE FROM T_TDTA_REPORT ");
			if(whereClause!=null)
			{
				sb.append("WHERE "+whereClause.toString());
			}
			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while(rs.next())
			{
				Report obj = (Report)DBTools.getObjectValue(rs,Report.class);
				list.add(obj);
				// A maxRows of 0 means no limit. With maxRows 2 and five matching rows, the loop
				// stops right after the second row is added.
				if(maxRows!=0)
				{
					if(list.size()==maxRows)
					{
						break;
					}
				}
			}
		}
		finally
		{
			// The result set is closed before its statement.
			DBUtils.close(rs);
			DBUtils.close(stm);
		}
		
		return list;
	}
	
	/**
	 * A null whereClause omits WHERE, so every row of T_TDTA_REPORT is deleted.
	 */
	public static int delete(Connection conn,String whereClause) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_REPORT ");
		if(whereClause!=null)
		{
			sb.append("WHERE "+whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}
	
	/**
	 * Reads the value through the JavaBeans getter, not the field itself. PropertyDescriptor
	 * throws IntrospectionException when the field lacks a matching getter and setter. Date values
	 * become Timestamp with the same milliseconds; anything else, null included, passes through
	 * unchanged.
	 */
	private static Object getPropertValueByObj(Object obj,Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Object returnObj=null;
		PropertyDescriptor pd = new PropertyDescriptor(field.getName(),obj.getClass());
		Method getMethod = pd.getReadMethod();
		Object object = getMethod.invoke(obj);
		
		if(object != null)
		{
			if(object instanceof Date)
			{
				Date d = (Date) object;
				returnObj = new Timestamp(d.getTime());
			}
			else
			{
				returnObj = object;
			}
		}
		return returnObj;
	}

	private static void setParameter(PreparedStatement ps, int index, Object value) throws SQLException
	{
		// A null is bound with type VARCHAR whatever the column type; non-null values go through
		// setObject and the driver picks the SQL type.
		if(value == null)
		{
			ps.setNull(index, Types.VARCHAR);
		}
		else
		{
			ps.setObject(index, value);
		}
	}

	public void setEnable(int enable) 
	{
		this.enable = enable;
	}

	public int getEnable() 
	{
		return enable;
	}

	public void setInsert(String insert)
	{
		this.insert = insert;
	}

	public String getInsert() 
	{
		return insert;
	}

	public void setFolder(String folder) 
	{
		this.folder = folder;
	}

	public String getFolder() 
	{
		return folder;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public int getId() 
	{
		return id;
	}

	public void setReportType(int reportType) 
	{
		this.reportType = reportType;
	}

	public int getReportType()
	{
		return reportType;
	}

	public String getInsertVariable() 
	{
		return insertVariable;
	}

	public void setInsertVariable(String insertVariable)
	{
		this.insertVariable = insertVariable;
	}

    @Override
    public String toString()
    {
     
        // DEFAULT_STYLE prints all fields, found by reflection, on a single line.
        return new ReflectionToStringBuilder(this,ToStringStyle.DEFAULT_STYLE).toString();
    }

	public String getDatasource() 
	{
		return datasource;
	}

	public void setDatasource(String datasource) 
	{
		this.datasource = datasource;
	}
	
	/**
	 * Returns 1 when the text contains the MySQL driver class, 2 for Oracle, 3 for either the
	 * Sybase jdbc3 or jdbc4 driver, and 0 when it is null, empty or unrecognised. Checks run in
	 * that order, so a string naming several drivers gets the first match.
	 */
	public int getDbType()
	{
		int dbType = 0;
		if(datasource==null || datasource.length()==0)
		{
			dbType = 0;
		}
		else
		{
			if(datasource.contains("com.mysql.jdbc.Driver"))
			{
				dbType = 1;
			}
			else if(datasource.contains("oracle.jdbc.driver.OracleDriver"))
			{
				dbType = 2;
			}
			else if(datasource.contains("com.sybase.jdbc3.jdbc.SybDriver"))
			{
				dbType = 3;
			}
			else if(datasource.contains("com.sybase.jdbc4.jdbc.SybDriver"))
			{
				dbType = 3;
			}
			else
			{
				dbType = 0;
			}
		}
		return dbType;
	}

}
