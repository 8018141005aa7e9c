/*
 * Maps rows of the T_ISP_USER table, including a Timestamp column, to objects and builds that
 * table's SQL as text. insert reads each declared field through its getter via
 * getPropertValueByObj, which quotes strings and turns date values into quoted timestamp literals,
 * and joins everything into one literal INSERT. getPreInsertSQL returns the matching statement
 * with ? placeholders. The static update, find and delete methods insert the caller's SET and
 * WHERE text as given, and the list form of find maps each row through DBTools.getObjectValue and
 * closes its statement.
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
import java.util.List;

public class T_ISP_USER {

    /**
     * Declared field order, I_ID through D_EDIT_TIME, is the column and value order for both
     * INSERT builders.
     */
    private Integer I_ID;

    private String S_NAME;

    private String S_PASSWORD;

    private Integer I_ADMIN;

    private String S_REMARK;

    private Timestamp D_EDIT_TIME;

    /**
     * 物件新增，依宣告欄位組出 INSERT SQL
     *
     * @param conn Connection
     * @return int 資料更新數
     */
    public int insert(Connection conn) throws Exception {
        // With no connection nothing runs and 0 is returned.
        if (conn == null) {
            return 0;
        }
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        if (this.getClass().getSimpleName() != null) {
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Value and name are collected together, so the six values stay aligned with the
                // six columns.
                Object value = getPropertValueByObj(this, field);
                sb1.append(field.getName() + ",");
                // A null field becomes the word null in the VALUES list, which SQL reads as NULL.
                sb2.append(value + ",");
            }
        }
        String fieldStr = sb1.toString();
        String valueStr = sb2.toString();
        // The final comma of each list is stripped; an empty list is left as is.
        if (valueStr != null && !"".equals(valueStr)) {
            if (fieldStr.indexOf(",") != -1) {
                fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
            }
            if (valueStr.indexOf(",") != -1) {
                valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
            }
        }
        // Builds INSERT INTO
        // T_ISP_USER(I_ID,S_NAME,S_PASSWORD,I_ADMIN,S_REMARK,D_EDIT_TIME)VALUES(...), with every
        // value written into the text.
        String sql = "INSERT INTO T_ISP_USER(" + fieldStr + ")VALUES(" + valueStr + ")";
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
    public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException,
            IllegalAccessException, InvocationTargetException {
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        Class<T_ISP_USER> obj = T_ISP_USER.class;
        Field[] fields = obj.getDeclaredFields();
        if (fields.length > 0) {
            for (Field field : fields) {
                sb1.append(field.getName() + ",");
                // Six fields give six placeholders, so D_EDIT_TIME is parameter 6 and I_ID
                // parameter 1.
                sb2.append("?,");
            }
        }

        String fieldStr = sb1.toString();
        String valueStr = sb2.toString();
        // Trims the trailing comma, e.g. "?,?," becomes "?,?".
        if (fieldStr.indexOf(",") != -1) {
            fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(","));
        }
        if (valueStr.indexOf(",") != -1) {
            valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
        }
        return "INSERT INTO T_ISP_USER(" + fieldStr + ") VALUES(" + valueStr + ")";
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
    public static int update(Connection conn, String setClause, String whereClause) throws Exception {
        if (conn == null) {
            return 0;
        }
        // Caller text is spliced in unchanged, so quoting values inside setClause is the caller's
        // job; a null whereClause is appended as the text null.
        String sql = "UPDATE T_ISP_USER SET " + setClause + " WHERE " + whereClause;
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
        // The columns are listed explicitly and in the same order as the fields.
        sb.append("SELECT I_ID, S_NAME, S_PASSWORD, I_ADMIN, S_REMARK, D_EDIT_TIME");
        sb.append(" FROM T_ISP_USER ");
        // Without a whereClause every user row is returned.
        if (whereClause != null) {
            sb.append("WHERE " + whereClause.toString());
        }
        // The caller must close the returned ResultSet and the Statement passed in.
        return stm.executeQuery(sb.toString());
    }

    /**
     * 取得物件結果集合
     *
     * @param conn        Connection
     * @param whereClause 查詢條件
     * @param maxRows           最大筆數
     * @return List<T_ISP_USER> 查詢結果
     * @throws Exception
     */
    public static List<T_ISP_USER> find(Connection conn, String whereClause, int maxRows)
            throws Exception {
        // null for a missing connection, versus an empty list when no rows match.
        if (conn == null) {
            return null;
        }
        List<T_ISP_USER> list = new ArrayList<T_ISP_USER>();
        Statement stm = null;
        ResultSet rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT I_ID, S_NAME, S_PASSWORD, I_ADMIN, S_REMARK, D_EDIT_TIME"
                    + " FROM T_ISP_USER ");
            if (whereClause != null) {
                sb.append("WHERE " + whereClause.toString());
            }
            stm = conn.createStatement();
            rs = stm.executeQuery(sb.toString());
            while (rs.next()) {
                T_ISP_USER obj = (T_ISP_USER) DBTools.getObjectValue(rs,
                        T_ISP_USER.class);
                list.add(obj);
                // Zero or a negative maxRows means no limit; a positive value caps the list, e.g.
                // maxRows 10 over three rows still returns three.
                if (maxRows != 0) {
                    if (list.size() == maxRows) {
                        break;
                    }
                }
            }
        } finally {
            // The finally block closes both resources whether or not mapping succeeds.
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
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM T_ISP_USER ");
        // A null whereClause produces an unconditional DELETE that removes every user row.
        if (whereClause != null) {
            sb.append("WHERE " + whereClause);
        }
        // There is no null-connection check, so conn is passed through as given.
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
            if (object instanceof java.util.Date) {
                // This branch tests java.util.Date, so the Timestamp field D_EDIT_TIME, a
                // subclass, lands here. Rebuilding it from getTime keeps only milliseconds, and
                // the quoted text takes Timestamp's yyyy-mm-dd hh:mm:ss.f form.
                java.util.Date d = (java.util.Date) object;
                returnObj = new Timestamp(d.getTime());
                returnObj = "'" + returnObj + "'";
            } else {
                // Doubled single quotes keep strings such as S_REMARK inside one literal, e.g.
                // don't becomes 'don''t'.
                if (object instanceof String) {
                    // 單引號跳脫
                    returnObj = "'" + ((String) object).replace("'", "''") + "'";
                } else {
                    // Integer values such as I_ADMIN are written bare, as their toString text.
                    returnObj = object;
                }
            }
        }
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
        // Capitalises the first character only; the existing names are already upper-case, so
        // D_EDIT_TIME maps to getD_EDIT_TIME.
        String result = first.toUpperCase() + other;
        return result;
    }

    // ------------------------------ Getter and Setter ------------------------------

    public void setI_ID(Integer I_ID) {
        this.I_ID = I_ID;
    }

    /**
     * insert finds each field's getter and setter by these exact names through PropertyDescriptor,
     * so each field needs both and renaming one breaks insert.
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

    public void setS_PASSWORD(String S_PASSWORD) {
        this.S_PASSWORD = S_PASSWORD;
    }

    public String getS_PASSWORD() {
        return S_PASSWORD;
    }

    public void setI_ADMIN(Integer I_ADMIN) {
        this.I_ADMIN = I_ADMIN;
    }

    public Integer getI_ADMIN() {
        return I_ADMIN;
    }

    public void setS_REMARK(String S_REMARK) {
        this.S_REMARK = S_REMARK;
    }

    public String getS_REMARK() {
        return S_REMARK;
    }

    public void setD_EDIT_TIME(Timestamp D_EDIT_TIME) {
        this.D_EDIT_TIME = D_EDIT_TIME;
    }

    public Timestamp getD_EDIT_TIME() {
        return D_EDIT_TIME;
    }

}
