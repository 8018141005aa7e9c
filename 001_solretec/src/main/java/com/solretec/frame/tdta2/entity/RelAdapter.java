/*
 * Maps rows of T_TDTA_REL_ADAPTER to a bean with five instance properties and provides JDBC
 * helpers that insert, update, query and delete those rows. insert and updateByPk read every
 * non-static field through its getter in getPropertValueByObj and bind the values by position, so
 * the declared order of the fields has to match the column lists in their SQL. The update, find
 * and delete helpers splice caller-written clause text into the statement. The list form of find
 * turns each row into a bean with DBTools.getObjectValue and closes its own statement and result
 * set, while the Statement form returns the open ResultSet for the caller to close.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RelAdapter
 * <P>数据表  (T_TDTA_REL_ADAPTER) RelAdapter类 
 */
public class RelAdapter 
{
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////常用SQL 定义///////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String SQL_SELECT = "SELECT I_ID AS \"id\", S_ADAPTER_NAME AS \"adapterName\", S_TEMPLATE_NAME AS \"templateName\", S_DATASOURCE_ID  AS \"dataSourceId\", I_ENABLE AS \"enable\" FROM T_TDTA_REL_ADAPTER"; 

	/**
	 * Ends with an open WHERE, so it is only a prefix and a condition must be appended before it
	 * can run; its SET placeholders are bound in the order the columns are listed.
	 */
	public static final String SQL_UPDATE = "UPDATE T_TDTA_REL_ADAPTER SET S_ADAPTER_NAME = ?, S_TEMPLATE_NAME = ?, I_TEMPLATE_LEVEL = ?, S_DATASOURCE_ID = ?, I_ENABLE = ? "
									   	   + "WHERE "; 

	/**
	 * Unlike the statement insert builds, this column list leaves out I_ID, so the five
	 * placeholders start at S_ADAPTER_NAME.
	 */
	public static final String SQL_INSERT = "INSERT INTO T_TDTA_REL_ADAPTER (S_ADAPTER_NAME, S_TEMPLATE_NAME, I_TEMPLATE_LEVEL, S_DATASOURCE_ID, I_ENABLE) "
									 	+ "VALUES(?, ?, ?, ?, ?)"; 
	
