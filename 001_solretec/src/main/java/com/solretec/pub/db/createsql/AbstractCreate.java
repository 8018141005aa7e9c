/*
 * Builds SQL INSERT text with the values written in directly, and lets subclasses decide how each
 * Java value is rendered. objectType dispatches on the runtime type to the getAc* hooks. Strings
 * and dates must be rendered by the subclass; the other hooks return the value, which StringBuffer
 * then writes with toString. An INSERT is built either from a column-to-value map or by filling
 * the "?" placeholders of a given statement. No method here reads the two date format fields.
 */
package com.solretec.pub.db.createsql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCreate  {

	/**
	 * SQL和非SQL时间格式化格式
	 */
	protected String dateFromate = "yyyy-MM-dd HH:mm:ss";

	/**
	 * SQL时间格式格式
	 */
	protected String dateSQLFromate = "yyyy-MM-dd HH24:mi:ss";


	public String getDateFromate() {
		return dateFromate;
	}

	public void setDateFromate(String dateFromate) {
		this.dateFromate = dateFromate;
	}

	public String getDateSQLFromate()
	{
		return dateSQLFromate;
	}

	public void setDateSQLFromate(String dateSQLFromate)
	{
		this.dateSQLFromate = dateSQLFromate;
	}

	public Object getAcInteger(Object obj) {
		return obj;
	}

	public Object getAcDouble(Object obj) {
		return obj;
	}

	public Object getAcLong(Object obj) {
		return obj;
	}

	public abstract Object getAcString(Object obj) ;

	public Object getAcFloat(Object obj) {
		return obj;
	}

	public abstract Object getAcDate(Object obj) ;

	public Object getAcBigDecimal(Object obj) {
		return obj;
	}

	/**
	 * A null comes back as null, which StringBuffer.append writes as the text "null".
	 */
	public Object getAcNull(Object obj) {
		return obj;
	}


	public StringBuffer objectType(Object obj){
		StringBuffer buf = new StringBuffer();
		if(obj == null){
			return buf.append(getAcNull(obj));
		}
		else if(obj instanceof String){
			return buf.append(getAcString(obj));
		}else if(obj instanceof Integer){
			return buf.append(getAcInteger(obj));
		}else if(obj instanceof Long){
			return buf.append(getAcLong(obj));
		}else if(obj instanceof Double){
			return buf.append(getAcDouble(obj));
		}else if(obj instanceof Float){
			return buf.append(getAcFloat(obj));
		}else if(obj instanceof Date){
			return buf.append(getAcDate(obj));
		}else if(obj instanceof BigDecimal){
			// BigDecimal goes through getAcString, not getAcBigDecimal, so it is rendered the same
			// way the subclass renders strings.
			return buf.append(getAcString(obj));
		}else {
			// Any other type, such as Boolean, gives an empty buffer, so that value slot is left
			// blank.
			return buf;
		}
	}

	/**
	 *
	 * <b>描述：</b>创建insert的多条记录的SQL语句
	 * <br>
	 *
	 * @param tableName
	 * @param valuesList
	 */
	public List<String> createInsertSQLs(String tableName,List<Map<String,Object>> valuesList){
		List<String> sqlList = new ArrayList<String>();
		// One statement per map, in list order.
		for(Map<String,Object> valuesMap : valuesList){
			sqlList.add(createInsertSQL(tableName, valuesMap));
		}
		return sqlList;
	}


	/**
	 *
	 * <b>描述：</b>创建insert的单条记录的String型SQL语句，
	 * <br>JDBC批量执行时，可以直接调用addBatch
	 * <br>
	 *
	 * @param tableName
	 * @param valuesMap
	 */
	public String createInsertSQL(String tableName,Map<String ,Object> valuesMap ) {
		StringBuffer sqlBuffer1 = new StringBuffer();
		StringBuffer sqlBuffer2 = new StringBuffer();
		sqlBuffer1.append("INSERT INTO "+tableName+"(");
		sqlBuffer2.append(") VALUES(");
		boolean isFirst = true;
		// Column order follows the map's keySet iteration. Names and values are appended in the
		// same pass, so the two lists stay aligned. Table and column names are inserted as given.
		for(String comlumnName : valuesMap.keySet()){
			Object values = valuesMap.get(comlumnName);
			StringBuffer valuesBuffer = this.objectType(values);
			if(isFirst){
				sqlBuffer1.append(comlumnName);
				sqlBuffer2.append(valuesBuffer );
				isFirst = false;
			}else {
				sqlBuffer1.append(", "+comlumnName);
				sqlBuffer2.append(valuesBuffer.insert(0, ", "));
			}
		}
		// Example: table T with map {A=1, B=null}, iterated in that order, gives "INSERT INTO T(A,
		// B) VALUES(1, null)".
		return sqlBuffer1.append(sqlBuffer2.append(")")).toString();
	}

	/**
	 * <b>描述：</b>创建是insert的执行语句
	 * <br>
	 *
	 * @param insertSql
	 * @param objs
	 */
	public String createInsertSQL(String insertSql,Object [] objs)throws Exception {
		// Each "?" is first turned into a fixed marker, so a substituted value that itself
		// contains "?" is not taken as a placeholder by later replacements.
		insertSql = insertSql.replace("?", "#^#@!@");
			Object value = null;
			try {

				// Values fill the markers from left to right. Extra values change nothing, and
				// with too few values the remaining slots keep the marker text.
				for(Object obj : objs){
					value = this.objectType(obj);
					// 占位符按字面匹配，值按字面替换
					insertSql = insertSql.replaceFirst(Pattern.quote("#^#@!@"), Matcher.quoteReplacement(value.toString()));
				}
			} catch (Exception e) {
				// Any exception is rethrown unchanged.
				throw e;
			}
		return insertSql;
	}

}
