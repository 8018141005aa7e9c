package com.solretec.pub.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * 实体映射与数据库类型判断
 */
public class DBTools {

	/**
	 * 数据库类型：1 MySQL，2 Oracle，3 Sybase，0 其他
	 */
	public enum DBType {
		OTHER(0), MYSQL(1), ORACLE(2), SYBASE(3);

		private final int idx;

		DBType(int idx) {
			this.idx = idx;
		}

		public int getIdx() {
			return idx;
		}
	}

	public static DBType judgeDBType(Connection conn) throws SQLException {
		String name = conn.getMetaData().getDatabaseProductName().toLowerCase();
		if (name.contains("mysql")) {
			return DBType.MYSQL;
		} else if (name.contains("oracle")) {
			return DBType.ORACLE;
		} else if (name.contains("sybase") || name.contains("adaptive server")) {
			return DBType.SYBASE;
		}
		return DBType.OTHER;
	}

	public static boolean checkNotNull(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * 把当前行映射为clazz的实例：列标签与字段名相同（不分大小写，如 S_EN_NAME、taskName），
	 * 或列名去掉类型前缀后的驼峰形式与字段名相同（S_TASK_NAME -> taskName）时赋值；没有对应字段的列忽略
	 */
	public static Object getObjectValue(ResultSet rs, Class<?> clazz) throws Exception {
		Object obj = clazz.newInstance();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			Field field = findField(clazz, md.getColumnLabel(i));
			if (field == null) {
				continue;
			}
			Object v = rs.getObject(i);
			if (v != null) {
				field.setAccessible(true);
				field.set(obj, convert(v, field.getType()));
			}
		}
		return obj;
	}

	private static Field findField(Class<?> clazz, String label) {
		// S_TASK_NAME 也对应驼峰字段 taskName：去掉类型前缀与下划线后不分大小写比较
		String camel = label.substring(label.indexOf('_') + 1).replace("_", "");
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())
					&& (f.getName().equalsIgnoreCase(label) || f.getName().equalsIgnoreCase(camel))) {
				return f;
			}
		}
		return null;
	}

	private static Object convert(Object v, Class<?> type) throws SQLException {
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			v = c.getSubString(1, (int) c.length());
		}
		if (type.isInstance(v)) {
			return v;
		}
		if (type == String.class) {
			return v.toString();
		}
		if (v instanceof Date && Date.class.isAssignableFrom(type)) {
			long t = ((Date) v).getTime();
			if (type == java.sql.Timestamp.class) {
				return new java.sql.Timestamp(t);
			}
			return type == java.sql.Date.class ? new java.sql.Date(t) : new Date(t);
		}
		Number n = v instanceof Number ? (Number) v : new BigDecimal(v.toString().trim());
		if (type == Integer.class || type == int.class) {
			return n.intValue();
		} else if (type == Long.class || type == long.class) {
			return n.longValue();
		} else if (type == Double.class || type == double.class) {
			return n.doubleValue();
		} else if (type == Float.class || type == float.class) {
			return n.floatValue();
		} else if (type == Short.class || type == short.class) {
			return n.shortValue();
		} else if (type == BigDecimal.class) {
			return new BigDecimal(n.toString());
		}
		return v;
	}
}