	/**
	 * Also ends with WHERE and a trailing space, so the caller must append the condition text.
	 */
	public static final String SQL_DELETE = "DELETE FROM T_TDTA_REL_ADAPTER WHERE "; 

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////字段//////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 实例对象ID */
	private Integer id;
	/** 实例对象名称 */
	private String adapterName;
	/** 实例名称 */
	private String templateName;
	/** DataSource ID */
	private String dataSourceId;
	/** 状态 */
	private Integer enable;  
	 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////常用方法//////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
 
	
	/** 
	 * <P>插入单条数据，主要用于插入完整的记录，此时需要赋所有值
	 * 
	 * <p>注：按类中声明的字段顺序取值绑定到VALUES中（静态常量除外）
	 * @param conn DB Connection
	 * @return 影响行数
	 * @exception IllegalArgumentException　
	 * @exception IntrospectionException
	 * @exception IllegalAccessException　
	 * @exception InvocationTargetException
	 * @exception Exception　
	 */ 
	public int insert(Connection conn) throws Exception  
	{   
		// A null connection returns 0 without touching the database, so the result looks the same
		// as an insert that affected nothing.
		if (conn == null)  
			return 0;
		
		// sb gets one placeholder for each value added to values, so the number of ? marks always
		// equals values.size().
		StringBuffer sb = new StringBuffer();  
		List<Object> values = new ArrayList<Object>();
		if (getClass().getSimpleName() != null)
		{ 
			//得到类的所有的Field  
			Field[] fields = getClass().getDeclaredFields();  
			// Fields come from the runtime class of this and are bound in the order
			// getDeclaredFields returns them; that order must line up with I_ID, S_ADAPTER_NAME,
			// S_TEMPLATE_NAME, S_DATASOURCE_ID, I_ENABLE, i.e. id, adapterName, templateName,
			// dataSourceId, enable.
			for (Field field : fields) 
			{   
				// The SQL constants are declared fields too; skipping statics leaves only the five
				// bean properties.
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				//使用属性的名字和类的实例得到Field的值  
				Object value = getPropertValueByObj(this, field); 
				// A null property is still added, so its column is bound to null and later values
				// keep their positions.
				values.add(value);
				sb.append("?,");  
			}  		      
		}  
		
		String valueStr = sb.toString();
		// Trims the trailing comma, e.g. "?,?,?,?,?," becomes "?,?,?,?,?"; with no instance fields
		// the string stays empty and the VALUES list is empty.
		if (valueStr != null && !"".equals(valueStr) && (valueStr.indexOf(",") != -1))
		{
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		}
		
		// I_ID is written from the id property, so the caller supplies the key; a null id is bound
		// as null.
		String sql = "INSERT INTO T_TDTA_REL_ADAPTER(I_ID, S_ADAPTER_NAME, S_TEMPLATE_NAME, S_DATASOURCE_ID, I_ENABLE) VALUES(" + valueStr + ")"; 
		return DBUtils.update(conn, sql, values.toArray());  
	} 
 
	
	/** 
	 * <P>获得预处理SQL语句
	 * 
	 * <p>注：此方法主要用于预处理  
	 * @exception IllegalArgumentException　
	 * @exception IntrospectionException
	 * @exception IllegalAccessException　
	 * @exception InvocationTargetException
	 */ 
	public static String getPreInsertSQL() throws IllegalArgumentException,IntrospectionException,IllegalAccessException,InvocationTargetException  
	{   
		StringBuffer sb = new StringBuffer();   
		// Uses RelAdapter.class rather than the runtime class, but counts the same non-static
		// fields insert binds.
		Field[] fields = RelAdapter.class.getDeclaredFields();  
		if (fields.length > 0)
		{  
			for (int i = 0; i < fields.length; i++)
			{ 
				if (!Modifier.isStatic(fields[i].getModifiers()))
					sb.append("?,");   
			}			
		}   
		String valueStr = sb.toString();
		// For the five properties this yields "?,?,?,?,?"; with no comma found the empty string is
		// kept as is.
		if (valueStr.indexOf(",") != -1)
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		
		// Returns the same text insert executes, so a caller can prepare it once and bind values
		// in field order itself.
		return 	 "INSERT INTO T_TDTA_REL_ADAPTER(I_ID, S_ADAPTER_NAME, S_TEMPLATE_NAME, S_DATASOURCE_ID, I_ENABLE) VALUES(" + valueStr + ")"; 
	}
	

