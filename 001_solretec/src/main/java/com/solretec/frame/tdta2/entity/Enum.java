package com.solretec.frame.tdta2.entity;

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

public class Enum {

    /**
     * Declaration order of these fields drives the value order in insert and updateByPk.
     */
    private Integer id;

    /**
     * 枚举名称
     */

    private String enumName;


    /**
     * 枚举关键字
     */

    private String enumKey;


    /**
     * 枚举值
     */

    private String enumValue;

    /**
     * 插入对象
     *
     * @param conn
     * @return 插入的行数
     */
    public int insert(Connection conn) throws Exception {
        if (conn == null) {
            return 0;
        }

        //取出所有的参数值
        StringBuffer sb = new StringBuffer();
        List<Object> values = new ArrayList<Object>();
        if (this.getClass().getSimpleName() != null) {
            // Values are bound in declared field order, which must match I_ID, S_ENUM_NAME,
            // S_ENUM_KEY, S_ENUM_VALUE. Reordering or adding fields shifts the columns. A null
            // field is bound as NULL.
            Field[] fields = this.getClass().getDeclaredFields();
            Object value = null;
            for (Field field : fields) {
                value = getPropertValueByObj(this, field);
                values.add(value);
                sb.append("?,");
            }
        }
        String valueStr = sb.toString();
        if (valueStr != null && !"".equals(valueStr)) {
            //去掉最后一个","号
            if (valueStr.indexOf(",") != -1) {
                valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
            }
        }

        // 生成 SQL 语句
        String sql = "INSERT INTO T_TDTA_ENUM(I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE) VALUES(" + valueStr + ")";

        //执行
        return DBUtils.update(conn, sql, values.toArray());

    }

    /**
     * 获取预插入 SQL 语句
     */
    public static String getPreInsertSQL() throws IllegalArgumentException,
            IntrospectionException, IllegalAccessException,
            InvocationTargetException {

        //取出所有的参数值
        StringBuffer sb = new StringBuffer();
        // One placeholder per declared field; four fields give ?,?,?,?.
        Field[] fields = Enum.class.getDeclaredFields();
        if (fields.length > 0) {
            for (int i = 0; i < fields.length; i++) {
                sb.append("?,");
            }
        }
        String valueStr = sb.toString();
        if (valueStr.indexOf(",") != -1) {
            valueStr = valueStr.substring(0, valueStr.lastIndexOf(","));
        }

        // 生成 SQL 语句
        return "INSERT INTO T_TDTA_ENUM(I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE) VALUES(" + valueStr + ")";

    }

    /**
     * 直接更新
     */
    public static int update(Connection conn, String setClause, String whereClause) throws Exception {

        if (conn == null) {
            return 0;
        }

        // 生成 SQL 语句
        String sql = "UPDATE T_TDTA_ENUM SET " + setClause + " WHERE " + whereClause;
        // 执行 UPDATE 语句并返回受影响行数
        return DBUtils.update(conn, sql);
    }

    /**
     * 根据主键
     */
    public int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception {

        // Returns 0 without touching the database if the connection or either key name is null or
        // empty.
        if (conn == null || pkFieldName == null || "".equals(pkFieldName) || pkDbName == null || "".equals(pkDbName)) {
            return 0;
        }

        List<Object> list = new ArrayList<Object>();
        Field[] fields = this.getClass().getDeclaredFields();
        Object pkValue = null;
        Object fValue = null;
        for (Field field : fields) {
            fValue = getPropertValueByObj(this, field);
            list.add(fValue);
            if (pkFieldName.equals(field.getName())) {
                pkValue = fValue;
            }

        }

        // 生成 SQL 语句
        String sql = "UPDATE T_TDTA_ENUM SET I_ID = ?, S_ENUM_NAME = ?, S_ENUM_KEY = ?, S_ENUM_VALUE = ? WHERE " + pkDbName + " = ?";

        // Placeholders are bound left to right in field order, then the key value.
        list.add(pkValue);

        // 执行 UPDATE 语句并返回受影响行数
        return DBUtils.update(conn, sql, list.toArray());
    }

