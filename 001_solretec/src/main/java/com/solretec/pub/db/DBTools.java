/*
 * Maps JDBC rows onto entity objects by reflection and writes entity source files from either live
 * table metadata or a PowerDesigner model. getBeanFromDB reads column metadata, turns each column
 * into a {column, field, java type} triple, strips a registered table prefix and writes the class
 * that dbBean builds. getBeanFromPDM finds tables in the model XML and writes the class that
 * pdmBean builds. Both kinds of generated class call back into getObjectValue to load rows, so the
 * naming in toFieldName and the matching in findField must stay in step. The only mutable shared
 * state is the static prefix list, which addRemoveTablePre fills and getBeanFromDB reads.
 */
package com.solretec.pub.db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.lang.model.SourceVersion;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实体映射与数据库类型判断
 */
public class DBTools {

	private static final Logger LOG = LoggerFactory.getLogger(DBTools.class);

	/**
	 * 数据库类型：1 MySQL，2 Oracle，3 Sybase，0 其他
	 */
	public enum DBType {
		/**
		 * getIdx returns the number given here, which stays fixed even if the constants are
		 * reordered, unlike ordinal.
		 */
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
		// Matching uses substrings of the lower-cased product name, tested in this order; a name
		// containing adaptive server also counts as Sybase, and anything unmatched is OTHER.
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
		// null, empty and blank text give false; " a " gives true.
		return s != null && s.trim().length() > 0;
	}