	/** 
	 * <P>根据条件更新记录
	 * 
	 * <p>注：需要手工构造setClause与whereClause控制  
	 * @param conn DB Connection
	 * @param setClause 需要更新的取值子句 例：S_NAME = '1'
	 * @param whereClause Where条件子句 例：I_ID = '1'
	 * @return 影响行数
	 * @exception IllegalArgumentException　
	 * @exception IntrospectionException 
	 * @exception IllegalAccessException　
	 * @exception InvocationTargetException
	 * @exception Exception　
	 */  
	public static int update(Connection conn, String setClause, String whereClause) throws Exception
	{   
		// Same null-connection shortcut as insert: returns 0 and runs nothing.
		if (conn == null)  
			return 0; 
		 
		// Both clauses are spliced in verbatim with no placeholders, so the caller writes complete
		// SQL with its own quoting; setClause "I_ENABLE = 1" and whereClause "I_ID = 5" give
		// UPDATE T_TDTA_REL_ADAPTER SET I_ENABLE = 1 WHERE I_ID = 5.
		String sql = "UPDATE T_TDTA_REL_ADAPTER SET " + setClause + " WHERE " + whereClause;
		return DBUtils.update(conn, sql);  
	} 
	
	
	/** 
	 * <P>更新单条数据，主要用于更新完整的记录，即此时需要全字段赋值
	 * 
	 * <P>注：根据主键值进行修改
	 * @param conn DB Connection
	 * @param pkFieldName 主键名称
	 * @param pkDbName 主键对应字段名称
	 * @return 影响行数 
	 * @exception IllegalArgumentException　
	 * @exception IntrospectionException 
	 * @exception IllegalAccessException　
	 * @exception InvocationTargetException
	 * @exception Exception　
	 */  
	public int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception
	{   
		// A null connection returns 0 before any reflection or SQL work.
		if (conn == null)  
			return 0; 
		
		// pkFieldName picks the Java field whose value goes to the WHERE placeholder and pkDbName
		// is spliced in as the column name; a null or empty one returns 0 without running
		// anything.
		if (pkFieldName == null || "".equals(pkFieldName) || pkDbName == null || "".equals(pkDbName))
		{
			return 0; 
		}
		
		// Holds the SET values first and the key value last, matching the placeholder order of the
		// statement below.
		List<Object> list = new ArrayList<Object>();
		
		//得到类的所有的Field  
		Field[] fields = this.getClass().getDeclaredFields(); 
		Object pkValue = null;
		Object fValue = null;

		// Reads every non-static field in declared order, as insert does; the key field is
		// included in the SET list too, so its column is rewritten with its current value.
		for (Field field : fields) 
		{    
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			fValue = getPropertValueByObj(this, field);
			list.add(fValue);
			
			// Matches on the Java field name, e.g. "id"; if no field has that name pkValue stays
			// null and the WHERE placeholder is bound to null.
			if (pkFieldName.equals(field.getName()))
				pkValue = fValue;
		}  
		
		// Six placeholders, five SET values then the key; with pkFieldName "id" and pkDbName
		// "I_ID" the parameters are [id, adapterName, templateName, dataSourceId, enable, id].
		String sql = "UPDATE T_TDTA_REL_ADAPTER SET I_ID = ?, S_ADAPTER_NAME = ?, S_TEMPLATE_NAME = ?, S_DATASOURCE_ID = ?, I_ENABLE = ? WHERE " 
					 + pkDbName + " = ?";
		
		// Added after the loop so it lands on the last placeholder, the one after WHERE.
		list.add(pkValue);
		
		return DBUtils.update(conn, sql, list.toArray());
	}
	

	/** 
	 * <P>根据条件找到结果集
	 * 
	 * @param stm Statement对象 
	 * @param whereClause Where条件子句 例：I_ID = '1'　
	 * @return ResultSet
	 * @exception IntrospectionException 
	 * @exception SQLException
	 */
	public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException  
	{
		StringBuffer sb = new StringBuffer();   
		sb.append( "SELECT I_ID, S_ADAPTER_NAME, S_TEMPLATE_NAME, I_TEMPLATE_LEVEL, S_DATASOURCE_ID, I_ENABLE FROM T_TDTA_REL_ADAPTER ");
		// WHERE is added only for a non-null whereClause, so null selects every row.
		if (whereClause != null)
			sb.append("WHERE " + whereClause.toString()); 

		// The ResultSet stays open on the caller's Statement; the caller closes both.
		return stm.executeQuery(sb.toString()); 
	} 


	/** 
	 * <P>根据条件返回 List对象，即一个实例对象的列表
	 * 
	 * <p>注：maxRows为0时不限制条数，否则最多返回maxRows条记录
	 * @param conn DB Connection　 
	 * @param whereClause Where条件子句 例：I_ID = '1'
	 * @param maxRows 最大行数
	 * @return List　
	 * @exception IntrospectionException 
	 * @exception IllegalArgumentException 
	 * @exception IllegalAccessException　
	 * @exception InvocationTargetException 
	 * @exception SQLException 
	 * @exception Exception 
	 */
	public static List<RelAdapter> find(Connection conn, String whereClause, int maxRows) throws Exception 
	{   
		// A null connection returns null, not an empty list, so callers must check before
		// iterating.
		if (conn == null) 
		  return null;
		 
		// stm and rs start as null so the finally block closes only what was opened before a
		// failure.
		List<RelAdapter> list = new ArrayList<RelAdapter>();
		Statement stm = null;  
		ResultSet rs = null; 

		try
		{ 
			StringBuffer sb = new StringBuffer();  
			sb.append("SELECT I_ID, S_ADAPTER_NAME, S_TEMPLATE_NAME, I_TEMPLATE_LEVEL, S_DATASOURCE_ID, I_ENABLE FROM T_TDTA_REL_ADAPTER ");
			if (whereClause != null)
				sb.append("WHERE " + whereClause.toString());

			stm = conn.createStatement();   	  
			rs = stm.executeQuery(sb.toString());    
			// Rows come in database order; an ORDER BY only applies if the caller puts it after
			// the condition in whereClause.
			while(rs.next())
			{
				//得到对象
				RelAdapter obj = (RelAdapter)DBTools.getObjectValue(rs, RelAdapter.class);  
				list.add(obj);
				// maxRows 0 means no limit; with maxRows 2 the loop stops right after the second
				// row is added, and a negative value never equals the size, so every row is read.
				if (maxRows != 0 && list.size() == maxRows)
					break;
			} 
		}
		finally
		{
			// Closed in finally so both are released even when the query or row mapping throws;
			// the Connection is left to the caller.
			DBUtils.close(rs);
			DBUtils.close(stm); 
		} 

		// An empty list means the query ran and matched nothing, unlike the null returned for a
		// null connection.
		return list;	    
	} 


