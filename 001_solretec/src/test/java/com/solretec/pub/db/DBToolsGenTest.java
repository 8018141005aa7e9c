/*
 * Generates entity sources in two ways, from a live H2 table and from a PDM model file. Each
 * source is compiled with the JDK compiler into the temporary folder and then loaded. Its setters,
 * getters and static SQL methods are driven by reflection against H2, which checks that a row the
 * class writes reads back the same.
 */
package com.solretec.pub.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 生成的实体能编译，并能写入、读回 H2 中的行（生成器各自的测试只看写出的列）
 */
public class DBToolsGenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection conn;
	private File dir;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:gen;MODE=Oracle", "sa", "");
		dir = tmp.getRoot();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/** 编译 path 下 pkg 中的生成类并加载 cls */
	private Class<?> compile(String pkg, String cls) throws Exception {
		File src = new File(dir, pkg + "/" + cls + ".java");
		assertTrue(src.getPath(), src.isFile());
		// getSystemJavaCompiler returns null on a runtime without a compiler, so this needs a JDK.
		// The test class path is passed so the generated code compiles against the project's
		// classes.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-encoding", "UTF-8", "-d",
				dir.getPath(), "-cp", System.getProperty("java.class.path"), src.getPath());
		assertEquals(0, rc);
		// The test's loader is the parent, so the generated class links to the same project
		// classes as the test.
		ClassLoader cl = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
		return cl.loadClass(pkg + "." + cls);
	}

	/**
	 * Takes the first public method with the right name and argument count, whatever its parameter
	 * types. A Class target is called statically, with a null receiver.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : (target instanceof Class ? (Class<?>) target : target.getClass()).getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void beanFromDBRoundTrips() throws Exception {
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE T_TDTA_TASK (I_ID NUMBER(10), S_TASK_NAME VARCHAR2(50), I_MAX_READ_LINE NUMBER(10), S_CLASS VARCHAR2(100))");
		st.execute("INSERT INTO T_TDTA_TASK VALUES (1, 'a', 10, NULL)");
		st.close();
		// Prefix cut from table names, so T_TDTA_TASK is expected to become class Task.
		DBTools.addRemoveTablePre(new String[] { "T_TDTA_" });
		DBTools.getBeanFromDB(conn, "g1", new File(dir, "g1").getPath(), new String[] { "T_TDTA_TASK" });

		Class<?> task = compile("g1", "Task");
		Object t = task.newInstance();
		// The id goes in as a Long to match the generated property type, which the 20L read back
		// below also shows.
		call(t, "setId", 2L);
		call(t, "setTaskName", "b");
		// Column S_CLASS is expected as property clazz.
		call(t, "setClazz", "x.Y");
		assertEquals(1, call(t, "insert", conn));
		// The static update takes a SET clause and a WHERE condition and returns the count of
		// changed rows, here 1.
		assertEquals(1, call(task, "update", conn, "I_MAX_READ_LINE = 20", "I_ID = 2"));
		List<?> rows = (List<?>) call(task, "find", conn, "I_ID = 2", 0);
		assertEquals(1, rows.size());
		assertEquals("b", call(rows.get(0), "getTaskName"));
		assertEquals(20L, call(rows.get(0), "getMaxReadLine"));
		assertEquals("x.Y", call(rows.get(0), "getClazz"));
		// Removes the row seeded before generation, so this statement also counts 1.
		assertEquals(1, call(task, "delete", conn, "I_ID = 1"));
	}

	@Test
	public void beanFromPDMNamesAsModelAndRoundTrips() throws Exception {
		// A minimal PDM: one model holding one table with three columns, under the a, c and o
		// namespace prefixes.
		String pdm = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Model xmlns:a=\"attribute\" xmlns:c=\"collection\" xmlns:o=\"object\"><o:RootObject Id=\"o1\"><c:Children>"
				+ "<o:Model Id=\"o2\"><a:Code>M</a:Code><c:Tables><o:Table Id=\"o3\"><a:Code>T_ISP_USER</a:Code><c:Columns>"
				+ "<o:Column Id=\"o4\"><a:Code>I_ID</a:Code><a:DataType>NUMBER(10)</a:DataType></o:Column>"
				+ "<o:Column Id=\"o5\"><a:Code>S_NAME</a:Code><a:DataType>VARCHAR2(50)</a:DataType></o:Column>"
				+ "<o:Column Id=\"o6\"><a:Code>D_EDIT_TIME</a:Code><a:DataType>DATE</a:DataType></o:Column>"
				+ "</c:Columns></o:Table></c:Tables></o:Model></c:Children></o:RootObject></Model>";
		File pdmFile = new File(dir, "m.pdm");
		FileOutputStream out = new FileOutputStream(pdmFile);
		out.write(pdm.getBytes("UTF-8"));
		out.close();
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE T_ISP_USER (I_ID NUMBER(10), S_NAME VARCHAR2(50), D_EDIT_TIME DATE)");
		st.close();
		DBTools.getBeanFromPDM(pdmFile.getPath(), "g3", new File(dir, "g3").getPath(), new String[] { "T_ISP_USER" });

		// From a PDM, the class and its properties keep the table and column codes unchanged, as
		// in setI_ID.
		Class<?> user = compile("g3", "T_ISP_USER");
		Object u = user.newInstance();
		call(u, "setI_ID", 1);
		// The quote checks that insert writes a value containing one.
		call(u, "setS_NAME", "o'k");
		call(u, "setD_EDIT_TIME", new java.sql.Timestamp(0));
		assertEquals(1, call(u, "insert", conn));
		List<?> rows = (List<?>) call(user, "find", conn, "I_ID = 1", 1);
		assertEquals("o'k", call(rows.get(0), "getS_NAME"));
		assertEquals(new java.sql.Timestamp(0), call(rows.get(0), "getD_EDIT_TIME"));
		// A null condition removes every row, and the table holds only the one inserted.
		assertEquals(1, call(user, "delete", conn, null));
	}
}
