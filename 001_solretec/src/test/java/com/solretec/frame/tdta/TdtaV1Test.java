/*
 * Runs the v1 programs the way users run them: each one in its own JVM, in a copy of the tdta/ run
 * folder, with its effects checked through the H2 database under that copy. setUp installs the
 * schema once with Version2 into the shared folder dir, and the install and Main tests use that
 * folder. The tests that change state copy their own folder. start launches a program with its
 * output in <program>.out, run waits for it or kills it, and await polls a count until it is
 * reached. A few tests drive v1 threads and helpers inside this JVM.
 */
package com.solretec.frame.tdta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.entity.Report;
import com.solretec.frame.tdta.report.impl.InsertDbByLongConn;
import com.solretec.frame.tdta.service.DataReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.solretec.frame.tdta.entity.Adapter;
import com.solretec.frame.tdta.entity.AllRule;
import com.solretec.frame.tdta.entity.RuleVariable;
import com.solretec.frame.tdta.entity.Template;
import com.solretec.frame.tdta.service.FileCollect;
import com.solretec.frame.tdta.service.TextAdapted;
import com.solretec.frame.tdta2.Tdta2Test;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * v1 run as its users run it: a copy of the run folder tdta/ in a temp folder, each program in its
 * own JVM started from there (Version2, TestCreate, Main).
 */
