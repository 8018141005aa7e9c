/*
 * Maps the T_TDTA_TEMPLATE table to a bean with five properties and runs insert, update, select
 * and delete statements against it. The instance methods insert and updateByPk read every declared
 * field through its JavaBean getter with getPropertValueByObj. They bind those values, in the
 * order getDeclaredFields returns them, to placeholders in a fixed five-column statement, and
 * executeUpdate runs it. The static find, update and delete methods paste caller-supplied clause
 * text into the SQL as it is. find(Connection, ...) turns each row into a Template through
 * DBTools.getObjectValue.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Template {
	/**
	 * Insert and update treat every declared field as a column. A field added here without both a
	 * getter and a setter makes PropertyDescriptor throw, and any new field adds a placeholder
	 * that the fixed column list has no column for.
	 */
	private Integer	id;
	private String	templateName;
	private String	ruleHead;
	private String	ruleTail;
	private String	remark;
	
	//生成插入sql中的值的字符串,在后面可以跟上values(......)  注意值的符号的
		@SuppressWarnings("static-access")
		public int insert(Connection conn) throws Exception {  
			// A missing connection gives 0 affected rows without touching the database.
			if(conn == null){ 
				return 0;
			}
			List<Object> values = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			if(this.getClass().getSimpleName() != null){
				Field[] fields = this.getClass().getDeclaredFields();
				for(Field field : fields){
					// A Date value arrives here already turned into a Timestamp, and a null
					// property stays null, so setObject binds SQL NULL for it.
					Object value = this.getPropertValueByObj(this, field);
					values.add(value);
					sb.append("?,");
				}
			}
			String valueStr = sb.toString();
			// This drops the trailing comma, so five fields turn "?,?,?,?,?," into "?,?,?,?,?".
			if(valueStr != null && !"".equals(valueStr)){
				if(valueStr.indexOf(",") != -1){
					valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
				}
			}
			String sql = "INSERT INTO T_TDTA_TEMPLATE"
					   +"(I_ID, S_TEMPLATE_NAME, S_RULE_HEAD, S_RULE_TAIL, S_REMARK) VALUES"
					   +"("+valueStr+")";
			
			return executeUpdate(conn, sql, values);
		}
		
		/**
		 * Binds params with 1-based indexes in list order and returns the affected-row count. The
		 * finally block closes the statement even when executing it throws.
		 */
		private static int executeUpdate(Connection conn, String sql, List<Object> params) throws SQLException {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				for(int i = 0; i < params.size(); i++){
					ps.setObject(i + 1, params.get(i));
				}
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
		
		@SuppressWarnings("static-access")
		public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException,
			IllegalAccessException, InvocationTargetException {
			
			StringBuffer sb = new StringBuffer();
			// Builds the same INSERT text as insert, with one placeholder per declared field, for
			// callers that bind the values themselves.
			Field[] fields = Template.class.getDeclaredFields();
			if(fields.length > 0){
				for(int i=0; i < fields.length; i++){
					sb.append("?,");
				}
			}
			String valueStr = sb.toString();
			if(valueStr.indexOf(",") != -1){
				valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
			}
			String sql = "INSERT INTO T_TDTA_TEMPLATE"
						   +"(I_ID, S_TEMPLATE_NAME, S_RULE_HEAD, S_RULE_TAIL, S_REMARK) VALUES"
						   +"("+valueStr+")";
			return sql;
		}
		
		//更新多条记录,制定字段类型与数据库字段同名
		public static int update(Connection conn,String setClause ,String whereClause) throws Exception {
			if(conn == null){
				return 0;
			}
			// Both clauses go in verbatim, so each must be a complete SQL fragment such as
			// "S_REMARK = 'x'".
			String sql ="UPDATE T_TDTA_TEMPLATE SET "+setClause+" WHERE "+whereClause ;
			return DBUtils.update(conn,sql);
		}
		
		//更新一条记录，传入一个主键
		@SuppressWarnings({ "unused", "static-access" })
		public int updateByPk(Connection conn,String pkFieldName,String pkDbName) throws Exception {
			// Returns 0 without touching the database when the connection or either key name is
			// missing or empty.
			if(conn == null || pkFieldName == null || "".equals(pkFieldName) ||
					pkDbName == null || "".equals(pkDbName)){
				return 0;
			}
			List<Object> list = new ArrayList<Object>();
			Field[] fields = this.getClass().getDeclaredFields();
			Object pkValue = null;
			Object fValue = null;
			for(Field field : fields){
				fValue = this.getPropertValueByObj(this, field);
				list.add(fValue);
				// pkFieldName is matched against Java field names, while pkDbName is the column
				// used in WHERE. If no field matches, pkValue stays null and "col = NULL" matches
				// no row in SQL.
				if(pkFieldName.equals(field.getName())){
					pkValue = fValue;
				}
			}
			String sql = "UPDATE T_TDTA_TEMPLATE SET I_ID = ?, S_TEMPLATE_NAME = ?, S_RULE_HEAD = ?, " +
					     "S_RULE_TAIL = ?, S_REMARK = ? WHERE "+pkDbName+" = ?";
			
			// The key value becomes the sixth parameter, after the five SET values. For example,
			// updateByPk(conn, "id", "I_ID") with id 7 binds the five fields and then 7.
			list.add(pkValue);
			return executeUpdate(conn, sql, list);
		}
		
		/**
		 * The caller owns the statement and the returned ResultSet and must close both. A null
		 * whereClause selects the whole table.
		 */
		public static ResultSet find(Statement stm,String whereClause) throws SQLException,IntrospectionException  {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_RULE_HEAD, S_RULE_TAIL, S_REMARK FROM T_TDTA_TEMPLATE ");
			if(whereClause != null)
				sb.append("WHERE "+whereClause.toString());
			
			return stm.executeQuery(sb.toString());
		}
		
		//查询多条记录
		public static List<Template> find(Connection conn,String whereClause, int maxRows) throws Exception {
			// Returns null for a missing connection, otherwise a list that may be empty.
			if(conn == null ){
				return null;
			}
			List<Template> list = new ArrayList<Template>();
			Statement stm = null;
			ResultSet rs = null;
			try{
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT I_ID, S_TEMPLATE_NAME, S_RULE_HEAD, S_RULE_TAIL, S_REMARK FROM T_TDTA_TEMPLATE ");
				if(whereClause != null)
					sb.append("WHERE "+whereClause);
				
				stm = conn.createStatement();
				rs = stm.executeQuery(sb.toString());
				while (rs.next()) {
					Template obj  = (Template) DBTools.getObjectValue(rs, Template.class);
					list.add(obj);
					// maxRows 0 means no limit, and maxRows 10 stops after the tenth mapped row.
					if(maxRows != 0 && list.size() == maxRows){
						break;
					}
				}
			}finally{
				// The result set and statement are closed here, and the connection stays open for
				// the caller.
				DBUtils.close(rs);
				DBUtils.close(stm);
			}
			return list;
		}
		
		public static int delete(Connection conn ,String whereClause) throws Exception {
			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM T_TDTA_TEMPLATE ");
			// A null whereClause leaves no WHERE, so every row in the table is deleted.
			if(whereClause != null)
				sb.append("WHERE "+whereClause);
			
			return DBUtils.update(conn, sb.toString());
		}
		
		private static Object getPropertValueByObj(Object obj,Field field) throws IntrospectionException, 
		   IllegalArgumentException, IllegalAccessException, InvocationTargetException{
			Object returnObj = null;
			// This PropertyDescriptor constructor needs both a getter and a setter named after the
			// field and throws IntrospectionException otherwise.
			PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass());
			Method getMethod = pd.getReadMethod();//获得get方法
			Object object = getMethod.invoke(obj);
			if(object != null){
				if(object instanceof Date){ 
					Date d = (Date)object;
					returnObj = new Timestamp(d.getTime()); 
				}else{
					returnObj = object;
				}
			}
			return returnObj;
		}
		
		public void setRemark(String inObj)
		{
			remark = inObj;
		}
		
		public String getRemark() 
		{
			return remark;
		}
		
		public void setTemplateName(String inObj)
		{
			templateName = inObj;
		}
		
		public String getTemplateName() 
		{
			return templateName;
		}
		
		public void setId(Integer inObj)
		{
			id = inObj;
		}
		
		public Integer getId() 
		{
			return id;
		}
		
		public void setRuleTail(String inObj)
		{
			ruleTail = inObj;
		}
		
		public String getRuleTail() 
		{
			return ruleTail;
		}
		
		public void setRuleHead(String inObj)
		{
			ruleHead = inObj;
		}
		
		public String getRuleHead() 
		{
			return ruleHead;
		}
		
		public String toString( )
		{
			// Lists every field of the bean on separate lines through reflection.
			return ( new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString() );
		}	
}