    /**
     * 从数据库中查询
     *
     * @param stm
     * @param whereClause
     * @return
     */
    public static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException {

        // 生成 SQL 语句
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE FROM T_TDTA_ENUM ");
        // A null whereClause selects all rows.
        if (whereClause != null) {
            sb.append("WHERE " + whereClause.toString());
        }

        return stm.executeQuery(sb.toString());
    }

    /**
     * 从数据库中查询
     *
     * @param conn        不能是 null
     * @param whereClause
     * @param maxRows     最大行数，0 表示不限制行数
     * @return
     */
    public static List<Enum> find(Connection conn, String whereClause, int maxRows) throws Exception {

        // Returns null, not an empty list, when there is no connection.
        if (conn == null) {
            return null;
        }

        List<Enum> list = new ArrayList<Enum>();
        Statement stm = null;
        ResultSet rs = null;
        try {
            // 生成 SQL 语句
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT I_ID, S_ENUM_NAME, S_ENUM_KEY, S_ENUM_VALUE FROM T_TDTA_ENUM ");
            if (whereClause != null) {
                sb.append("WHERE " + whereClause.toString());
            }
            stm = conn.createStatement();
            rs = stm.executeQuery(sb.toString());

            while (rs.next()) {
                Enum obj = (Enum) DBTools.getObjectValue(rs, Enum.class);
                list.add(obj);
                // maxRows 0 means no limit, and a negative value never equals the size, so it is
                // also unlimited. Otherwise reading stops after maxRows rows.
                if (maxRows != 0 && list.size() == maxRows) {
                    break;
                }
            }
        } finally {
            // Result set and statement are closed even when reading fails. The connection stays
            // open and belongs to the caller.
            DBUtils.close(rs);
            DBUtils.close(stm);
        }

        return list;

    }

    /**
     * 删除数据
     *
     * @param conn        不能是 NULL
     * @param whereClause
     * @return
     */
    public static int delete(Connection conn, String whereClause) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM T_TDTA_ENUM ");
        // A null whereClause deletes every row in T_TDTA_ENUM.
        if (whereClause != null) {
            sb.append("WHERE " + whereClause);
        }
        return DBUtils.update(conn, sb.toString());
    }

    /**
     * 获取值
     *
     * @param obj
     * @param field
     * @return
     * @throws IntrospectionException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    private static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Reads through the JavaBean getter, so each declared field needs a matching get/set pair
        // or IntrospectionException is thrown. Dates become Timestamps. Null stays null.
        Object returnObj = null;

        //取得类字段的get方法
        PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass());
        Method getMethod = pd.getReadMethod();
        Object object = getMethod.invoke(obj);

        if (object != null) {
            if (object instanceof Date) {
                Date d = (Date) object;
                returnObj = new Timestamp(d.getTime());
            } else {
                returnObj = object;
            }
        }
        return returnObj;
    }

    public Enum() {
        super();
    }


    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 获取
     *
     * @return 返回 I_ID
     */
    public Integer getId() {
        return id;
    }

    /**
     * 设置
     *
     * @param enumName
     */
    public void setEnumName(String enumName) {
        this.enumName = enumName;
    }

    /**
     * 获取
     *
     * @return 返回 S_ENUM_NAME
     */
    public String getEnumName() {
        return enumName;
    }

    /**
     * 设置
     *
     * @param enumValue
     */
    public void setEnumValue(String enumValue) {
        this.enumValue = enumValue;
    }

    /**
     * 获取
     *
     * @return 返回 S_ENUM_VALUE
     */
    public String getEnumValue() {
        return enumValue;
    }

    /**
     * 设置
     *
     * @param enumKey
     */
    public void setEnumKey(String enumKey) {
        this.enumKey = enumKey;
    }

    /**
     * 获取
     *
     * @return 返回 S_ENUM_KEY
     */
    public String getEnumKey() {
        return enumKey;
    }


}
