/*
 * Reads and writes T_TDTA_TASK rows as Task beans through JDBC. Inserts and key-based updates
 * collect the value of each non-static field from its getter and bind it by position against a
 * fixed column list, so field declaration order matters. Queries either return a raw ResultSet to
 * the caller or build a capped list through DBTools.getObjectValue. Clause-taking methods place
 * caller-supplied SQL text directly into the statement.
 */
package com.solretec.frame.tdta2.entity;

import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.DBUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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

public class Task
{
	/**
	 * Column-to-property aliases; as a static field it is excluded from the reflective loops and
	 * is not a column.
	 */
	public static final String SQL_SELECT = "SELECT I_ID AS \"id\", S_TASK_NAME AS \"taskName\", S_ADAPTER_NAME AS \"adapterName\", I_ENABLE AS \"enable\", " + "I_MAX_READ_LINE AS \"maxReadLine\", S_FOLDER AS \"folder\", S_RULE_FILE_NAME AS \"ruleFileName\", S_ENCODING AS \"encoding\" " + "FROM T_TDTA_TASK";

	/**
	 * Returns 0 for a null connection, otherwise the row count from executeUpdate. Only the
	 * prepared statement is closed here.
	 */
	public int insert(Connection conn) throws Exception
	{
		if (conn == null)
		{
			return 0;
		}
		PreparedStatement ps = null;
		try
		{
			// The eight non-static fields must appear in the same order as I_ID through
			// S_ENCODING, because the loop below binds them by position.
			ps = conn.prepareStatement(getPreInsertSQL());
			int index = 0;
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields)
			{
				// static constants are not table columns
				if (Modifier.isStatic(field.getModifiers()))
				{
					continue;
				}
				// Each value comes from the field's getter, with dates converted to Timestamp
				// before binding.
				setParameter(ps, ++index, getPropertValueByObj(this, field), field.getType());
			}
			return ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(ps);
		}
	}

	/**
	 * Generates one placeholder for each of the eight instance fields, so the VALUES list has
	 * eight question marks to match the eight named columns.
	 */
	public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException
	{
		StringBuffer sb = new StringBuffer();
		Field[] fields = null;
		fields = Task.class.getDeclaredFields();
		if (fields.length > 0)
		{
			for (int i = 0; i < fields.length; i++)
			{
				// one placeholder per column, static constants excluded
				if (!Modifier.isStatic(fields[i].getModifiers()))
				{
					sb.append("?,");
				}
			}

		}
		String valueStr = sb.toString();
		// Removes the final comma, so "?,?,?," becomes "?,?,?". An empty string is left unchanged.
		if (valueStr.indexOf(",") != -1)
		{
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO T_TDTA_TASK(");
		buffer.append("I_ID, ");
		buffer.append("S_TASK_NAME, ");
		buffer.append("S_ADAPTER_NAME, ");
		buffer.append("I_ENABLE, ");
		buffer.append("I_MAX_READ_LINE, ");
		buffer.append("S_FOLDER, ");
		buffer.append("S_RULE_FILE_NAME, ");
		buffer.append("S_ENCODING");
		buffer.append(") VALUES(");
		buffer.append(valueStr);
		buffer.append(")");

		return buffer.toString();
	}

	/**
	 * Inserts setClause and whereClause into the statement unchanged, with WHERE always present.
	 * Returns 0 for a null connection.
	 */
	public static int update(Connection conn, String setClause, String whereClause) throws Exception
	{
		if (conn == null)
		{
			return 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("T_TDTA_TASK");
		sb.append(" SET ");
		sb.append(setClause);
		sb.append(" WHERE ");
		sb.append(whereClause);

		String sql = sb.toString();

		return DBUtils.update(conn, sql);
	}

	/**
	 * Writes all eight columns, the key among them, then selects the row by pkDbName using the
	 * value of the field named pkFieldName. A null or empty name returns 0 without executing.
	 */
	public int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception
	{
		if (conn == null || pkFieldName == null || "".equals(pkFieldName) || pkDbName == null || "".equals(pkDbName))
		{
			return 0;
		}
		List<Object> list = new ArrayList<Object>();
		List<Class<?>> types = new ArrayList<Class<?>>();
		Field[] fields = this.getClass().getDeclaredFields();
		Object pkValue = null;
		Class<?> pkType = null;
		Object fValue = null;
		for (Field field : fields)
		{
			// static constants are not table columns
			if (Modifier.isStatic(field.getModifiers()))
			{
				continue;
			}
			fValue = getPropertValueByObj(this, field);
			list.add(fValue);
			types.add(field.getType());
			// Remembers the key's value and type as the loop passes it. If no field has that name,
			// both stay null.
			if (pkFieldName.equals(field.getName()))
			{
				pkValue = fValue;
				pkType = field.getType();
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("T_TDTA_TASK");
		sb.append(" SET ");
		sb.append("I_ID = ?, ");
		sb.append("S_TASK_NAME = ?, ");
		sb.append("S_ADAPTER_NAME = ?, ");
		sb.append("I_ENABLE = ?, ");
		sb.append("I_MAX_READ_LINE = ?, ");
		sb.append("S_FOLDER = ?, ");
		sb.append("S_RULE_FILE_NAME = ?, ");
		sb.append("S_ENCODING = ?");
		sb.append(" WHERE ");
		sb.append(pkDbName + " = ?");

		String sql = sb.toString();

		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement(sql);
			int index = 0;
			for (int i = 0; i < list.size(); i++)
			{
				setParameter(ps, ++index, list.get(i), types.get(i));
			}
			// The key value is parameter nine. For example, pkFieldName "id" and pkDbName "I_ID"
			// produce "WHERE I_ID = ?" bound to getId().
			setParameter(ps, ++index, pkValue, pkType);
			return ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(ps);
		}
	}

	/**
	 * The caller owns both the statement and the returned open ResultSet. Passing null for
	 * whereClause reads all rows.
	 */
	public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID, S_TASK_NAME, S_ADAPTER_NAME, I_ENABLE, I_MAX_READ_LINE, ");
		sb.append("S_FOLDER, S_RULE_FILE_NAME, S_ENCODING FROM T_TDTA_TASK ");
		if (whereClause != null)
		{
			sb.append("WHERE " + whereClause.toString());
		}
		return stm.executeQuery(sb.toString());
	}

	/**
	 * A null connection gives null rather than an empty list. Otherwise each row becomes a Task
	 * via DBTools.getObjectValue.
	 */
	public static List<Task> find(Connection conn, String whereClause, int maxRows) throws Exception
	{
		if (conn == null)
		{
			return null;
		}
		List<Task> list = new ArrayList<Task>();
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_TASK_NAME, S_ADAPTER_NAME, I_ENABLE, I_MAX_READ_LINE, ");
			sb.append("S_FOLDER, S_RULE_FILE_NAME, S_ENCODING FROM T_TDTA_TASK ");
			if (whereClause != null)
			{
				sb.append("WHERE " + whereClause.toString());
			}

			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next())
			{
				Task obj = (Task) DBTools.getObjectValue(rs, Task.class);
				list.add(obj);

				// A maxRows of 0 reads everything. With maxRows 3, reading stops once the third
				// Task is added. Negative values never match the size and so also read everything.
				if (maxRows != 0)
				{
					if (list.size() == maxRows)
					{
						break;
					}
				}
			}
		}
		finally
		{
			DBUtils.close(rs);
			DBUtils.close(stm);
		}

		return list;
	}

	/**
	 * Without a whereClause the statement has no WHERE and removes the whole table's contents.
	 */
	public static int delete(Connection conn, String whereClause) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_TASK ");
		if (whereClause != null)
		{
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}

	/**
	 * Uses the getter the JavaBeans introspector finds for the field name, so a field lacking one
	 * makes the PropertyDescriptor constructor throw IntrospectionException. A Date result is
	 * turned into a Timestamp with the same millisecond value.
	 */
	private static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Object returnObj = null;
		PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass());
		Method getMethod = pd.getReadMethod();
		Object object = getMethod.invoke(obj);
		if (object != null)
		{
			if (object instanceof Date)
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

	/**
	 * A null value is typed from the field's class: String maps to VARCHAR, Integer to INTEGER,
	 * and Date or any subclass to TIMESTAMP. Non-null values are passed to setObject.
	 */
	private static void setParameter(PreparedStatement ps, int index, Object value, Class<?> type) throws SQLException
	{
		if (value != null)
		{
			ps.setObject(index, value);
		}
		else if (type == String.class)
		{
			ps.setNull(index, Types.VARCHAR);
		}
		else if (type == Integer.class)
		{
			ps.setNull(index, Types.INTEGER);
		}
		else if (type != null && Date.class.isAssignableFrom(type))
		{
			ps.setNull(index, Types.TIMESTAMP);
		}
		else
		{
			// Covers other types and a null type, such as the WHERE parameter when updateByPk
			// finds no key field.
			ps.setNull(index, Types.NULL);
		}
	}

	public Task()
	{
		super();
	}

	public void setTaskName(String taskName)
	{
		this.taskName = taskName;
	}

	public String getTaskName()
	{
		return taskName;
	}

	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	public String getFolder()
	{
		return folder;
	}

	public void setEnable(Integer enable)
	{
		this.enable = enable;
	}

	public Integer getEnable()
	{
		return enable;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setAdapterName(String adapterName)
	{
		this.adapterName = adapterName;
	}

	public String getAdapterName()
	{
		return adapterName;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getId()
	{
		return id;
	}

	public void setMaxReadLine(Integer maxReadLine)
	{
		this.maxReadLine = maxReadLine;
	}

	public Integer getMaxReadLine()
	{
		return maxReadLine;
	}

	public void setRuleFileName(String ruleFileName)
	{
		this.ruleFileName = ruleFileName;
	}

	public String getRuleFileName()
	{
		return ruleFileName;
	}

	/**
	 * The order of these fields is the bind order used by insert and updateByPk.
	 */
	private Integer id;
	private String taskName;
	private String adapterName;
	private Integer enable;
	private Integer maxReadLine;
	private String folder;
	private String ruleFileName;
	private String encoding;
}
