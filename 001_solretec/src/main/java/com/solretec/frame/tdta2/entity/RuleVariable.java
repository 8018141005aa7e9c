/*
 * Maps rows of T_TDTA_RULE_VARIABLE to and from RuleVariable beans through JDBC. Writes read each
 * non-static field through its bean getter and bind it by position, so the declared field order
 * must match the hard-coded column lists in getPreInsertSQL and updateByPk. Reads build a SELECT,
 * and DBTools.getObjectValue turns each row into an object, with an optional cap on the row count.
 * The update, find and delete variants that take clause strings put them into the SQL text
 * unchanged, so callers must pass complete SQL fragments.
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

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RuleVariable
{
	/**
	 * Aliases each column to the matching property name. Because it is static, every reflective
	 * field loop below skips it, so it is never treated as a column.
	 */
	public static final String SQL_SELECT = "SELECT I_ID AS \"id\", S_TEMPLATE_NAME AS \"templateName\", S_VARIABLE_NAME AS \"variableName\", I_VARIABLE_TYPE AS \"variableType\", " + "I_RULE_TYPE AS \"ruleType\", S_FIELD_NAME AS \"fieldName\", S_DEFAULT_VALUE AS \"defaultValue\", " + "S_ENUM_NAME AS \"enumName\", S_CLASS_NAME AS \"className\", S_CLASS_PARAM AS \"classParam\", S_DATE_FORMAT AS \"dateFormat\" " + "FROM T_TDTA_RULE_VARIABLE";

	/**
	 * Returns the row count from executeUpdate, or 0 without touching the database when conn is
	 * null. The statement is closed in finally, but the connection still belongs to the caller.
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
			ps = conn.prepareStatement(getPreInsertSQL());
			int index = 0;
			// The Nth non-static field fills the Nth placeholder, so this loop assumes
			// getDeclaredFields lists id through dateFormat in the same order as the column list,
			// eleven fields in all.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields)
			{
				// static constants are not table columns
				if (Modifier.isStatic(field.getModifiers()))
				{
					continue;
				}
				// Dates are bound as Timestamps, and a null is typed by the field's declared
				// class; see setParameter.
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
	 * Counts the eleven instance fields to build eleven placeholders, giving
	 * VALUES(?,?,?,?,?,?,?,?,?,?,?). If a field is added without adding its column below, the
	 * placeholder and column counts no longer match.
	 */
	public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException
	{
		StringBuffer sb = new StringBuffer();
		Field[] fields = null;
		fields = RuleVariable.class.getDeclaredFields();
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
		// Drops the trailing comma, so "?,?," becomes "?,?". With no instance fields the string
		// stays empty.
		if (valueStr.indexOf(",") != -1)
		{
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO T_TDTA_RULE_VARIABLE(");
		buffer.append("I_ID, ");
		buffer.append("S_TEMPLATE_NAME, ");
		buffer.append("S_VARIABLE_NAME, ");
		buffer.append("I_VARIABLE_TYPE, ");
		buffer.append("I_RULE_TYPE, ");
		buffer.append("S_FIELD_NAME, ");
		buffer.append("S_DEFAULT_VALUE, ");
		buffer.append("S_ENUM_NAME, ");
		buffer.append("S_CLASS_NAME, ");
		buffer.append("S_CLASS_PARAM, ");
		buffer.append("S_DATE_FORMAT");
		buffer.append(") VALUES(");
		buffer.append(valueStr);
		buffer.append(")");

		return buffer.toString();
	}

	/**
	 * Both clauses are appended unchanged, and WHERE is always emitted. Returns 0 when conn is
	 * null, otherwise the result of DBUtils.update.
	 */
	public static int update(Connection conn, String setClause, String whereClause) throws Exception
	{
		if (conn == null)
		{
			return 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("T_TDTA_RULE_VARIABLE");
		sb.append(" SET ");
		sb.append(setClause);
		sb.append(" WHERE ");
		sb.append(whereClause);

		String sql = sb.toString();

		return DBUtils.update(conn, sql);
	}

	/**
	 * Rewrites every column, including the key, from this object's current values and matches the
	 * row on one column. pkFieldName names the Java field whose value is bound in WHERE, and
	 * pkDbName names the column it is compared with. A null or empty argument returns 0 without
	 * running anything.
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
			// If pkFieldName matches no field, pkValue and pkType stay null and the WHERE
			// parameter is bound as an untyped null.
			if (pkFieldName.equals(field.getName()))
			{
				pkValue = fValue;
				pkType = field.getType();
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("T_TDTA_RULE_VARIABLE");
		sb.append(" SET ");
		sb.append("I_ID = ?, ");
		sb.append("S_TEMPLATE_NAME = ?, ");
		sb.append("S_VARIABLE_NAME = ?, ");
		sb.append("I_VARIABLE_TYPE = ?, ");
		sb.append("I_RULE_TYPE = ?, ");
		sb.append("S_FIELD_NAME = ?, ");
		sb.append("S_DEFAULT_VALUE = ?, ");
		sb.append("S_ENUM_NAME = ?, ");
		sb.append("S_CLASS_NAME = ?, ");
		sb.append("S_CLASS_PARAM = ?, ");
		sb.append("S_DATE_FORMAT = ?");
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
			// The key takes the twelfth parameter, after the eleven SET values. For example,
			// pkFieldName "id" with pkDbName "I_ID" binds getId() to "WHERE I_ID = ?".
			setParameter(ps, ++index, pkValue, pkType);
			return ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(ps);
		}
	}

	/**
	 * Runs the query on a statement the caller supplies and returns the open ResultSet, which the
	 * caller must close along with the statement. A null whereClause selects the whole table.
	 */
	public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, I_VARIABLE_TYPE, I_RULE_TYPE, ");
		sb.append("S_FIELD_NAME, S_DEFAULT_VALUE, S_ENUM_NAME, S_CLASS_NAME, S_CLASS_PARAM, S_DATE_FORMAT FROM T_TDTA_RULE_VARIABLE ");
		if (whereClause != null)
		{
			sb.append("WHERE " + whereClause.toString());
		}
		return stm.executeQuery(sb.toString());
	}

	/**
	 * Returns null if conn is null, otherwise a list that may be empty. DBTools.getObjectValue
	 * converts each row into a RuleVariable.
	 */
	public static List<RuleVariable> find(Connection conn, String whereClause, int maxRows) throws Exception
	{
		if (conn == null)
		{
			return null;
		}
		List<RuleVariable> list = new ArrayList<RuleVariable>();
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, I_VARIABLE_TYPE, I_RULE_TYPE, ");
			sb.append("S_FIELD_NAME, S_DEFAULT_VALUE, S_ENUM_NAME, S_CLASS_NAME, S_CLASS_PARAM, S_DATE_FORMAT FROM T_TDTA_RULE_VARIABLE ");
			if (whereClause != null)
			{
				sb.append("WHERE " + whereClause.toString());
			}

			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next())
			{
				RuleVariable obj = (RuleVariable) DBTools.getObjectValue(rs, RuleVariable.class);
				list.add(obj);

				// A maxRows of 0 means no cap. With maxRows 2, the loop breaks right after the
				// second row is added. A negative value never equals the size, which is at least 1
				// here, so it also reads every row.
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
	 * A null whereClause leaves out WHERE, which deletes every row in the table.
	 */
	public static int delete(Connection conn, String whereClause) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_RULE_VARIABLE ");
		if (whereClause != null)
		{
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}

	/**
	 * Reads the value through the bean getter named after the field, not through the field itself,
	 * so each instance field needs a public getter or PropertyDescriptor throws
	 * IntrospectionException.
	 */
	private static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Object returnObj = null;
		PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass());
		Method getMethod = pd.getReadMethod();
		Object object = getMethod.invoke(obj);
		if (object != null)
		{
			// Any java.util.Date, subclasses included, becomes a java.sql.Timestamp with the same
			// millisecond time. A null value is returned as null.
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
	 * Non-null values go through setObject. For nulls, the declared field type picks the SQL type:
	 * String becomes VARCHAR, Integer becomes INTEGER, and any Date type becomes TIMESTAMP.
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
			// Reached for any other field type, and when type is null, as with an unmatched key in
			// updateByPk.
			ps.setNull(index, Types.NULL);
		}
	}

	public RuleVariable()
	{
		super();
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getClassName()
	{
		return className;
	}

	public void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}

	public String getVariableName()
	{
		return variableName;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getId()
	{
		return id;
	}

	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	public String getDateFormat()
	{
		return dateFormat;
	}

	public void setClassParam(String classParam)
	{
		this.classParam = classParam;
	}

	public String getClassParam()
	{
		return classParam;
	}

	public void setRuleType(Integer ruleType)
	{
		this.ruleType = ruleType;
	}

	public Integer getRuleType()
	{
		return ruleType;
	}

	public void setVariableType(Integer variableType)
	{
		this.variableType = variableType;
	}

	public Integer getVariableType()
	{
		return variableType;
	}

	/**
	 * These instance fields also act as the column mapping, because their declaration order sets
	 * the bind order in insert and updateByPk.
	 */
	private Integer id;
	private String templateName;
	private String variableName;
	private Integer variableType;
	private Integer ruleType;
	private String fieldName;
	private String defaultValue;
	private String enumName;
	private String className;
	private String classParam;
	/**
	 * Unless a caller sets another value, insert and updateByPk write this pattern to
	 * S_DATE_FORMAT.
	 */
	private String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";

	@Override
	public String toString()
	{
		// Prints every field by reflection in the commons-lang default style.
		return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
	}

	public String getEnumName()
	{
		return enumName;
	}

	public void setEnumName(String enumName)
	{
		this.enumName = enumName;
	}
}
