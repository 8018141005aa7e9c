/*
 * Maps rows of the T_ISP_SERVICES table to objects with Integer and String fields, and builds the
 * SQL for that table as plain text. insert reads each declared field through its bean getter using
 * getPropertValueByObj, which quotes strings and renders other values as text, and joins the names
 * and values into one literal INSERT. getPreInsertSQL builds the same column list with ?
 * placeholders instead. The static update, find and delete methods splice the caller's SET and
 * WHERE text into SQL as given, and the list form of find turns each row into an object through
 * DBTools.getObjectValue.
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
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class T_ISP_SERVICES {

    /**
     * Field names double as column names: insert and getPreInsertSQL take their column list from
     * the declared fields, so adding, renaming or reordering a field changes the SQL they emit.
     */
    private Integer I_ID;

    private String S_NAME;

    private String S_IP;

    private Integer I_PORT;

    private String S_TYPE;

    private Integer I_ENABLE;

    private String S_CLASS;

    /**
     * 物件新增，依宣告欄位組出 INSERT SQL
     *
     * @param conn Connection
     * @return int 資料更新數
     * @throws Exception
     */
    public int insert(Connection conn) throws Exception {
        // Without a connection nothing is built and 0 is reported as the row count.
        if (conn == null) {
            return 0;
        }
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        if (this.getClass().getSimpleName() != null) {
            // Names and values are appended in the same pass, so the n-th column always lines up
            // with the n-th value whatever order reflection returns the fields in.
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                Object value = getPropertValueByObj(this, field);
                sb1.append(field.getName() + ",");
                // A null property comes back as null and concatenates to the text null, which the
                // database reads as a SQL NULL; strings arrive already quoted and integers bare,
                // e.g. I_PORT 8080 gives 8080.
                sb2.append(value + ",");
            }
        }
        String fieldStr = sb1.toString();
        String valueStr = sb2.toString();
        // Each loop pass leaves a trailing comma, so only the last one is cut, e.g. "I_ID,S_NAME,"
        // becomes "I_ID,S_NAME"; with no fields both strings stay empty.
        if (valueStr != null && !"".equals(valueStr)) {
            if (fieldStr.indexOf(",") != -1) {
                fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
            }
            if (valueStr.indexOf(",") != -1) {
                valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
            }
        }
        // With all seven fields set this yields INSERT INTO
        // T_ISP_SERVICES(I_ID,S_NAME,S_IP,I_PORT,S_TYPE,I_ENABLE,S_CLASS) VALUES(...), with values
        // in the same order.
        String sql = "INSERT INTO T_ISP_SERVICES(" + fieldStr
                + ") VALUES(" + valueStr + ")";
        return DBUtils.update(conn, sql);
    }

    /**
     * 預先產生 INSERT SQL，預留"?"當作SQL PreparedStatement
     *
     * @return String
     * @throws IllegalArgumentException
     * @throws IntrospectionException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static String getPreInsertSQL() throws IllegalArgumentException,
            IntrospectionException, IllegalAccessException,
            InvocationTargetException {
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        // Works from the class rather than an instance, so no values are read and it can be called
        // statically.
        Class<T_ISP_SERVICES> obj = T_ISP_SERVICES.class;
        Field[] fields = obj.getDeclaredFields();
        if (fields.length > 0) {
            for (Field field : fields) {
                sb1.append(field.getName() + ",");
                // One ? per field, seven here, so a caller binding a PreparedStatement must supply
                // parameters in declared-field order, starting at index 1 for I_ID.
                sb2.append("?,");
            }
        }

        String fieldStr = sb1.toString();
        String valueStr = sb2.toString();
        // Same trailing-comma trim as insert, e.g. "?,?," becomes "?,?".
        if (fieldStr.indexOf(",") != -1) {
            fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
        }
        if (valueStr.indexOf(",") != -1) {
            valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
        }
        return "INSERT INTO T_ISP_SERVICES(" + fieldStr + ") VALUES("
                + valueStr + ")";
    }

    /**
     * 物件更新
     *
     * @param conn      Connection
     * @param setClause SET 子句
     * @param whereClause   WHERE 條件
     * @return int 資料更新數
     * @throws Exception
     */
    public static int update(Connection conn, String setClause,
                             String whereClause) throws Exception {
        if (conn == null) {
            return 0;
        }
        // Both clauses go in verbatim, so the caller writes the column assignments and the
        // condition, with any quoting, as SQL text. Unlike find and delete, a null whereClause is
        // not checked for and is appended as the text null.
        String sql = "UPDATE T_ISP_SERVICES SET " + setClause + " WHERE "
                + whereClause;
        return DBUtils.update(conn, sql);
    }

    /**
     * 取得 ResultSet
     *
     * @param stm         Statement
     * @param whereClause 查詢條件
     * @return ResultSet 查詢結果
     * @throws SQLException
     * @throws IntrospectionException
     */
    public static ResultSet find(Statement stm, String whereClause)
            throws SQLException, IntrospectionException {
        StringBuffer sb = new StringBuffer();
        // The column order here matches the field order and the table, though reading by name does
        // not depend on it.
        sb.append("SELECT I_ID,S_NAME,S_IP,I_PORT,S_TYPE,"
                + "I_ENABLE,S_CLASS FROM T_ISP_SERVICES ");
        // A null whereClause means no filter and every row is selected.
        if (whereClause != null) {
            sb.append("WHERE " + whereClause.toString());
        }
        // The caller owns the Statement and the returned ResultSet and must close both.
        return stm.executeQuery(sb.toString());
    }

    /**
     * 取得物件結果集合
     *
     * @param conn        Connection
     * @param whereClause 查詢條件
     * @param maxRows     最大筆數
     * @return List<T_ISP_SERVICES> 查詢結果
     * @throws Exception
     */
    public static List<T_ISP_SERVICES> find(Connection conn,
                                            String whereClause, int maxRows) throws Exception {
        // A missing connection gives null, while a query that matches nothing gives an empty list,
        // so callers must handle both.
        if (conn == null) {
            return null;
        }
        List<T_ISP_SERVICES> list = new ArrayList<T_ISP_SERVICES>();
        Statement stm = null;
        ResultSet rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT I_ID,S_NAME,S_IP,I_PORT,S_TYPE,I_ENABLE,S_CLASS "
                    + "FROM T_ISP_SERVICES ");
            if (whereClause != null) {
                sb.append("WHERE " + whereClause.toString());
            }
            // Each call opens its own Statement, which the finally block releases.
            stm = conn.createStatement();
            rs = stm.executeQuery(sb.toString());
            while (rs.next()) {
                T_ISP_SERVICES obj = (T_ISP_SERVICES) DBTools.getObjectValue(
                        rs, T_ISP_SERVICES.class);
                list.add(obj);
                // maxRows 0 means no limit; otherwise reading stops once the list reaches it, e.g.
                // maxRows 2 over five matching rows returns two objects. A negative value never
                // equals the size, so it also reads every row.
                if (maxRows != 0) {
                    if (list.size() == maxRows) {
                        break;
                    }
                }
            }
        } finally {
            // Runs on success and on exception, closing the result set before its statement.
            DBUtils.close(rs);
            DBUtils.close(stm);
        }
        return list;
    }

    /**
     * 物件刪除
     *
     * @param conn        Connection
     * @param whereClause 刪除條件
     * @return int 資料更新數
     * @throws Exception
     */
    public static int delete(Connection conn, String whereClause)
            throws Exception {
        // No connection check is made here; conn goes straight to DBUtils.update.
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM T_ISP_SERVICES ");
        if (whereClause != null) {
            // With a null whereClause the statement has no WHERE and applies to every row of the
            // table.
            sb.append("WHERE " + whereClause);
        }
        return DBUtils.update(conn, sb.toString());
    }

    /**
     * 透過物件反射機制取回指定屬性的值
     *
     * @param obj   物件
     * @param field Field
     * @return 物件的屬性值
     * @throws IntrospectionException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static Object getPropertValueByObj(Object obj, Field field)
            throws IntrospectionException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // 回傳值
        Object returnObj = null;
        // 產生 PropertyDescriptor
        PropertyDescriptor pd = new PropertyDescriptor(
                firstWordToUp(field.getName()), obj.getClass());
        // 取出 getter method
        Method getMethod = pd.getReadMethod();
        // 呼叫 getter method , 取得該變數內容物值
        Object object = getMethod.invoke(obj);
        // 判斷 object 是否為 null
        if (object != null) {
            // 利用判斷物件的型別，取得對應的 Table 填值
            if (object instanceof Date) {
                // java.sql.Date is turned into a Timestamp so the literal prints in yyyy-mm-dd
                // hh:mm:ss.f form, then quoted. No field of this class is a date, so here only the
                // String and default branches apply.
                Date d = (Date) object;
                returnObj = new Timestamp(d.getTime());
                returnObj = "'" + returnObj + "'";
            } else {
                // Doubling each single quote keeps the value inside one SQL string literal, e.g.
                // it's becomes 'it''s'.
                if (object instanceof String) {
                    // 單引號跳脫
                    returnObj = "'" + ((String) object).replace("'", "''") + "'";
                } else {
                    // Numbers and other types go in unquoted, relying on their toString form being
                    // valid SQL.
                    returnObj = object;
                }
            }
        }
        // null signals a missing value, which insert writes out as the text null.
        return returnObj;
    }

    /**
     * 對傳入字串的首碼變大寫，實作ＯｂｊＭｅｔｈｏｄ的命名規則
     */
    private static String firstWordToUp(String source) {
        // 開頭
        String first = source.substring(0, 1);
        // 尾巴
        String other = source.substring(1, source.length());
        // Only the first character is upper-cased, so names already in capitals such as S_IP pass
        // through unchanged; an empty name would throw from substring.
        String result = first.toUpperCase() + other;
        return result;
    }

    // ------------------------------ Getter and Setter ------------------------------

    public void setI_ID(Integer I_ID) {
        this.I_ID = I_ID;
    }

    /**
     * getPropertValueByObj builds a PropertyDescriptor from each field name, and that constructor
     * needs both a getter and a setter named after the field, so removing or renaming either makes
     * insert fail with IntrospectionException.
     */
    public Integer getI_ID() {
        return I_ID;
    }

    public void setS_NAME(String S_NAME) {
        this.S_NAME = S_NAME;
    }

    public String getS_NAME() {
        return S_NAME;
    }

    public void setS_IP(String S_IP) {
        this.S_IP = S_IP;
    }

    public String getS_IP() {
        return S_IP;
    }

    public void setI_PORT(Integer I_PORT) {
        this.I_PORT = I_PORT;
    }

    public Integer getI_PORT() {
        return I_PORT;
    }

    public void setS_TYPE(String S_TYPE) {
        this.S_TYPE = S_TYPE;
    }

    public String getS_TYPE() {
        return S_TYPE;
    }

    public void setI_ENABLE(Integer I_ENABLE) {
        this.I_ENABLE = I_ENABLE;
    }

    public Integer getI_ENABLE() {
        return I_ENABLE;
    }

    public void setS_CLASS(String S_CLASS) {
        this.S_CLASS = S_CLASS;
    }

    public String getS_CLASS() {
        return S_CLASS;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Null fields print as null.
        return "T_ISP_SERVICES [I_ID=" + I_ID + ", S_NAME=" + S_NAME
                + ", S_IP=" + S_IP + ", I_PORT=" + I_PORT + ", S_TYPE="
                + S_TYPE + ", I_ENABLE=" + I_ENABLE + ", S_CLASS=" + S_CLASS
                + "]";
    }
}
