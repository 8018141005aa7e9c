/*
 * Maps rows of table T_ISP_LIMIT_TRAFFIC onto a four-field bean and builds its SQL as plain text.
 * insert uses reflection to read each declared field through its getter, turns the value into a
 * SQL literal with getPropertValueByObj, and joins columns and values into one INSERT.
 * getPreInsertSQL builds the matching placeholder form. update, delete and the two find methods
 * place caller-supplied clauses straight into the statement, and rows read back are turned into
 * beans by DBTools.getObjectValue.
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

public class LimitTraffic {

    private Integer I_ID;

    private String S_ADAPTER_CLASS;

    private String S_USER_NAME;

    private Integer I_INTERVAL;

    /**
     * A null conn returns 0. Column and value are appended together per field, so the lists line
     * up. With I_ID null, S_USER_NAME "u" and I_INTERVAL 30, the values become null, 'u' and 30.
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
            // Removes the final comma left by the loop from both lists.
            if (fieldStr.indexOf(",") != -1) fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
            if (valueStr.indexOf(",") != -1) valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
        }
        String sql = "INSERT INTO " + "T_ISP_LIMIT_TRAFFIC" + "(" + fieldStr + ") VALUES" + "(" + valueStr + ")";
        return DBUtils.update(conn, sql);
    }

    public static String getPreInsertSQL() throws java.lang.IllegalArgumentException, IntrospectionException,
            java.lang.IllegalAccessException, java.lang.reflect.InvocationTargetException {
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        // Emits one ? per declared field; bind parameters in the column order shown in the
        // returned SQL.
        Field[] fields = LimitTraffic.class.getDeclaredFields();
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
        return "INSERT INTO " + "T_ISP_LIMIT_TRAFFIC" + "(" + fieldStr + ") VALUES" + "(" + valueStr + ")";
    }

    /**
     * setClause and whereClause are copied in unchanged, so the caller provides valid SQL, quoting
     * included.
     */
    public static int update(Connection conn, String setClause, String whereClause) throws Exception {
        if (conn == null) return 0;
        String sql = "UPDATE " + "T_ISP_LIMIT_TRAFFIC" + " SET " + setClause + " WHERE " + whereClause;
        return DBUtils.update(conn, sql);
    }

    /**
     * The caller owns the Statement and must close it and the returned ResultSet. A null
     * whereClause reads the whole table.
     */
    public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT " + "I_ID,S_ADAPTER_CLASS,S_USER_NAME,I_INTERVAL" + " FROM " + "T_ISP_LIMIT_TRAFFIC" + " ");
        if (whereClause != null) {
            sb.append("WHERE " + whereClause.toString());
        }
        return stm.executeQuery(sb.toString());
    }

    /**
     * maxRows 0 reads every row; any other value returns as soon as that many beans are collected.
     * A null conn returns null.
     */
    public static List<LimitTraffic> find(Connection conn, String whereClause, int maxRows) throws Exception {
        if (conn == null) return null;
        List<LimitTraffic> list = new ArrayList<LimitTraffic>();
        Statement stm = null;
        ResultSet rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT " + "I_ID,S_ADAPTER_CLASS,S_USER_NAME,I_INTERVAL" + " FROM " + "T_ISP_LIMIT_TRAFFIC"
                    + " ");
            if (whereClause != null) {
                sb.append("WHERE " + whereClause.toString());
            }
            stm = conn.createStatement();
            rs = stm.executeQuery(sb.toString());
            while (rs.next()) {
                LimitTraffic obj = (LimitTraffic) DBTools.getObjectValue(rs, LimitTraffic.class);
                list.add(obj);
                if ((maxRows != 0) && (list.size() == maxRows)) {
                    return list;
                }
            }
            return list;
        } finally {
            // Runs on every exit path, closing the ResultSet and Statement but not the connection.
            DBUtils.close(rs);
            DBUtils.close(stm);
        }
    }

    /**
     * Passing null for whereClause removes all rows.
     */
    public static int delete(Connection conn, String whereClause) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM " + "T_ISP_LIMIT_TRAFFIC" + " ");
        if (whereClause != null) {
            sb.append("WHERE " + whereClause);
        }
        return DBUtils.update(conn, sb.toString());
    }

    private static Object getPropertValueByObj(Object obj, Field field)
            throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Object returnObj = null;
        // The name passes through firstWordToUp unchanged for these upper-case fields, so getters
        // and setters such as getI_INTERVAL and setI_INTERVAL must both exist or
        // IntrospectionException is thrown.
        PropertyDescriptor pd = new PropertyDescriptor(firstWordToUp(field.getName()), obj.getClass());
        Method getMethod = pd.getReadMethod();
        Object object = getMethod.invoke(obj);
        if (object == null) return returnObj;
        // Only java.sql.Date, the imported type, is quoted as a Timestamp literal. Integers such
        // as I_INTERVAL are written bare.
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
     * An empty name would throw StringIndexOutOfBoundsException on the first substring.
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

    public void setS_ADAPTER_CLASS(String S_ADAPTER_CLASS) {
        this.S_ADAPTER_CLASS = S_ADAPTER_CLASS;
    }

    public String getS_ADAPTER_CLASS() {
        return this.S_ADAPTER_CLASS;
    }

    public void setS_USER_NAME(String S_USER_NAME) {
        this.S_USER_NAME = S_USER_NAME;
    }

    public String getS_USER_NAME() {
        return this.S_USER_NAME;
    }

    public void setI_INTERVAL(Integer I_INTERVAL) {
        this.I_INTERVAL = I_INTERVAL;
    }

    public Integer getI_INTERVAL() {
        return this.I_INTERVAL;
    }
}