	/** 
	 * <P>根据条件删除记录
	 * 
	 * @param conn DB Connection 
	 * @param whereClause Where条件子句 例：I_ID = '1'
	 * @return 执行结果 ，用户可通过此结果判断是否删除成功　
	 * @exception  Exception 
	 */
	public static int delete(Connection conn, String whereClause) throws Exception
	{
		// Unlike the other writers there is no null-connection check; the connection goes straight
		// to DBUtils.update.
		StringBuffer sb = new StringBuffer(); 
		sb.append("DELETE FROM T_TDTA_REL_ADAPTER ");
		// With a null whereClause the statement has no condition, which in SQL removes every row
		// of the table.
		if (whereClause != null)
			sb.append("WHERE " + whereClause);
		 
		return DBUtils.update(conn, sb.toString());
	}

	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////私有公共方法//////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * <P>通过类实例与给定的字段，得到字段与属性中对应的值
	 * 
	 * <p>注：私有方法 
	 * @param obj 此类的实例
	 * @param field 字段
	 * @return 字段对应的属性值
	 * @exception IntrospectionException 　
	 * @exception IllegalArgumentException 　
	 * @exception IllegalAccessException　
	 * @exception InvocationTargetException 　
	 */
	private static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException  
	{   
	 	// Stays null when the getter returns null, so null properties are bound as null.
	 	Object returnObj = null;
 
	    //使用属性的名字和类的实例得到Field的值  
	    PropertyDescriptor pd   = new PropertyDescriptor(field.getName(), obj.getClass());  
	    // PropertyDescriptor(name, class) needs both a getter and a setter named after the field
	    // and throws IntrospectionException otherwise, so every instance field must keep that
	    // pair.
	    Method getMethod          = pd.getReadMethod();
	    
	    // Reads through the getter rather than the field, so whatever the getter returns is what
	    // gets bound.
	    Object object           = getMethod.invoke(obj);    
	    
	    if (object !=null) 
	    {  
	    	// Any java.util.Date, subclasses included, is rebuilt as a java.sql.Timestamp with the
	    	// same millisecond value, e.g. a Date of 1000 ms becomes Timestamp(1000).
	    	if(object instanceof java.util.Date)
	    	{		
	    		Date d = (Date)object;
	    		returnObj = new Timestamp(d.getTime());
	    	}
	    	else
	    	{
	    		// Other values, such as Integer and String, pass through unchanged.
	    		returnObj = object;
	    	}
	     } 
	     
	    return returnObj;  
	}
  
	
	
	/**
	 * These accessor pairs are what getPropertValueByObj finds by field name; enable is bound
	 * fifth, to I_ENABLE.
	 */
	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * adapterName is the second value bound, written to S_ADAPTER_NAME.
	 */
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getAdapterName() {
		return adapterName;
	}

	/**
	 * id is the first value bound by insert and updateByPk, written to I_ID.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * dataSourceId is the fourth value bound, written to S_DATASOURCE_ID.
	 */
	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

}