	/**
	 * 把当前行映射为clazz的实例：列标签与字段名相同（不分大小写，如 S_EN_NAME、taskName），
	 * 或列名去掉类型前缀后的驼峰形式与字段名相同（S_TASK_NAME -> taskName）时赋值；没有对应字段的列忽略
	 */
	public static Object getObjectValue(ResultSet rs, Class<?> clazz) throws Exception {
		// newInstance needs an accessible no-argument constructor, and both kinds of generated
		// entity have one.
		Object obj = clazz.newInstance();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Labels are used rather than names, so an alias such as AS "taskName" from a
			// generated SQL_SELECT is what gets matched.
			Field field = findField(clazz, md.getColumnLabel(i));
			if (field == null) {
				continue;
			}
			Object v = rs.getObject(i);
			// SQL NULL leaves the field untouched, so primitives stay 0 and objects keep whatever
			// the constructor set.
			if (v != null) {
				// Needed because the generated entity fields are private.
				field.setAccessible(true);
				field.set(obj, convert(v, field.getType()));
			}
		}
		return obj;
	}

	/**
	 * Only fields declared on clazz itself are searched, not inherited ones, and static fields
	 * such as SQL_SELECT never match. A label matches by name ignoring case, or through
	 * toFieldName: S_TASK_NAME becomes taskName, while a label taskName, upper-cased to TASKNAME,
	 * still matches by the first test.
	 */
	private static Field findField(Class<?> clazz, String label) {
		// S_TASK_NAME 也对应字段 taskName（生成实体时的字段名，不分大小写，如 dataSourceId）
		String fieldName = toFieldName(label.toUpperCase());
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())
					&& (f.getName().equalsIgnoreCase(label) || f.getName().equalsIgnoreCase(fieldName))) {
				return f;
			}
		}
		return null;
	}

	private static Object convert(Object v, Class<?> type) throws SQLException {
		// A CLOB is read as one String from position 1; its length is cast to int, so the text is
		// limited to Integer.MAX_VALUE characters.
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			v = c.getSubString(1, (int) c.length());
		}
		// A value already of the field's type passes straight through, for example a Timestamp for
		// a java.util.Date field, since Timestamp extends it.
		if (type.isInstance(v)) {
			return v;
		}
		// Any value goes into a String field through toString, so BigDecimal 10.50 gives "10.50".
		if (type == String.class) {
			return v.toString();
		}
		// Between date types only the milliseconds carry over: a java.sql.Date value for a
		// Timestamp field becomes a Timestamp of the same instant.
		if (v instanceof Date && Date.class.isAssignableFrom(type)) {
			long t = ((Date) v).getTime();
			if (type == java.sql.Timestamp.class) {
				return new java.sql.Timestamp(t);
			}
			return type == java.sql.Date.class ? new java.sql.Date(t) : new Date(t);
		}
		// Non-numbers are parsed from their trimmed text, so " 42 " fills an int field with 42,
		// while non-numeric text throws NumberFormatException here.
		Number n = v instanceof Number ? (Number) v : new BigDecimal(v.toString().trim());
		// Narrowing follows Number, so BigDecimal 12.7 gives int 12.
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
		// Any other field type gets the original value back, and Field.set rejects it if the types
		// differ.
		return v;
	}

	/** 生成实体时从表名去掉的前缀，按加入的顺序取第一个匹配的 */
	private static final List<String> removeTablePres = new ArrayList<String>();

	/**
	 * 加入生成实体时要从表名去掉的前缀，如 T_TDTA_：T_TDTA_FILE_LOG 生成 FileLog
	 */
	public static void addRemoveTablePre(String[] pres) {
		for (String pre : pres) {
			// Stored upper-cased to match the upper-cased table name in getBeanFromDB; adding a
			// prefix a second time does not change any result.
			removeTablePres.add(pre.toUpperCase());
		}
	}

	/**
	 * 按数据库中的表生成实体类，每表一个 path/类名.java：类名为去掉前缀的表名，字段为去掉类型前缀（I_、S_、D_）的列名，均为驼峰式
	 */
	public static void getBeanFromDB(Connection conn, String packageName, String path, String[] tables) throws SQLException, IOException {
		for (String table : tables) {
			List<String[]> cols = new ArrayList<String[]>(); // {列名, 字段名, 类型}
			Statement stm = null;
			ResultSet rs = null;
			try {
				stm = conn.createStatement();
				// WHERE 1 = 2 returns no rows but still supplies the column metadata; the table
				// text is inserted exactly as given.
				rs = stm.executeQuery("SELECT * FROM " + table + " WHERE 1 = 2");
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Upper-cased so that toFieldName sees a single case: i_task_id and I_TASK_ID
					// both give taskId.
					String col = md.getColumnName(i).toUpperCase();
					cols.add(new String[] { col, toFieldName(col), javaType(md.getColumnType(i), md.getPrecision(i), md.getScale(i)) });
				}
			} finally {
				// Closed before the file is written, so no statement stays open while the source
				// is generated.
				DBUtils.close(rs);
				DBUtils.close(stm);
			}
			String name = table.toUpperCase();
			// The first prefix in the order added wins: with T_ and then T_TDTA_ registered,
			// T_TDTA_FILE_LOG loses only T_ and becomes class TdtaFileLog.
			for (String pre : removeTablePres) {
				// A table named exactly like a prefix keeps its name instead of becoming empty.
				if (name.startsWith(pre) && name.length() > pre.length()) {
					name = name.substring(pre.length());
					break;
				}
			}
			// With no prefix matched, T_USER becomes TUser.
			String className = upFirst(toCamel(name));
			writeSource(path, className, dbBean(packageName, table.toUpperCase(), className, cols));
			LOG.info("生成实体 {} ({})", className, table);
		}
	}

	/**
	 * 按 PowerDesigner 模型（.pdm）中的表生成实体类，每表一个 path/表名.java，字段名与列名相同
	 */
	public static void getBeanFromPDM(String pdmPath, String packageName, String path, String[] tables) {
		try {
			Document doc = new SAXReader().read(new File(pdmPath));
			List<Element> pdmTables = new ArrayList<Element>();
			// Collects Table definitions from anywhere in the model before the requested names are
			// looked up.
			findElements(doc.getRootElement(), "Table", pdmTables);
			for (String table : tables) {
				Element t = null;
				// There is no break, so when two tables share a code (ignoring case), the last one
				// found is used.
				for (Element e : pdmTables) {
					if (table.equalsIgnoreCase(e.elementTextTrim("Code"))) {
						t = e;
					}
				}
				if (t == null) {
					// An unknown table stops the run, and classes already written for earlier
					// names stay on disk.
					throw new IllegalArgumentException("表 " + table + " 不在 " + pdmPath + " 中");
				}
				List<String[]> cols = new ArrayList<String[]>(); // {列名, 字段名, 类型}
				Element columns = t.element("Columns");
				for (Object o : columns.elements("Column")) {
					Element c = (Element) o;
					String col = c.elementTextTrim("Code");
					// Column codes are used as field names unchanged, so S_TASK_NAME stays
					// S_TASK_NAME, unlike the camel-case names from getBeanFromDB.
					cols.add(new String[] { col, col, pdmType(c.elementTextTrim("DataType")) });
				}
				// The class and file name is the table code as written in the model, with no
				// prefix removed.
				String className = t.elementTextTrim("Code");
				writeSource(path, className, pdmBean(packageName, className, cols));
				LOG.info("生成实体 {}", className);
			}
		} catch (DocumentException e) {
			// Parse and write failures are rethrown unchecked, so the method declares no
			// exceptions.
			throw new IllegalStateException("读取 " + pdmPath + " 失败", e);
		} catch (IOException e) {
			throw new IllegalStateException("写入 " + path + " 失败", e);
		}
	}

	/** 模型中有 Code 子元素的 name 元素（引用形式的 <o:Table Ref=".."/> 不算） */
	private static void findElements(Element parent, String name, List<Element> found) {
		for (Object o : parent.elements()) {
			Element e = (Element) o;
			// A found table is not searched any deeper, while elements without a Code child, such
			// as references, are descended into instead.
			if (name.equals(e.getName()) && e.element("Code") != null) {
				found.add(e);
			} else {
				findElements(e, name, found);
			}
		}
	}

	/** 列名转字段名：去掉一个字母的类型前缀后转驼峰，如 S_TASK_NAME 为 taskName，S_CLASS 为 clazz */
	private static String toFieldName(String col) {
		String name = col;
		int i = name.indexOf('_');
		// Only a one-letter prefix is dropped, and only if something follows it: S_TASK_NAME gives
		// TASK_NAME, TASK_NAME stays as it is, and S_ is not shortened.
		if (i == 1 && name.length() > 2) {
			name = name.substring(2);
		}
		name = toCamel(name);
		// Keywords and literals get another name so the generated source compiles: class becomes
		// clazz, and for becomes for_.
		if (SourceVersion.isKeyword(name)) {
			name = "class".equals(name) ? "clazz" : name + "_";
		}
		return name;
	}

	private static String toCamel(String s) {
		StringBuilder sb = new StringBuilder();
		// split drops trailing empty parts and empty middle parts add nothing, so FILE__LOG and
		// FILE_LOG_ both give fileLog.
		for (String part : s.toLowerCase().split("_")) {
			sb.append(sb.length() == 0 ? part : upFirst(part));
		}
		return sb.toString();
	}

	private static String upFirst(String s) {
		return s.length() == 0 ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	private static String javaType(int sqlType, int precision, int scale) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "String";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "Integer";
		case Types.BIGINT:
			return "Long";
		case Types.NUMERIC:
		case Types.DECIMAL:
			// A scale above 0 gives Double; otherwise more than 9 digits gives Long. So (10,2) is
			// Double, (10,0) is Long, and (9,0) or precision 0 is Integer.
			return scale > 0 ? "Double" : precision > 9 ? "Long" : "Integer";
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "Double";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// All three date and time kinds map to Timestamp, which both generated import lists
			// include.
			return "Timestamp";
		// Anything else, for example BLOB, BIT or BOOLEAN, becomes Object.
		default:
			return "Object";
		}
	}

	/** PDM 的 DataType，如 NUMBER(10)、NUMBER(10,2)、VARCHAR2(50)、DATE */
	private static String pdmType(String dataType) {
		String t = dataType == null ? "" : dataType.toUpperCase();
		if (t.startsWith("NUMBER") || t.startsWith("NUMERIC") || t.startsWith("DECIMAL")) {
			// The result is Double only when the scale after the comma starts with 1 to 9:
			// NUMBER(10,2) gives Double, while NUMBER(10,0) and NUMBER(10) give Integer.
			return t.matches(".*,\\s*[1-9].*") ? "Double" : "Integer";
		} else if (t.startsWith("DATE") || t.startsWith("TIMESTAMP")) {
			return "Timestamp";
		}
		// Everything else is String, including INTEGER, INT and a missing DataType.
		return "String";
	}

	private static void writeSource(String path, String className, String source) throws IOException {
		File dir = new File(path);
		dir.mkdirs();
		// An existing file of the same name is overwritten, and the source is written as UTF-8.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, className + ".java")), "UTF-8");
		try {
			w.write(source);
		} finally {
			w.close();
		}
	}

	/** 与 tdta2/entity/Task.java 同形的实体：SQL_SELECT 别名为字段名，PreparedStatement 增改 */
	private static String dbBean(String pkg, String table, String cls, List<String[]> cols) {
		StringBuilder colList = new StringBuilder();
		StringBuilder alias = new StringBuilder();
		StringBuilder insertCols = new StringBuilder();
		StringBuilder updateCols = new StringBuilder();
		// Builds four fragments per column, where the last column differs only in its separator;
		// for S_ID (id) and S_NAME (name) the column list is "S_ID, S_NAME ".
		for (int i = 0; i < cols.size(); i++) {
			String[] c = cols.get(i);
			boolean last = i == cols.size() - 1;
			colList.append(c[0]).append(last ? " " : ", ");
			// The alias quote is emitted as an escaped quote inside a Java string, so the
			// generated SELECT reads S_ID AS "id", and the quoted alias keeps the field's case as
			// the column label.
			alias.append(c[0]).append(" AS \\\"").append(c[1]).append("\\\"").append(last ? " " : ", ");
			// Gives lines buffer.append("S_ID, "); and, for the last column,
			// buffer.append("S_NAME");
			insertCols.append("\t\tbuffer.append(\"").append(c[0]).append(last ? "\");\n" : ", \");\n");
			// Gives sb.append("S_ID = ?, "); and, for the last column, sb.append("S_NAME = ?");
			updateCols.append("\t\tsb.append(\"").append(c[0]).append(last ? " = ?\");\n" : " = ?, \");\n");
		}
		StringBuilder s = new StringBuilder();
		s.append("package ").append(pkg).append(";\n\n");
		s.append("import com.solretec.pub.db.DBTools;\nimport com.solretec.pub.db.DBUtils;\n\n");
		s.append("import java.beans.IntrospectionException;\nimport java.beans.PropertyDescriptor;\nimport java.lang.reflect.Field;\n");
		s.append("import java.lang.reflect.InvocationTargetException;\nimport java.lang.reflect.Method;\nimport java.lang.reflect.Modifier;\n");
		s.append("import java.sql.Connection;\nimport java.sql.PreparedStatement;\nimport java.sql.ResultSet;\nimport java.sql.SQLException;\n");
		s.append("import java.sql.Statement;\nimport java.sql.Timestamp;\nimport java.sql.Types;\nimport java.util.ArrayList;\n");
		s.append("import java.util.Date;\nimport java.util.List;\n\n");
		s.append("/**\n * Row of ").append(table).append(", generated by DBTools.getBeanFromDB.\n */\n");
		s.append("public class ").append(cls).append("\n{\n");
		// SQL_SELECT is static and the generated loops skip static fields, so it is never bound as
		// a parameter.
		s.append("\tpublic static final String SQL_SELECT = \"SELECT ").append(alias).append("FROM ").append(table).append("\";\n\n");
		// insert
		s.append("\tpublic int insert(Connection conn) throws Exception\n\t{\n\t\tif (conn == null)\n\t\t{\n\t\t\treturn 0;\n\t\t}\n");
		// The generated insert binds each non-static field in declared order, starting at index 1.
		s.append("\t\tPreparedStatement ps = null;\n\t\ttry\n\t\t{\n\t\t\tps = conn.prepareStatement(getPreInsertSQL());\n\t\t\tint index = 0;\n");
		s.append("\t\t\tField[] fields = this.getClass().getDeclaredFields();\n\t\t\tfor (Field field : fields)\n\t\t\t{\n");
		s.append("\t\t\t\tif (Modifier.isStatic(field.getModifiers()))\n\t\t\t\t{\n\t\t\t\t\tcontinue;\n\t\t\t\t}\n");
		s.append("\t\t\t\tsetParameter(ps, ++index, getPropertValueByObj(this, field), field.getType());\n\t\t\t}\n");
		s.append("\t\t\treturn ps.executeUpdate();\n\t\t}\n\t\tfinally\n\t\t{\n\t\t\tDBUtils.close(ps);\n\t\t}\n\t}\n\n");
		// getPreInsertSQL
		s.append("\tpublic static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException\n\t{\n");
		s.append("\t\tStringBuffer sb = new StringBuffer();\n\t\tField[] fields = null;\n\t\tfields = ").append(cls).append(".class.getDeclaredFields();\n");
		s.append("\t\tif (fields.length > 0)\n\t\t{\n\t\t\tfor (int i = 0; i < fields.length; i++)\n\t\t\t{\n");
		// One ? per non-static field, with the trailing comma cut off next, so two fields give
		// ?,?.
		s.append("\t\t\t\tif (!Modifier.isStatic(fields[i].getModifiers()))\n\t\t\t\t{\n\t\t\t\t\tsb.append(\"?,\");\n\t\t\t\t}\n\t\t\t}\n\n\t\t}\n");
		s.append("\t\tString valueStr = sb.toString();\n\t\tif (valueStr.indexOf(\",\") != -1)\n\t\t{\n");
		s.append("\t\t\tvalueStr = valueStr.substring(0, valueStr.lastIndexOf(\",\"));\n\t\t}\n");
		// Once the column lines run, this produces INSERT INTO T_X(S_ID, S_NAME) VALUES(?,?).
		s.append("\t\tStringBuffer buffer = new StringBuffer();\n\t\tbuffer.append(\"INSERT INTO ").append(table).append("(\");\n");
		s.append(insertCols);
		s.append("\t\tbuffer.append(\") VALUES(\");\n\t\tbuffer.append(valueStr);\n\t\tbuffer.append(\")\");\n\n");
		s.append("\t\tString sql = buffer.toString();\n\n\t\treturn sql;\n\t}\n\n");
		// update
		s.append("\tpublic static int update(Connection conn, String setClause, String whereClause) throws Exception\n\t{\n");
		s.append("\t\tif (conn == null)\n\t\t{\n\t\t\treturn 0;\n\t\t}\n\t\tStringBuffer sb = new StringBuffer();\n");
		s.append("\t\tsb.append(\"UPDATE \");\n\t\tsb.append(\"").append(table).append("\");\n\t\tsb.append(\" SET \");\n");
		s.append("\t\tsb.append(setClause);\n\t\tsb.append(\" WHERE \");\n\t\tsb.append(whereClause);\n\n");
		s.append("\t\tString sql = sb.toString();\n\n\t\treturn DBUtils.update(conn, sql);\n\t}\n\n");
		// updateByPk
		s.append("\tpublic int updateByPk(Connection conn, String pkFieldName, String pkDbName) throws Exception\n\t{\n");
		// The generated method returns 0 when the connection or either key name is null or empty.
		s.append("\t\tif (conn == null || pkFieldName == null || \"\".equals(pkFieldName) || pkDbName == null || \"\".equals(pkDbName))\n\t\t{\n\t\t\treturn 0;\n\t\t}\n");
		s.append("\t\tList<Object> list = new ArrayList<Object>();\n\t\tList<Class<?>> types = new ArrayList<Class<?>>();\n");
		s.append("\t\tField[] fields = this.getClass().getDeclaredFields();\n\t\tObject pkValue = null;\n\t\tClass<?> pkType = null;\n\t\tObject fValue = null;\n");
		s.append("\t\tfor (Field field : fields)\n\t\t{\n\t\t\tif (Modifier.isStatic(field.getModifiers()))\n\t\t\t{\n\t\t\t\tcontinue;\n\t\t\t}\n");
		s.append("\t\t\tfValue = getPropertValueByObj(this, field);\n\t\t\tlist.add(fValue);\n\t\t\ttypes.add(field.getType());\n");
		// The key field is found by exact, case-sensitive name, and its value is bound again after
		// all the columns, so the statement has one more ? than there are columns.
		s.append("\t\t\tif (pkFieldName.equals(field.getName()))\n\t\t\t{\n\t\t\t\tpkValue = fValue;\n\t\t\t\tpkType = field.getType();\n\t\t\t}\n\t\t}\n\n");
		s.append("\t\tStringBuffer sb = new StringBuffer();\n\t\tsb.append(\"UPDATE \");\n\t\tsb.append(\"").append(table).append("\");\n\t\tsb.append(\" SET \");\n");
		s.append(updateCols);
		s.append("\t\tsb.append(\" WHERE \");\n\t\tsb.append(pkDbName + \" = ?\");\n\n\t\tString sql = sb.toString();\n\n");
		s.append("\t\tPreparedStatement ps = null;\n\t\ttry\n\t\t{\n\t\t\tps = conn.prepareStatement(sql);\n\t\t\tint index = 0;\n");
		s.append("\t\t\tfor (int i = 0; i < list.size(); i++)\n\t\t\t{\n\t\t\t\tsetParameter(ps, ++index, list.get(i), types.get(i));\n\t\t\t}\n");
		s.append("\t\t\tsetParameter(ps, ++index, pkValue, pkType);\n\t\t\treturn ps.executeUpdate();\n\t\t}\n");
		s.append("\t\tfinally\n\t\t{\n\t\t\tDBUtils.close(ps);\n\t\t}\n\t}\n\n");
		// find
		s.append("\tpublic static ResultSet find(Statement stm, String whereClause) throws SQLException, IntrospectionException\n\t{\n");
		// Selects plain column names without aliases, which getObjectValue still maps through
		// toFieldName; the caller owns the returned ResultSet.
		s.append("\t\tStringBuffer sb = new StringBuffer();\n\t\tsb.append(\"SELECT ").append(colList).append("FROM ").append(table).append(" \");\n");
		s.append("\t\tif (whereClause != null)\n\t\t{\n\t\t\tsb.append(\"WHERE \" + whereClause.toString());\n\t\t}\n");
		s.append("\t\treturn stm.executeQuery(sb.toString());\n\t}\n\n");
		s.append("\tpublic static List<").append(cls).append("> find(Connection conn, String whereClause, int maxRows) throws Exception\n\t{\n");
		s.append("\t\tif (conn == null)\n\t\t{\n\t\t\treturn null;\n\t\t}\n");
		s.append("\t\tList<").append(cls).append("> list = new ArrayList<").append(cls).append(">();\n");
		s.append("\t\tStatement stm = null;\n\t\tResultSet rs = null;\n\t\ttry\n\t\t{\n\t\t\tStringBuffer sb = new StringBuffer();\n");
		s.append("\t\t\tsb.append(\"SELECT ").append(colList).append("FROM ").append(table).append(" \");\n");
		s.append("\t\t\tif (whereClause != null)\n\t\t\t{\n\t\t\t\tsb.append(\"WHERE \" + whereClause.toString());\n\t\t\t}\n\n");
		s.append("\t\t\tstm = conn.createStatement();\n\t\t\trs = stm.executeQuery(sb.toString());\n\t\t\twhile (rs.next())\n\t\t\t{\n");
		s.append("\t\t\t\t").append(cls).append(" obj = (").append(cls).append(") DBTools.getObjectValue(rs, ").append(cls).append(".class);\n");
		// maxRows 0 means no limit; otherwise reading stops once the list holds maxRows entries.
		s.append("\t\t\t\tlist.add(obj);\n\n\t\t\t\tif (maxRows != 0)\n\t\t\t\t{\n\t\t\t\t\tif (list.size() == maxRows)\n\t\t\t\t\t{\n");
		s.append("\t\t\t\t\t\tbreak;\n\t\t\t\t\t}\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t\tfinally\n\t\t{\n");
		s.append("\t\t\tDBUtils.close(rs);\n\t\t\tDBUtils.close(stm);\n\t\t}\n\n\t\treturn list;\n\t}\n\n");
		// delete
		s.append("\tpublic static int delete(Connection conn, String whereClause) throws Exception\n\t{\n");
		s.append("\t\tStringBuffer sb = new StringBuffer();\n\t\tsb.append(\"DELETE FROM ").append(table).append(" \");\n");
		// A null whereClause leaves out WHERE, so every row of the table is deleted.
		s.append("\t\tif (whereClause != null)\n\t\t{\n\t\t\tsb.append(\"WHERE \" + whereClause);\n\t\t}\n");
		s.append("\t\treturn DBUtils.update(conn, sb.toString());\n\t}\n\n");
		// getPropertValueByObj, setParameter
		s.append("\tprivate static Object getPropertValueByObj(Object obj, Field field) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException\n\t{\n");
		// PropertyDescriptor looks up the getter and setter for the field's name, which the loop
		// below generates; Date values are bound as Timestamp.
		s.append("\t\tObject returnObj = null;\n\t\tPropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass());\n");
		s.append("\t\tMethod getMethod = pd.getReadMethod();\n\t\tObject object = getMethod.invoke(obj);\n\t\tif (object != null)\n\t\t{\n");
		s.append("\t\t\tif (object instanceof Date)\n\t\t\t{\n\t\t\t\tDate d = (Date) object;\n\t\t\t\treturnObj = new Timestamp(d.getTime());\n\t\t\t}\n");
		s.append("\t\t\telse\n\t\t\t{\n\t\t\t\treturnObj = object;\n\t\t\t}\n\t\t}\n\t\treturn returnObj;\n\t}\n\n");
		s.append("\tprivate static void setParameter(PreparedStatement ps, int index, Object value, Class<?> type) throws SQLException\n\t{\n");
		// Nulls are typed from the field: String as VARCHAR, Integer as INTEGER and any Date as
		// TIMESTAMP, while the rest, such as Long or Double, use NULL.
		s.append("\t\tif (value != null)\n\t\t{\n\t\t\tps.setObject(index, value);\n\t\t}\n");
		s.append("\t\telse if (type == String.class)\n\t\t{\n\t\t\tps.setNull(index, Types.VARCHAR);\n\t\t}\n");
		s.append("\t\telse if (type == Integer.class)\n\t\t{\n\t\t\tps.setNull(index, Types.INTEGER);\n\t\t}\n");
		s.append("\t\telse if (type != null && Date.class.isAssignableFrom(type))\n\t\t{\n\t\t\tps.setNull(index, Types.TIMESTAMP);\n\t\t}\n");
		s.append("\t\telse\n\t\t{\n\t\t\tps.setNull(index, Types.NULL);\n\t\t}\n\t}\n\n");
		// This public no-argument constructor is what newInstance in getObjectValue calls.
		s.append("\tpublic ").append(cls).append("()\n\t{\n\t\tsuper();\n\t}\n\n");
		// Accessors are named with upFirst, so field taskName gets setTaskName and getTaskName,
		// the names PropertyDescriptor expects.
		for (String[] c : cols) {
			s.append("\tpublic void set").append(upFirst(c[1])).append("(").append(c[2]).append(" ").append(c[1]).append(")\n\t{\n");
			s.append("\t\tthis.").append(c[1]).append(" = ").append(c[1]).append(";\n\t}\n\n");
			s.append("\tpublic ").append(c[2]).append(" get").append(upFirst(c[1])).append("()\n\t{\n");
			s.append("\t\treturn ").append(c[1]).append(";\n\t}\n\n");
		}
		for (String[] c : cols) {
			// Fields come last, in column order; the generated insert and updateByPk bind values
			// in declared-field order against column lists written in that same order.
			s.append("\tprivate ").append(c[2]).append(" ").append(c[1]).append(";\n");
		}
		s.append("}\n");
		return s.toString();
	}

	/** 与 003 的 isp/entity/T_ISP_USER.java 同形的实体：字段名即列名 */
	private static String pdmBean(String pkg, String cls, List<String[]> cols) {
		// Joined with ", " and no trailing space; the generated SELECT adds " FROM" itself.
		StringBuilder colList = new StringBuilder();
		for (String[] c : cols) {
			colList.append(colList.length() == 0 ? "" : ", ").append(c[0]);
		}
		StringBuilder s = new StringBuilder();
		s.append("package ").append(pkg).append(";\n\n");
		s.append("import com.solretec.pub.db.DBTools;\nimport com.solretec.pub.db.DBUtils;\n\n");
		s.append("import java.beans.IntrospectionException;\nimport java.beans.PropertyDescriptor;\nimport java.lang.reflect.Field;\n");
		s.append("import java.lang.reflect.InvocationTargetException;\nimport java.lang.reflect.Method;\nimport java.sql.Connection;\n");
		s.append("import java.sql.ResultSet;\nimport java.sql.SQLException;\nimport java.sql.Statement;\nimport java.sql.Timestamp;\n");
		s.append("import java.util.ArrayList;\nimport java.util.List;\n\n");
		s.append("public class ").append(cls).append(" {\n\n");
		// Fields come first and are named exactly like the column codes, which getObjectValue
		// matches by name.
		for (String[] c : cols) {
			s.append("    private ").append(c[2]).append(" ").append(c[1]).append(";\n\n");
		}
		// insert
		s.append("    public int insert(Connection conn) throws Exception {\n        if (conn == null) {\n            return 0;\n        }\n");
		// This generated insert builds literal SQL rather than binding parameters: values come
		// pre-formatted from getPropertValueByObj, and a null value is concatenated as the text
		// null.
		s.append("        StringBuffer sb1 = new StringBuffer();\n        StringBuffer sb2 = new StringBuffer();\n");
		s.append("        if (this.getClass().getSimpleName() != null) {\n            Field[] fields = this.getClass().getDeclaredFields();\n");
		s.append("            for (Field field : fields) {\n                Object value = getPropertValueByObj(this, field);\n");
		// Every declared field is listed, static or not; the classes generated here declare no
		// static fields.
		s.append("                sb1.append(field.getName() + \",\");\n                sb2.append(value + \",\");\n            }\n        }\n");
		s.append("        String fieldStr = sb1.toString();\n        String valueStr = sb2.toString();\n");
		s.append("        if (valueStr != null && !\"\".equals(valueStr)) {\n            if (fieldStr.indexOf(\",\") != -1) {\n");
		s.append("                fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(\",\"));\n            }\n");
		s.append("            if (valueStr.indexOf(\",\") != -1) {\n                valueStr = valueStr.substring(0, valueStr.lastIndexOf(\",\"));\n            }\n        }\n");
		s.append("        String sql = \"INSERT INTO ").append(cls).append("(\" + fieldStr + \")VALUES(\" + valueStr + \")\";\n");
		s.append("        return DBUtils.update(conn, sql);\n    }\n\n");
		// getPreInsertSQL
		s.append("    public static String getPreInsertSQL() throws IllegalArgumentException, IntrospectionException,\n");
		s.append("            IllegalAccessException, InvocationTargetException {\n");
		s.append("        StringBuffer sb1 = new StringBuffer();\n        StringBuffer sb2 = new StringBuffer();\n");
		// Lists every declared field name with one ? each, for example INSERT INTO
		// T_X(S_ID,S_NAME) VALUES(?,?).
		s.append("        Class<").append(cls).append("> obj = ").append(cls).append(".class;\n        Field[] fields = obj.getDeclaredFields();\n");
		s.append("        if (fields.length > 0) {\n            for (Field field : fields) {\n                sb1.append(field.getName() + \",\");\n");
		s.append("                sb2.append(\"?,\");\n            }\n        }\n\n");
		s.append("        String fieldStr = sb1.toString();\n        String valueStr = sb2.toString();\n");
		s.append("        if (fieldStr.indexOf(\",\") != -1) {\n            fieldStr = fieldStr.substring(0, fieldStr.lastIndexOf(\",\"));\n        }\n");
		s.append("        if (valueStr.indexOf(\",\") != -1) {\n            valueStr = valueStr.substring(0, valueStr.lastIndexOf(\",\"));\n        }\n");
		s.append("        return \"INSERT INTO ").append(cls).append("(\" + fieldStr + \") VALUES(\" + valueStr + \")\";\n    }\n\n");
		// update
		s.append("    public static int update(Connection conn, String setClause, String whereClause) throws Exception {\n");
		s.append("        if (conn == null) {\n            return 0;\n        }\n");
		// setClause and whereClause are concatenated exactly as given.
		s.append("        String sql = \"UPDATE ").append(cls).append(" SET \" + setClause + \" WHERE \" + whereClause;\n");
		s.append("        return DBUtils.update(conn, sql);\n    }\n\n");
		// find
		s.append("    public static ResultSet find(Statement stm, String whereClause)\n            throws SQLException, IntrospectionException {\n");
		// Selects the column codes, which equal the field names, so rows map directly by label.
		s.append("        StringBuffer sb = new StringBuffer();\n        sb.append(\"SELECT ").append(colList).append("\");\n");
		s.append("        sb.append(\" FROM ").append(cls).append(" \");\n        if (whereClause != null) {\n");
		s.append("            sb.append(\"WHERE \" + whereClause.toString());\n        }\n        return stm.executeQuery(sb.toString());\n    }\n\n");
		s.append("    public static List<").append(cls).append("> find(Connection conn, String whereClause, int maxRows)\n            throws Exception {\n");
		s.append("        if (conn == null) {\n            return null;\n        }\n");
		s.append("        List<").append(cls).append("> list = new ArrayList<").append(cls).append(">();\n");
		s.append("        Statement stm = null;\n        ResultSet rs = null;\n        try {\n            StringBuffer sb = new StringBuffer();\n");
		s.append("            sb.append(\"SELECT ").append(colList).append("\"\n                    + \" FROM ").append(cls).append(" \");\n");
		s.append("            if (whereClause != null) {\n                sb.append(\"WHERE \" + whereClause.toString());\n            }\n");
		s.append("            stm = conn.createStatement();\n            rs = stm.executeQuery(sb.toString());\n            while (rs.next()) {\n");
		s.append("                ").append(cls).append(" obj = (").append(cls).append(") DBTools.getObjectValue(rs,\n");
		s.append("                        ").append(cls).append(".class);\n                list.add(obj);\n");
		s.append("                if (maxRows != 0) {\n                    if (list.size() == maxRows) {\n                        break;\n");
		s.append("                    }\n                }\n            }\n        } finally {\n            DBUtils.close(rs);\n            DBUtils.close(stm);\n");
		s.append("        }\n        return list;\n    }\n\n");
		// delete
		s.append("    public static int delete(Connection conn, String whereClause)\n            throws Exception {\n");
		s.append("        StringBuffer sb = new StringBuffer();\n        sb.append(\"DELETE FROM ").append(cls).append(" \");\n");
		// As in the other delete, a null whereClause removes every row.
		s.append("        if (whereClause != null) {\n            sb.append(\"WHERE \" + whereClause);\n        }\n");
		s.append("        return DBUtils.update(conn, sb.toString());\n    }\n\n");
		// getPropertValueByObj, firstWordToUp
		s.append("    private static Object getPropertValueByObj(Object obj, Field field)\n");
		s.append("            throws IntrospectionException, IllegalArgumentException,\n            IllegalAccessException, InvocationTargetException {\n");
		s.append("        Object returnObj = null;\n        PropertyDescriptor pd = new PropertyDescriptor(\n");
		// firstWordToUp and the accessors generated below capitalise the same way, so code S_ID
		// pairs with getS_ID and setS_ID.
		s.append("                firstWordToUp(field.getName()), obj.getClass());\n        Method getMethod = pd.getReadMethod();\n");
		s.append("        Object object = getMethod.invoke(obj);\n        if (object != null) {\n");
		s.append("            if (object instanceof java.util.Date) {\n                java.util.Date d = (java.util.Date) object;\n");
		// Dates become quoted Timestamp text for the literal INSERT.
		s.append("                returnObj = new Timestamp(d.getTime());\n                returnObj = \"'\" + returnObj + \"'\";\n            } else {\n");
		// Strings are quoted with inner single quotes doubled, so it's becomes 'it''s'; other
		// values use toString when concatenated.
		s.append("                if (object instanceof String) {\n                    returnObj = \"'\" + ((String) object).replace(\"'\", \"''\") + \"'\";\n");
		s.append("                } else {\n                    returnObj = object;\n                }\n            }\n        }\n        return returnObj;\n    }\n\n");
		s.append("    private static String firstWordToUp(String source) {\n        String first = source.substring(0, 1);\n");
		s.append("        String other = source.substring(1, source.length());\n        String result = first.toUpperCase() + other;\n");
		s.append("        return result;\n    }\n\n");
		s.append("    // ------------------------------ Getter and Setter ------------------------------\n\n");
		for (String[] c : cols) {
			s.append("    public void set").append(upFirst(c[1])).append("(").append(c[2]).append(" ").append(c[1]).append(") {\n");
			s.append("        this.").append(c[1]).append(" = ").append(c[1]).append(";\n    }\n\n");
			s.append("    public ").append(c[2]).append(" get").append(upFirst(c[1])).append("() {\n        return ").append(c[1]).append(";\n    }\n\n");
		}
		s.append("}\n");
		return s.toString();
	}
}
