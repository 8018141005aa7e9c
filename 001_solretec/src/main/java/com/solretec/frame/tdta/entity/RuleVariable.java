/*
 * Persists rule-variable rows of table T_TDTA_RULE_VARIABLE, ten columns wide, as RuleVariable
 * beans over JDBC. Writes go through insert or updateByPk, which read all declared fields via
 * their getters and bind them by position, so field order must follow the column lists in the SQL
 * text. Reads go through find: one variant hands back a raw ResultSet on the caller's Statement,
 * the other builds RuleVariable objects with DBTools.getObjectValue and can cap the count. The
 * static update and delete run caller-built SQL fragments through DBUtils.update against the
 * caller's connection.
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

public class RuleVariable
{
	/**
	 * Binding follows declaration order: I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, I_VARIABLE_TYPE,
	 * I_RULE_TYPE, S_FIELD_NAME, S_DEFAULT_VALUE, S_ENUM_NAME, S_CLASS_NAME, S_CLASS_PARAM. The
	 * ten fields here must stay aligned with that list.
	 */
	private Integer id;
	private String templateName;
	private String variableName;
	/**
	 * Both types start at 1, so a fresh object inserts 1 into I_VARIABLE_TYPE and I_RULE_TYPE.
	 * Setting either to null stores SQL NULL instead.
	 */
	private Integer variableType = 1;
	private Integer ruleType = 1;
	private String fieldName;
	private String defaultValue;
	private String enumName;
	private String className;
	private String classParam;
	

	/**   
	 * 以入参conn为Connection对象，将当前对象填充为数据库表（T_TDTA_RULE_VARIABLE）
	 * 对应的一条记录，即，在T_TDTA_RULE_VARIABLE表中新增一条以当前对象属性值组成的记录。
	 * @param  conn     Connection对象
	 * @return int      型，表示SQL语句在数据库中所影响的记录数。
	 * @throws Exception  
	*/
	public int insert(Connection conn) throws Exception
	{
		// A missing connection short-circuits to 0 affected rows.
		if(conn==null)
		{
			return 0;
		}
		
		Field[] fields = getClass().getDeclaredFields();
		
		PreparedStatement ps = null;
		
		try
		{
			// The INSERT carries exactly as many placeholders as there are declared fields, ten
			// here, matching the loop below.
			ps = conn.prepareStatement(getPreInsertSQL());
			for (int i = 0; i < fields.length; i++)
			{
				// Parameter numbers are 1-based, hence i + 1; null getter results become SQL NULL
				// in setParameter.
				setParameter(ps, i + 1, getPropertValueByObj(this,fields[i]));
			}
			return ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(ps);
		}
	}
	
	/**
	 * Generates ten '?' separated by commas for RuleVariable's ten fields. Trimming at lastIndexOf
	 * removes only the final comma, so the ten '?,' pairs turn into nine commas.
	 */
	public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException
	{
		StringBuffer sb = new StringBuffer();
		Field[] fields = RuleVariable.class.getDeclaredFields(); 
		if(fields.length > 0)
		{
			for (int i = 0; i < fields.length; i++) 
	        {
				sb.append("?,");
			}
		}
		
		String valueStr = sb.toString();
		// This guard leaves an empty placeholder list untouched when the class declares no fields.
		if(valueStr.indexOf(",")!=-1)
		{
			valueStr = valueStr.substring(0,valueStr.lastIndexOf(","));
		}
		
		String sql = "INSERT INTO T_TDTA_RULE_VARIABLE"+
				"(I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, I_VARIABLE_TYPE, I_RULE_TYPE, S_FIELD_NAME, S_DEFAULT_VALUE, S_ENUM_NAME, S_CLASS_NAME, S_CLASS_PARAM)"+
				" VALUES("+valueStr+")";

		return sql;
	}

	/**
	 * 更新
	 * 
	 * @param conn
	 * @param setClause
	 * @param whereClause
	 * @return int，执行后影响的行数
	 * @throws Exception
	 */
	public static int update(Connection conn, String setClause,
			String whereClause) throws Exception 
	{
		if (conn == null) 
		{
			return 0;
		}

		// The SET and WHERE text come straight from the caller, and WHERE is emitted even if
		// whereClause is null. DBUtils.update returns the affected-row count.
		String sql = "UPDATE T_TDTA_RULE_VARIABLE SET " + setClause + " WHERE "+ whereClause;
		return DBUtils.update(conn, sql);
	}
	
	/**   
	 * 更新数据库T_TDTA_RULE_VARIABLE表中相应记录
	 * @param  conn Connection对象
	 * @param  pkFieldName 需要更新列的主键字段名字
	 * @param  pkDbName 需要更新列的主键对应在数据库表中的字段名字
	 * @return int 定影响行数
	 * @throws Exception
	 */
	public int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception
	{
		// A null connection, or a null or empty name, stops here with 0.
		if(conn==null || pkFieldName==null || "".equals(pkFieldName) || pkDbName==null || "".equals(pkDbName))
		{
			return 0;
		}
		List<Object> list = new ArrayList<Object>();
		
		Field[] fields = this.getClass().getDeclaredFields();
		Object pkValue=null;
		Object fValue=null;
		// Values are gathered in field order for the SET list; the one whose field name equals
		// pkFieldName is also kept for the WHERE.
		for (Field field : fields)
		{
			fValue = getPropertValueByObj(this,field);
			list.add(fValue);
			if(pkFieldName.equals(field.getName()))
			{
				 pkValue = fValue;
			}
		}
		
		// Ten SET parameters precede the key, so with pkFieldName "id" and pkDbName "I_ID" the id
		// is bound at positions 1 and 11. pkDbName is concatenated as raw SQL.
		String sql = "UPDATE T_TDTA_RULE_VARIABLE SET I_ID = ?, S_TEMPLATE_NAME = ?, S_VARIABLE_NAME = ?, I_VARIABLE_TYPE = ?, I_RULE_TYPE = ?, S_FIELD_NAME = ?, S_DEFAULT_VALUE = ?, S_ENUM_NAME = ?, S_CLASS_NAME = ?, S_CLASS_PARAM = ? WHERE "+pkDbName+ " = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			int index = 1;
			for (Object object : list)
			{
				setParameter(ps, index++, object);
			}
			// No field matching pkFieldName leaves pkValue null; the WHERE then compares against
			// NULL and updates nothing.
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
		// The returned ResultSet stays open and tied to the caller's Statement, which must outlive
		// it and be closed by the caller. A null whereClause returns all rows.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, I_VARIABLE_TYPE, I_RULE_TYPE, S_FIELD_NAME, S_DEFAULT_VALUE, S_ENUM_NAME, S_CLASS_NAME, S_CLASS_PARAM FROM T_TDTA_RULE_VARIABLE ");
		if(whereClause!=null)
		{
			sb.append("WHERE "+whereClause.toString());
		}
		return stm.executeQuery(sb.toString());
	}
	
	public static List<RuleVariable> find(Connection conn, String whereClause, int maxRows) throws Exception
	{
		// The null return is reserved for a null connection; no matches yield an empty list.
		if(conn==null)
		{
			return null;
		}
		List<RuleVariable> list = new ArrayList<RuleVariable>();
		Statement stm=null;
		ResultSet rs=null;
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, I_VARIABLE_TYPE, I_RULE_TYPE, S_FIELD_NAME, S_DEFAULT_VALUE, S_ENUM_NAME, S_CLASS_NAME, S_CLASS_PARAM FROM T_TDTA_RULE_VARIABLE ");
			if(whereClause!=null)
			{
				sb.append("WHERE " + whereClause);
			}
			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while(rs.next())
			{
				RuleVariable obj = (RuleVariable)DBTools.getObjectValue(rs,RuleVariable.class);
				list.add(obj);
				// maxRows 0 reads every row; any other value stops at that many, e.g. maxRows 1
				// returns only the first row delivered by the query.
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
			// Closing runs whether mapping succeeds or throws, result set first and then
			// statement.
			DBUtils.close(rs);
			DBUtils.close(stm);
		}
		
		return list;
	}
	
	/**
	 * Without a whereClause the DELETE has no WHERE and clears all of T_TDTA_RULE_VARIABLE.
	 */
	public static int delete(Connection conn,String whereClause) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_RULE_VARIABLE ");
		if(whereClause!=null)
		{
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}
	
	/**
	 * Calls the property's read method found by PropertyDescriptor, which throws
	 * IntrospectionException unless the field has a conventional getter and setter. Date values
	 * are turned into Timestamp so JDBC receives date and time; other values are returned as they
	 * are.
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

	/**
	 * Nulls are typed as VARCHAR for setNull whatever the column; non-null values are passed to
	 * setObject for the driver to map.
	 */
	private static void setParameter(PreparedStatement ps, int index, Object value) throws SQLException
	{
		if(value == null)
		{
			ps.setNull(index, Types.VARCHAR);
		}
		else
		{
			ps.setObject(index, value);
		}
	}




	


	public void setTemplateName(String templateName) 
	{
		this.templateName = templateName;
	}

	public String getTemplateName() 
	{
		return templateName;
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



	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() 
	{
		return defaultValue;
	}


	public String getEnumName() 
	{
		return enumName;
	}

	public void setEnumName(String enumName)
	{
		this.enumName = enumName;
	}

    @Override
    public String toString()
    {
     
        // Prints every field by reflection, one per line.
        return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString();
    }

	
}
