/*
 * Maps rows of table T_ISP_ADAPTER to this bean and builds its SQL as strings. insert reads each
 * declared field through its getter and writes a literal INSERT, getPreInsertSQL gives the same
 * column list with ? placeholders, update and delete append caller clauses verbatim, and the two
 * find methods run a fixed SELECT and either return the ResultSet or turn each row into a bean
 * through DBTools.getObjectValue.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class T_ISP_ADAPTER {
	/**
	 * Every declared field doubles as a column name in insert and getPreInsertSQL, so a new field,
	 * even a non-column one, joins the column list and needs a getter and setter named get or set
	 * plus its exact name.
	 */
	private Integer I_ID;
	private String S_EN_NAME;
	private String S_CN_NAME;
	private String S_CLASS;
	private Integer I_TIME_OUT;
	private String I_TIME_QUANTUM;
	private Date D_EDIT_TIME;
	private Integer I_ENABLE;
	private Integer I_MAX_CONNECTION;
	private Integer I_INTERVAL;
	
	
	
	// 向数据库中插入对象
	public  int insert(Connection conn) throws Exception {
		// Returns 0 without a connection; otherwise builds a literal INSERT, so I_ID 5, S_EN_NAME
		// a'b and the rest null yield VALUES(5,'a''b',null,...), with null fields becoming SQL
		// NULL.
		if (conn == null) {
			return 0;
		}

		// 构建插入SQL语句
		StringBuffer sb1=new StringBuffer();
		StringBuffer sb2=new StringBuffer();
		if(this.getClass().getSimpleName()!=null)
		{
            // Column and value lists are built in one loop over the same field array, so they stay
            // aligned.
            Field[] fields = this.getClass().getDeclaredFields();
            for(Field field : fields){
                Object value = getPropertValueByObj(this, field);
                sb1.append(field.getName()+",");
                sb2.append(value+",");
            }
        }
		String fieldStr=sb1.toString();
		String valueStr=sb2.toString();
		
		if(valueStr==null||"".equals(valueStr)){
		}else{
		   // Drops the comma left after the last item.
		   if(fieldStr.indexOf(",")!=-1){
	            fieldStr=fieldStr.substring(0,fieldStr.lastIndexOf(","));
	       }
	       if(valueStr.indexOf(",")!=-1){
	            valueStr=valueStr.substring(0,valueStr.lastIndexOf(","));
	       }
		}
       
        String sql="INSERT INTO T_ISP_ADAPTER("+fieldStr+")VALUES("+valueStr+")";
		
		return DBUtils.update(conn, sql);
	}
	
	/**
	 * Builds INSERT INTO T_ISP_ADAPTER(I_ID,...,I_INTERVAL) VALUES(?,...,?) with one ? per field
	 * in getDeclaredFields order; binding code must set parameters in that same order.
	 */
	public static String getPreInsertSQL() throws IllegalArgumentException,
			IntrospectionException, IllegalAccessException,
			InvocationTargetException {
	    StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
    	Field[] fields = T_ISP_ADAPTER.class.getDeclaredFields();
    	if(fields.length>0){
    		for (Field field : fields) {
    			sb1.append(field.getName() + ",");
    			sb2.append("?,");
    		}
    	}
		String fieldStr = sb1.toString();
		String valueStr = sb2.toString();
		if (fieldStr.indexOf(",") != -1) {
			fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
		}
		if (valueStr.indexOf(",") != -1) {
			valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
		}
		return  "INSERT INTO T_ISP_ADAPTER(" + fieldStr + ") VALUES("
					+ valueStr + ")";
	}
	
	
	// 更新指定对象的字段
	public static int update(Connection conn, String setClause,
			String whereClause) throws Exception {
		// Both clauses go into the SQL verbatim; a null connection gives 0 without running
		// anything.
		if(conn==null){
			return 0;
		}
		
		String sql = "UPDATE T_ISP_ADAPTER SET " + setClause + " WHERE "
				+ whereClause;
		return DBUtils.update(conn, sql);
	}
		
	/**
	 * Runs on the caller's Statement and returns the open ResultSet, which the caller must close;
	 * a null whereClause selects every row.
	 */
	public static ResultSet find(Statement stm,String whereClause)throws SQLException,IntrospectionException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT I_ID, S_EN_NAME, S_CN_NAME, S_CLASS, I_TIME_OUT,I_TIME_QUANTUM,D_EDIT_TIME,I_ENABLE,I_MAX_CONNECTION,I_INTERVAL FROM T_ISP_ADAPTER ");
		if (whereClause != null) {
			sb.append("WHERE " + whereClause.toString());
		}
		return stm.executeQuery(sb.toString());
	}
	
	// 读取表T_ISP_ADAPTER中的对象列表
    // whereClause为条件语句。
    // maxRows为最大的对象数量(为0时无限制)
	public static List< T_ISP_ADAPTER>	find(Connection conn, String whereClause, int maxRows)throws Exception {
		// Returns null for a null connection but an empty list when nothing matches; Statement and
		// ResultSet are closed in finally, while the connection stays open for the caller.
		if(conn==null){
			return null;
		}
		
		List< T_ISP_ADAPTER> list = new ArrayList< T_ISP_ADAPTER>();
		Statement stm = null;
		ResultSet rs = null;
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID,S_EN_NAME,S_CN_NAME,S_CLASS,I_TIME_OUT,I_TIME_QUANTUM,D_EDIT_TIME,I_ENABLE,I_MAX_CONNECTION,I_INTERVAL FROM T_ISP_ADAPTER ");
			if (whereClause != null) {
				sb.append("WHERE " + whereClause.toString());
			}			
			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next()) {
				T_ISP_ADAPTER obj = (T_ISP_ADAPTER)DBTools.getObjectValue(rs, T_ISP_ADAPTER.class);
				list.add(obj);
				// maxRows 0 reads all rows; maxRows 2 stops right after the second bean is added.
				if (maxRows != 0 && list.size() == maxRows)
					break;
			}
		}finally{
			DBUtils.close(rs);
			DBUtils.close(stm);
		}
		
		return list;
	}
	

	// 删除表T_ISP_ADAPTER中符合条件的记录
	public static int delete(Connection conn,  String whereClause) throws Exception {
		// A null whereClause leaves out WHERE, so every row is deleted.
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_ISP_ADAPTER ");
		if (whereClause != null) {
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}
	
	/**
	 * Turns a field value into SQL literal text: null stays null (printed as null by insert),
	 * Dates become a quoted Timestamp in yyyy-mm-dd hh:mm:ss.fffffffff form, Strings are quoted,
	 * and anything else, such as Integer 5, is returned for toString.
	 */
	private static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        Object returnObj=null;
        // PropertyDescriptor needs both a getter and a setter for the name, or it throws
        // IntrospectionException.
        PropertyDescriptor pd = new PropertyDescriptor(firstWordToUp(field.getName()), obj.getClass());
        Method getMethod = pd.getReadMethod();//获得get方法
        Object object=getMethod.invoke(obj);
        if(object!=null){
            if(object instanceof Date){
                Date d=(Date )object;
                returnObj=new Timestamp(d.getTime()); 
                returnObj="'"+returnObj+"'";
            }else if(object instanceof String){
                // 单引号转义，避免拼接SQL时被注入
                returnObj="'"+((String)object).replace("'", "''")+"'";
            }else{
                returnObj=object;
            }
        }
        
        return returnObj;
    }

	/**
	 * Upper-cases the first character, so i_id becomes I_id and names already upper-case are
	 * unchanged; an empty name would make substring throw.
	 */
	private static String firstWordToUp(String source){
        String first=source.substring(0,1);
        String other=source.substring(1,source.length());
        String result=first.toUpperCase()+other;
        return result;
    }
            
	
	public void setI_ID(Integer I_ID) {
		this.I_ID = I_ID;
	}
	public Integer getI_ID() {
		return I_ID;
	}
	public void setS_EN_NAME(String S_EN_NAME) {
		this.S_EN_NAME = S_EN_NAME;
	}
	public String getS_EN_NAME() {
		return S_EN_NAME;
	}
	public void setS_CN_NAME(String S_CN_NAME) {
		this.S_CN_NAME = S_CN_NAME;
	}
	public String getS_CN_NAME() {
		return S_CN_NAME;
	}
	public void setS_CLASS(String S_CLASS) {
		this.S_CLASS = S_CLASS;
	}
	public String getS_CLASS() {
		return S_CLASS;
	}
	public void setI_TIME_OUT(Integer I_TIME_OUT) {
		this.I_TIME_OUT = I_TIME_OUT;
	}
	public Integer getI_TIME_OUT() {
		return I_TIME_OUT;
	}
	public void setI_TIME_QUANTUM(String I_TIME_QUANTUM) {
		this.I_TIME_QUANTUM = I_TIME_QUANTUM;
	}
	public String getI_TIME_QUANTUM() {
		return I_TIME_QUANTUM;
	}
	public void setD_EDIT_TIME(Date D_EDIT_TIME) {
		this.D_EDIT_TIME = D_EDIT_TIME;
	}
	public Date getD_EDIT_TIME() {
		return D_EDIT_TIME;
	}
	public void setI_ENABLE(Integer I_ENABLE) {
		this.I_ENABLE = I_ENABLE;
	}
	public Integer getI_ENABLE() {
		return I_ENABLE;
	}
	public void setI_MAX_CONNECTION(Integer I_MAX_CONNECTION) {
		this.I_MAX_CONNECTION = I_MAX_CONNECTION;
	}
	public Integer getI_MAX_CONNECTION() {
		return I_MAX_CONNECTION;
	}
	public void setI_INTERVAL(Integer I_INTERVAL) {
		this.I_INTERVAL = I_INTERVAL;
	}
	public Integer getI_INTERVAL() {
		return I_INTERVAL;
	}

	@Override
	public String toString() {
		return "T_ISP_ADAPTER [I_ID=" + I_ID + ", S_EN_NAME=" + S_EN_NAME
				+ ", S_CN_NAME=" + S_CN_NAME + ", S_CLASS=" + S_CLASS
				+ ", I_TIME_OUT=" + I_TIME_OUT + ", I_TIME_QUANTUM="
				+ I_TIME_QUANTUM + ", D_EDIT_TIME=" + D_EDIT_TIME
				+ ", I_ENABLE=" + I_ENABLE + ", I_MAX_CONNECTION="
				+ I_MAX_CONNECTION + ", I_INTERVAL=" + I_INTERVAL + "]";
	} 


	
}