public class TdtaV1Test {
	/**
	 * As a class rule there is one temp root for the whole class, deleted after the last test, so
	 * each copyRunFolder name must be unique within the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Run folder installed once in setUp and shared by the install test and the Main test.
	 */
	private static File dir;
	/**
	 * Output of the setUp install, kept so that a test can assert on it.
	 */
	private static String install;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = copyRunFolder("run");
		// A kill time of 0 lets Version2 run to its own end, for up to 60 s.
		install = run(dir, 0, "Version2");
	}

	@Test
	public void version2InstallsEveryListedScriptOnce() throws Exception {
		// The output is passed as the message, so a failing count prints the whole run.
		assertEquals(install, 3, count(install, "执行脚本"));
		assertEquals(install, 3, count(install, "失败0条"));
		try (Connection c = conn(dir)) {
			assertEquals(1, queryInt(c, "SELECT COUNT(*) FROM T_TDTA_ADAPTER WHERE S_ADAPTER_NAME = 'testad1' AND I_ENABLE = 1"));
			// The result is ignored; the query only proves that T_USER exists, because a missing
			// table throws SQLException.
			queryInt(c, "SELECT COUNT(*) FROM T_USER");
		}
	}

	@Test
	public void version2RollsBackInReverse() throws Exception {
		File d = copyRunFolder("rollback");
		// Installs first with -u, so that -r has something to roll back in this private copy.
		run(d, 0, "Version2", "-u");
		String out = run(d, 0, "Version2", "-r");
		assertEquals(out, 3, count(out, "失败0条"));
		// The three rollback names must appear in the output from the last one installed to the
		// first one.
		assertTrue(out, out.indexOf("rollback_2014-04-01") < out.indexOf("rollback_2014-03-30")
				&& out.indexOf("rollback_2014-03-30") < out.indexOf("rollback_2014-02-10"));
		try (Connection c = conn(d)) {
			// The escaped underscores make LIKE match names that literally start with T_TDTA_; an
			// unescaped _ would match any character.
			assertEquals(0, queryInt(c, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'T\\_TDTA\\_%' OR TABLE_NAME = 'T_USER'"));
		}
	}

	@Test
	public void testCreateWritesRecordFilesFromItsConf() throws Exception {
		File d = copyRunFolder("writer");
		runTestCreate(d);
		String f1 = read(new File(d, "sample/testFile0000000001.log"));
		// With three records per file, the first file holds three CRLF-framed records whose user
		// names all start with 姓名_1_.
		assertEquals(f1, 3, count(f1, "--start--\r\nuser=姓名_1_"));
		assertEquals(f1, 3, count(f1, "--end--\r\n"));
		// A second file means TestCreate moved on to a new file within its two seconds.
		assertTrue(new File(d, "sample/testFile0000000002.log").isFile());
	}

	@Test
	public void mainReadsEveryFileFillsVariablesAndStops() throws Exception {
		// Main keeps running in the background against the shared folder until the finally block
		// destroys it.
		Process main = start(dir, "Main");
		try (Connection c = conn(dir)) {
			// Seven rows come from the two sample files of the run folder.
			awaitRows(c, 7);
			// 字段、数值、时间变量；枚举 DEPT 命中（100、200）与未命中（300、999、无 dept 行）
			ResultSet rs = c.createStatement().executeQuery("SELECT I_AGE, TO_CHAR(D_DATE, 'YYYY-MM-DD HH24:MI:SS'), S_DEPT FROM T_USER WHERE S_USER = '张三'");
			assertTrue(rs.next());
			assertEquals(25, rs.getInt(1));
			assertEquals("2014-02-10 08:30:00", rs.getString(2));
			assertEquals("研发部", rs.getString(3));
			assertEquals("测试部", queryString(c, "SELECT S_DEPT FROM T_USER WHERE S_USER = '孙七'"));
			assertNull(queryString(c, "SELECT S_DEPT FROM T_USER WHERE S_USER = '王五'"));
			assertNull(queryString(c, "SELECT S_DEPT FROM T_USER WHERE S_USER = '吴九'"));
			// 读完两个样例文件后，TestCreate 写出的新文件也被读取
			runTestCreate(dir);
			int expected = 7;
			// copyRunFolder skipped .log files, so every testFile here was written by this
			// TestCreate run and adds one record per --end-- marker.
			File[] files = new File(dir, "sample").listFiles();
			for (File f : files) {
				expected += f.getName().startsWith("testFile") ? count(read(f), "--end--") : 0;
			}
			awaitRows(c, expected);
			// The distinct user count equals the expected row count only if no record was written
			// twice.
			assertEquals(expected, queryInt(c, "SELECT COUNT(DISTINCT S_USER) FROM T_USER WHERE S_SOURCE = 'tdta1'"));
			// 每个文件一条读取记录，读过的文件读到末尾并标记完成
			assertEquals(files.length, queryInt(c, "SELECT COUNT(*) FROM T_TDTA_FILE_LOG WHERE S_ADAPTER_NAME = 'testad1'"));
			// Because I_FINISH = 1 is part of the WHERE clause, an unfinished file returns no row,
			// and queryInt's -1 then fails the assert.
			assertEquals(356, queryInt(c, "SELECT I_END_POINTER FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = 'sample1.txt' AND I_FINISH = 1"));
			assertEquals(257, queryInt(c, "SELECT I_END_POINTER FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = 'sample2.txt' AND I_FINISH = 1"));
		} finally {
			// destroy asks Main to end so that its shutdown hook runs and writes to Main.out;
			// waitFor lets the hook finish before the file is read.
			main.destroy();
			main.waitFor(20, TimeUnit.SECONDS);
		}
		// 关闭钩子按适配器名找到三个线程
		String out = read(new File(dir, "Main.out"));
		assertTrue(out, out.contains("关闭testad1相关线程"));
		assertFalse(out, out.contains("线程不存在"));
	}

	@Test
	public void restartInTheMiddleOfAMessageWritesEachMessageOnce() throws Exception {
		File d = copyRunFolder("restart");
		// Installs into a separate copy, so the restart does not touch the shared database.
		run(d, 0, "Version2");
		// LF 行尾，停在一条报文中间（也在一行中间，汉字之后）
		File f = new File(d, "sample/sample3.txt");
		Files.write(f.toPath(), "--start--\nuser=半".getBytes(StandardCharsets.UTF_8));
		Process main = start(d, "Main");
		try (Connection c = conn(d)) {
			// A stored partial text shows that Main has read to the current end of the file.
			await(c, "SELECT COUNT(*) FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = 'sample3.txt' AND S_LAST_TEXT IS NOT NULL", 1);
			// 存的是读到的字节位置，半条报文存在 S_LAST_TEXT
			assertEquals(f.length(), queryInt(c, "SELECT I_END_POINTER FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = 'sample3.txt'"));
		} finally {
			main.destroy();
			main.waitFor(20, TimeUnit.SECONDS);
		}
		// 每次读 10 行，ivan 这条跨两次读取
		Files.write(f.toPath(), "截\npwd=ph\nage=50\ndate=2015-05-05 10:00:00\n--end--\n--start--\nuser=ivan\npwd=pi\nage=33\ndate=2015-05-06 11:00:00\n--end--\n"
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		main = start(d, "Main");
		try (Connection c = conn(d)) {
			// Nine rows: seven from the samples plus 半截 and ivan.
			awaitRows(c, 9);
			// A count of exactly one shows the restarted Main neither lost nor repeated the cut
			// message.
			assertEquals(1, queryInt(c, "SELECT COUNT(*) FROM T_USER WHERE S_USER = '半截' AND S_PWD = 'ph'"));
			assertEquals(1, queryInt(c, "SELECT COUNT(*) FROM T_USER WHERE S_USER = 'ivan'"));
		} finally {
			main.destroy();
			main.waitFor(20, TimeUnit.SECONDS);
		}
	}

	@Test
	public void stopRunPausesEachThreadAndStartRunResumesIt() throws Exception {
		Adapter adapter = new Adapter();
		adapter.setEnable(1);
		adapter.setMaxReadLine(10);
		// An empty new folder gives the three threads nothing to read while they are paused and
		// resumed.
		adapter.setFolder(tmp.newFolder("paused").getPath());
		adapter.setRuleFileName("x");
		AllRule rule = new AllRule();
		rule.setAdapter(adapter);
		rule.setTemplate(new Template());
		rule.setRuleVariables(new ArrayList<RuleVariable>());
		// The three v1 threads share one rule and the adapter name "paused".
		Thread[] threads = { new FileCollect("paused", rule), new TextAdapted("paused", rule), new DataReport("paused", rule) };
		for (Thread t : threads) {
			t.start();
		}
		try {
			// The v2 helper calls stopRun and startRun by reflection and reads a declared isStop
			// field, so the v1 classes must have both methods and that field.
			Tdta2Test.pauseAndResume(threads);
		} finally {
			for (Thread t : threads) {
				t.stop(); // as Main.stopAdapter does
			}
		}
	}

	@Test
	public void writeFileClosesEachFileItHasFilled() throws Exception {
		File d = tmp.newFolder("handles");
		// Waits until twenty files have been started before the open files are counted.
		WriteFile w = startWriteFile(d, 20);
		int open = 0;
		// On Linux, /proc/self/fd lists this JVM's open descriptors as links to their targets, so
		// links into d count the files WriteFile holds open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open += Files.readSymbolicLink(fd.toPath()).startsWith(d.toPath()) ? 1 : 0;
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		w.interrupt();
		// At most one file, the one being filled, may still be open.
		assertTrue(open + " files open", open <= 1);
	}

	@Test
	public void writeFileNamesSortInTheOrderWritten() throws Exception {
		File d = tmp.newFolder("order");
		// Thirteen files started means that at least the first twelve are complete before the
		// interrupt.
		WriteFile w = startWriteFile(d, 13);
		w.interrupt();
		w.join(5000);
		// v1 lists a folder in name order; the n-th file written holds the record 姓名_n_1
		List<String> names = RegularUtils.readFileNames(d.getPath(), "^f\\d+\\.log$").subList(0, 12);
		for (int n = 1; n <= 12; n++) {
			// The n-th name must hold record 姓名_n_1; for example, the twelfth name holds 姓名_12_1.
			assertTrue(names.toString(), read(new File(d, names.get(n - 1))).contains("user=姓名_" + n + "_1\r\n"));
		}
	}

	/**
	 * x* also matches the empty string before a and before b, and the timeout turns a loop that
	 * never gets past such a match into a failure.
	 */
	@Test(timeout = 10000)
	public void aPatternThatCanMatchNothingEnds() throws Exception {
		List<String> list = new ArrayList<String>();
		RegularUtils.dealDataRtList("axb", "x*", list);
		// The one non-empty match, "x", must be collected.
		assertTrue(list.toString(), list.contains("x"));
	}

	@Test
	public void reportsFailWithoutAConnection() {
		Report report = new Report();
		// The first ##-separated part names a driver class that does not exist, so no connection
		// can be opened.
		report.setDatasource("no.such.Driver##jdbc:none##sa##pw");
		assertFalse(new InsertDbByLongConn().sendData(new FileLog("a.txt", "ad"), report));
		// insertDB on an empty list with the same report must return 0 rather than throw.
		assertEquals(0, new DataReport("ad", TestCreate.createAllRule("ad")).insertDB(new ArrayList<Map<String, Object>>(), report));
	}

	/** WriteFile with one record per file, 1 ms apart, once it has started the given number of files in d. */
	private static WriteFile startWriteFile(File d, int files) throws InterruptedException {
		// The prefix is "f"; the two 1s are the per-file record count and the sleep in
		// milliseconds, as the method comment says.
		WriteFile w = new WriteFile(d.getPath(), "f", 1, 1);
		w.start();
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 s, and returns even if the count was never reached.
		while (d.list().length < files && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return w;
	}

	/** TestCreate with 3 records per file, 50 ms apart, stopped after 2 s. */
	private static void runTestCreate(File d) throws Exception {
		// Overwrites the WriteFile conf in d: output folder sample, name prefix testFile, 3
		// records per file, 50 ms apart.
		Files.write(new File(d, "conf/WriteFile_conf.xml").toPath(), ("<config><base name=\"folder\">sample</base>"
				+ "<base name=\"fileName\">testFile</base><base name=\"number\">3</base><base name=\"sleep\">50</base></config>")
				.getBytes(StandardCharsets.UTF_8));
		run(d, 2000, "TestCreate");
	}

	private static void awaitRows(Connection c, int rows) throws Exception {
		await(c, "SELECT COUNT(*) FROM T_USER", rows);
	}

	/**
	 * Polls every 300 ms for up to 40 s and stops at the first count of at least n, so a count
	 * above n still fails the final assert.
	 */
	private static void await(Connection c, String sql, int n) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (queryInt(c, sql) < n && System.currentTimeMillis() < end) {
			Thread.sleep(300);
		}
		assertEquals(n, queryInt(c, sql));
	}

	private static File copyRunFolder(String name) throws IOException {
		File d = tmp.newFolder(name);
		for (String sub : new String[] { "conf", "script", "sample" }) {
			new File(d, sub).mkdirs();
			// Reads tdta/<sub> relative to the working directory; listFiles returns null, and the
			// loop throws, if that folder is missing.
			for (File f : new File("tdta", sub).listFiles()) {
				if (!f.getName().endsWith(".log")) {
					Files.copy(f.toPath(), new File(d, sub + "/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return d;
	}

	private static Process start(File d, String main, String... args) throws IOException {
		// Uses the same java binary and classpath as the test JVM. UTF-8 output matters because
		// read() decodes the .out file as UTF-8.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsun.stdout.encoding=UTF-8", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
				"com.solretec.frame.tdta." + main));
		cmd.addAll(Arrays.asList(args));
		// The working directory is d, so the program resolves conf/, script/ and sample/ there.
		// stderr is merged into <main>.out, which each start overwrites.
		return new ProcessBuilder(cmd).directory(d).redirectErrorStream(true).redirectOutput(new File(d, main + ".out")).start();
	}

	/** Runs a program to its end, or stops it after killAfterMs; returns its output. */
	private static String run(File d, long killAfterMs, String main, String... args) throws Exception {
		Process p = start(d, main, args);
		// If the program is still running when the wait ends, it is destroyed and its output is
		// read anyway.
		if (!p.waitFor(killAfterMs > 0 ? killAfterMs : 60000, TimeUnit.MILLISECONDS)) {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
		return read(new File(d, main + ".out"));
	}

	private static Connection conn(File d) throws SQLException {
		// AUTO_SERVER=TRUE lets this JVM and a running child open the same database file at once.
		return DriverManager.getConnection("jdbc:h2:" + d.getAbsolutePath() + "/data/tdta;MODE=Oracle;AUTO_SERVER=TRUE", "sa", "tdta");
	}

	private static int queryInt(Connection c, String sql) throws SQLException {
		ResultSet rs = c.createStatement().executeQuery(sql);
		// Returns -1 when there is no row, so an assert on the count fails instead of throwing.
		return rs.next() ? rs.getInt(1) : -1;
	}

	private static String queryString(Connection c, String sql) throws SQLException {
		ResultSet rs = c.createStatement().executeQuery(sql);
		// A row must exist; a SQL NULL in it comes back as null, which the enum-miss checks rely
		// on.
		assertTrue(sql, rs.next());
		return rs.getString(1);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String s, String part) {
		int n = 0;
		// The search resumes one character past each hit, so overlapping hits count: "aa" occurs
		// twice in "aaa".
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
