/*
 * Maps rows of table T_ISP_IPFILTER onto a five-field bean and builds the SQL for them as plain
 * strings. insert reads each declared field through its getter by reflection, formats it as a SQL
 * literal with getPropertValueByObj, and joins names and values into one INSERT. getPreInsertSQL
 * gives the same column list with ? placeholders. update, delete and both find methods splice
 * caller-supplied clauses into the statement text, and each result row is turned into a bean by
 * DBTools.getObjectValue.
 */
package com.solretec.frame.isp.bean;

import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.DBUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class IPFilter {

    private Integer I_ID;

    private String S_IP_START;

    private String S_IP_END;

    private String S_NAME;

    private String S_CLASS;

    /**
     * Returns 0 without touching the database when conn is null. Names and values are appended in
     * the same loop, so they stay paired. A null property appends the word null, giving SQL NULL;
     * I_ID null and S_NAME "a" contribute null and 'a'.
     */
    public int insert(Connection conn) throws Exception {
        if (conn == null) return 0;
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        if (this.getClass().getSimpleName() != null) {
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                Object value = getPropertValueByObj(this, field);
                sb1.append(field.getName() + ",");
                sb2.append(value + ",");
            }
        }
        String fieldStr = sb1.toString();
        String valueStr = sb2.toString();
        if ((valueStr != null) && (!"".equals(valueStr))) {
            // Drops the trailing comma, so "I_ID,S_NAME," becomes "I_ID,S_NAME".
            if (fieldStr.indexOf(",") != -1) fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
            if (valueStr.indexOf(",") != -1) valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
        }
        String sql = "INSERT INTO " + "T_ISP_IPFILTER" + "(" + fieldStr + ")VALUES" + "(" + valueStr + ")";
        return DBUtils.update(conn, sql);
    }

    public static String getPreInsertSQL() throws java.lang.IllegalArgumentException, IntrospectionException,
            java.lang.IllegalAccessException, java.lang.reflect.InvocationTargetException {
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        // One column and one ? per declared field; bind values in the column order of the returned
        // SQL.
        Field[] fields = IPFilter.class.getDeclaredFields();
        if (fields.length > 0) {
            for (Field field : fields) {
                sb1.append(field.getName() + ",");
                sb2.append("?,");
            }
        }
        String fieldStr = sb1.toString();
        String valueStr = sb2.toString();
        if (fieldStr.indexOf(",") != -1) fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
        if (valueStr.indexOf(",") != -1) valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
        return "INSERT INTO " + "T_ISP_IPFILTER" + "(" + fieldStr + ")VALUES" + "(" + valueStr + ")";
    }

    /**
     * Both clauses are inserted verbatim, so the caller supplies valid SQL text with its own
     * quoting.
     */
    public static int update(Connection conn, String setClause, String whereClause) throws Exception {
        if (conn == null) return 0;
        String sql = "UPDATE " + "T_ISP_IPFILTER" + " SET " + setClause + " WHERE " + whereClause;
        return DBUtils.update(conn, sql);
    }

    /**
     * Runs on a caller-owned Statement and returns the open ResultSet, leaving both for the caller
     * to close. A null whereClause selects every row.
     */
    public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT " + "I_ID,S_IP_START,S_IP_END,S_NAME,S_CLASS" + " FROM " + "T_ISP_IPFILTER" + " ");
        if (whereClause != null) {
            sb.append("WHERE " + whereClause.toString());
        }
        return stm.executeQuery(sb.toString());
    }

    /**
     * maxRows 0 means no limit. Otherwise reading stops when the list reaches maxRows, so maxRows
     * 1 returns after the first row. A null conn gives null, not an empty list.
     */
    public static List<IPFilter> find(Connection conn, String whereClause, int maxRows) throws Exception {
        if (conn == null) return null;
        List<IPFilter> list = new ArrayList<IPFilter>();
        Statement stm = null;
        ResultSet rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT " + "I_ID,S_IP_START,S_IP_END,S_NAME,S_CLASS" + " FROM " + "T_ISP_IPFILTER" + " ");
            if (whereClause != null) {
                sb.append("WHERE " + whereClause.toString());
            }
            stm = conn.createStatement();
            rs = stm.executeQuery(sb.toString());
            while (rs.next()) {
                IPFilter obj = (IPFilter) DBTools.getObjectValue(rs, IPFilter.class);
                list.add(obj);
                if ((maxRows != 0) && (list.size() == maxRows)) {
                    return list;
                }
            }
            return list;
        } finally {
            // Closes the ResultSet and Statement on both returns and on exceptions; the connection
            // stays with the caller.
            DBUtils.close(rs);
            DBUtils.close(stm);
        }
    }

    /**
     * A null whereClause deletes every row of the table.
     */
    public static int delete(Connection conn, String whereClause) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM " + "T_ISP_IPFILTER" + " ");
        if (whereClause != null) {
            sb.append("WHERE " + whereClause);
        }
        return DBUtils.update(conn, sb.toString());
    }

    private static Object getPropertValueByObj(Object obj, Field field)
            throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Object returnObj = null;
        // firstWordToUp leaves names such as I_ID unchanged, so the descriptor resolves getI_ID
        // and setI_ID. A field without both methods makes this throw IntrospectionException.
        PropertyDescriptor pd = new PropertyDescriptor(firstWordToUp(field.getName()), obj.getClass());
        Method getMethod = pd.getReadMethod();
        Object object = getMethod.invoke(obj);
        if (object == null) return returnObj;
        // Date here is java.sql.Date by import and becomes a quoted Timestamp literal. Other
        // non-String values, such as Integer, go in unquoted via toString.
        if (object instanceof Date) {
            Date d = (Date) object;
            returnObj = new Timestamp(d.getTime());
            returnObj = "'" + returnObj + "'";
        } else if (object instanceof String) {
            // escape single quotes inside the SQL literal
            returnObj = "'" + ((String) object).replace("'", "''") + "'";
        } else {
            returnObj = object;
        }
        return returnObj;
    }

    /**
     * Expects a non-empty name; an empty one throws StringIndexOutOfBoundsException.
     */
    private static String firstWordToUp(String source) {
        String first = source.substring(0, 1);
        String other = source.substring(1, source.length());
        String result = first.toUpperCase() + other;
        return result;
    }

    public void setI_ID(Integer I_ID) {
        this.I_ID = I_ID;
    }

    public Integer getI_ID() {
        return this.I_ID;
    }

    public void setS_IP_START(String S_IP_START) {
        this.S_IP_START = S_IP_START;
    }

    public String getS_IP_START() {
        return this.S_IP_START;
    }

    public void setS_IP_END(String S_IP_END) {
        this.S_IP_END = S_IP_END;
    }

    public String getS_IP_END() {
        return this.S_IP_END;
    }

    public void setS_NAME(String S_NAME) {
        this.S_NAME = S_NAME;
    }

    public String getS_NAME() {
        return this.S_NAME;
    }

    public void setS_CLASS(String S_CLASS) {
        this.S_CLASS = S_CLASS;
    }

    public String getS_CLASS() {
        return this.S_CLASS;
    }
}
