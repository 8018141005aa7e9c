/*
 * Maps one row of T_TDTA_TEMPLATE to a bean and holds the SQL to insert, update, query and delete
 * such rows. Insert and primary-key update read each non-static field through its getter by
 * reflection and bind the values as parameters, so the field order has to stay in step with the
 * fixed column lists. Queries and deletes paste a caller-written WHERE clause into the SQL text,
 * and the list query builds each Template through DBTools.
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

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Template {
	/**
	 * The quoted aliases keep each column label in the exact camel case of the bean property,
	 * because quoted identifiers are not case-folded.
	 */
	public static final String SQL_SELECT = "SELECT I_ID AS \"id\", "
								          + "S_TEMPLATE_NAME AS \"templateName\", "
								          + "S_RULE_HEAD AS \"ruleHead\", "
								          + "S_RULE_TAIL AS \"ruleTail\", "
								          + "S_RULE_FEATURE AS \"ruleFeature\", "
								          + "I_TEMPLATE_LEVEL AS \"templateLevel\", "
								          + "S_REMARK AS \"remark\" "
								          + "FROM T_TDTA_TEMPLATE";
	//模板ID
    private Integer id;
    //模板名称
    private String templateName;
    //首部分规则表达
    private String ruleHead;
    //尾部分规则表达
    private String ruleTail;
    //备注
    private String remark;
    //规则表达结尾字符特征值
    private String ruleFeature;
    //模板优先级
    private Integer templateLevel;

    /**
     * Returns 0 without touching the database when conn is null, and otherwise returns what
     * DBUtils.update reports for the one INSERT. Values are bound in the order reflection gives
     * the non-static fields, and that order has to match the column list: id, templateName,
     * ruleHead, ruleTail, remark, ruleFeature, templateLevel.
     */
    public int insert( Connection conn ) throws Exception {
    	if ( null == conn ) { return 0; }
    	StringBuffer sb = new StringBuffer();
    	List<Object> values = new ArrayList<Object>();
    	if ( this.getClass().getSimpleName() != null ) {
    		Field[] fields = this.getClass().getDeclaredFields();
    		Object value = null;
    		for (Field field : fields) {
    			if ( Modifier.isStatic( field.getModifiers() ) ) { continue; }
    			value = getPropertValueByObj( this, field );
    			values.add( value );
    			sb.append( "?," );
    		}
    	}
    	String valueStr = sb.toString();
    	// Drops the trailing comma, so seven fields turn "?,?,?,?,?,?,?," into "?,?,?,?,?,?,?". An
    	// empty string is left as it is.
    	if( valueStr != null && !"".equals( valueStr ) && valueStr.indexOf(",") != -1 ) {
    		valueStr = valueStr.substring( 0, valueStr.lastIndexOf(",") );
    	}

    	String sql = "INSERT INTO T_TDTA_TEMPLATE("
    			     + "I_ID, S_TEMPLATE_NAME, S_RULE_HEAD, S_RULE_TAIL, S_REMARK, S_RULE_FEATURE, I_TEMPLATE_LEVEL)"
    			     + " VALUES(" + valueStr + ")";

		return DBUtils.update( conn, sql, values.toArray() );
    }

    /**
     * Builds the same INSERT as insert but binds nothing, with one placeholder per non-static
     * field, so the caller supplies the seven values in column order.
     */
    public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException,
    												IllegalAccessException, InvocationTargetException {
    	StringBuffer sb = new StringBuffer();

		Field[] fields = Template.class.getDeclaredFields();
		if ( fields.length > 0 ) {
			for ( int i=0; i<fields.length; i++ ) {
				if ( !Modifier.isStatic( fields[i].getModifiers() ) ) { sb.append( "?," ); }
			}
		}

    	String valueStr = sb.toString();
    	if( valueStr.indexOf(",") != -1 ) {
    		valueStr = valueStr.substring( 0, valueStr.lastIndexOf(",") );
    	}
    	return "INSERT INTO T_TDTA_TEMPLATE("
			     + "I_ID, S_TEMPLATE_NAME, S_RULE_HEAD, S_RULE_TAIL, S_REMARK, S_RULE_FEATURE, I_TEMPLATE_LEVEL)"
			     + " VALUES(" + valueStr + ")";
    }

    /**
     * Both clauses go into the statement text exactly as given, with no parameters. Returns 0 for
     * a null connection.
     */
    public static int update( Connection conn, String setClause, String whereClause  ) throws Exception {
    	if ( conn == null ) { return 0; }
    	String sql = "UPDATE T_TDTA_TEMPLATE SET " + setClause + " WHERE " + whereClause;
    	return DBUtils.update( conn, sql );
    }

    /**
     * Binds the seven field values to the SET list, then the key value as an eighth parameter for
     * the WHERE test. pkFieldName names the Java field (for example "id") and pkDbName names the
     * column (for example "I_ID"). If no field matches pkFieldName, pkValue stays null and null is
     * bound. Returns 0 when the connection or either name is null or empty.
     */
    public int updateByPk( Connection conn, String pkFieldName, String pkDbName ) throws Exception {
    	if ( conn == null || pkFieldName == null || "".equals( pkFieldName )
    		 || pkDbName == null || "".equals( pkDbName ) ) { return 0; }
    	List<Object> list = new ArrayList<Object>();
    	Field[] fields = this.getClass().getDeclaredFields();

    	Object pkValue = null;
    	Object fValue = null;
    	for ( Field field : fields ) {
			if ( Modifier.isStatic( field.getModifiers() ) ) { continue; }
			fValue = getPropertValueByObj( this, field );
			list.add( fValue );
			if ( pkFieldName.equals( field.getName() ) ) { pkValue = fValue; };
		}
		String setSql = "UPDATE T_TDTA_TEMPLATE SET I_ID = ?, S_TEMPLATE_NAME = ?, S_RULE_HEAD = ?, "
				            + "S_RULE_TAIL = ?, S_REMARK = ?, S_RULE_FEATURE = ?, I_TEMPLATE_LEVEL = ? ";

		String sql = setSql + "WHERE " +  pkDbName + " = ?";
		list.add( pkValue );

    	return DBUtils.update( conn, sql, list.toArray() );
    }

    /**
     * Hands back the open result set and closes nothing. It belongs to stm, so it stays usable
     * only until the caller closes or reuses that statement. A null whereClause selects every row.
     */
    public static ResultSet find( Statement stm, String whereClause )
    				                           throws SQLException, IntrospectionException {
    	StringBuffer sb = new StringBuffer();
    	sb.append( "SELECT I_ID, S_TEMPLATE_NAME, "
		    	         + "S_RULE_HEAD, S_RULE_TAIL, S_REMARK, S_RULE_FEATURE, I_TEMPLATE_LEVEL FROM T_TDTA_TEMPLATE " );
    	if ( whereClause != null ) {
    		sb.append( "WHERE " + whereClause.toString() );
		}

		return stm.executeQuery( sb.toString() );
    }

    /**
     * Returns null for a null connection and an empty list when no row matches. A maxRows of 0
     * means no limit; with maxRows 2 the loop stops right after the second row is added. The
     * result set and statement are closed in finally, even when the query or the mapping throws.
     */
    public static List<Template> find( Connection conn, String whereClause, int maxRows)
    		       throws Exception {
    	if ( conn == null ) { return null; }
    	List<Template> list = new ArrayList<Template>();
    	Statement stm = null;
    	ResultSet rs = null;

    	try {
			StringBuffer sb = new StringBuffer();
			sb.append( "SELECT I_ID, S_TEMPLATE_NAME, "
							 + "S_RULE_HEAD, S_RULE_TAIL, S_REMARK, S_RULE_FEATURE, I_TEMPLATE_LEVEL FROM T_TDTA_TEMPLATE " );
			if ( whereClause != null ) {
				sb.append( "WHERE " + whereClause.toString() );
			}

			stm = conn.createStatement();
			rs = stm.executeQuery( sb.toString() );
			Template obj = null;
			while( rs.next() ) {
				obj = (Template)DBTools.getObjectValue( rs, Template.class );
				list.add( obj );

				if ( maxRows != 0 && list.size() == maxRows ) { break; }
			}
		} finally {
			DBUtils.close( rs );
			DBUtils.close( stm );
    	}

		return list;
	}

    /**
     * A null whereClause leaves out WHERE, so every row in the table is deleted.
     */
    public static int delete( Connection conn, String whereClause ) throws Exception {
    	StringBuffer sb = new StringBuffer();
    	sb.append( "DELETE FROM T_TDTA_TEMPLATE " );
    	if ( whereClause != null ) {
    		sb.append( "WHERE " + whereClause );
		}

    	return DBUtils.update( conn, sb.toString() );
    }

    /**
     * Finds the getter through a PropertyDescriptor built from the field name, so ruleHead
     * resolves to getRuleHead. That constructor throws IntrospectionException unless the field has
     * a standard getter and setter. A java.util.Date becomes a java.sql.Timestamp with the same
     * milliseconds, and null stays null.
     */
    private static Object getPropertValueByObj( Object obj, Field field )
            throws IntrospectionException, IllegalArgumentException,
		            IllegalAccessException, InvocationTargetException {
        Object returnObj = null;
        PropertyDescriptor pd = new PropertyDescriptor( field.getName(), obj.getClass() );
        Method getMethod = pd.getReadMethod();
        Object object = getMethod.invoke( obj );
        if ( object != null ) {
        	if ( object instanceof Date ) {
        		Date d = (Date)object;
        		returnObj = new Timestamp( d.getTime() );
        	} else {
        		returnObj = object;
        	}
        }


        return returnObj;
    }

    public void setRemark( String remark ) { this.remark = remark; }

    public String getRemark() { return this.remark; }

    public void setTemplateName( String templateName ) { this.templateName = templateName; }

    public String getTemplateName() { return this.templateName; }

    public void setId( Integer id ) { this.id = id; }

    public Integer getId() { return this.id; }

    public void setRuleTail( String ruleTail ) { this.ruleTail = ruleTail; }

    public String getRuleTail() { return this.ruleTail; }

    public void setRuleHead( String ruleHead ) { this.ruleHead = ruleHead; }

    public String getRuleHead() { return this.ruleHead; }

    @Override
    public String toString() {
    	return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
    }

	public String getRuleFeature() {
		return ruleFeature;
	}

	public void setRuleFeature(String ruleFeature) {
		this.ruleFeature = ruleFeature;
	}

	public Integer getTemplateLevel() {
		return templateLevel;
	}

	public void setTemplateLevel(Integer templateLevel) {
		this.templateLevel = templateLevel;
	}
}
