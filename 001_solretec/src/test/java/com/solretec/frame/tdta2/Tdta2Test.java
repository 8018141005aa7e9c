/*
 * Installs the v2 schema once into a temp folder by running Version in its own JVM. It then runs
 * tasks inside this JVM through Main.startTask and stopTask, and follows them through
 * T_TDTA_FILE_LOG and the alarm tables over one shared connection. install writes both conf files,
 * copies the scripts, points every task and datasource at the temp folder, and adds stop_task on
 * an empty folder. The tests share this database, so rows one test adds stay for the others. start
 * waits until a file's stored end pointer equals its length, and stop joins the three threads kept
 * in Main's maps.
 */
package com.solretec.frame.tdta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solretec.frame.tdta2.monitor.Monitor;
import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.exception.TdtaInitRuleExecption;
import com.solretec.frame.tdta2.service.FileCollect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The v2 text adapter on a database that Version installs in a temp folder: files are collected,
 * cut into messages, their variables filled and the rows reported; a restart in the middle of a
 * message, collect mode 2, stopTask and the shutdown hook.
 */
public class Tdta2Test {
	/**
	 * Root of the installed folder; the paths given to write and await are relative to it.
	 */
	private static File dir;
	private static String url;
	private static Connection conn;
	/**
	 * Ordering by I_ID puts the rows in the order they were reported, so they can be compared as
	 * one string.
	 */
	private static final String ALARM = "SELECT I_ALARM_ID, S_LEVEL, S_DEVICE, S_DEVICE_IP, D_ALARM_TIME, S_SOURCE, S_TITLE FROM T_ALARM ORDER BY I_ID";
	private static final String HIS = "SELECT I_ALARM_ID, S_LEVEL FROM T_ALARM_HIS ORDER BY I_ID";

	@BeforeClass
	public static void install() throws Exception {
		dir = Files.createTempDirectory("tdta2").toFile();
		// The URL has no AUTO_SERVER, so Version's JVM must have exited before this JVM opens the
		// file.
		url = "jdbc:h2:" + dir.getAbsolutePath() + "/data/tdta;MODE=Oracle";
		new File(dir, "conf").mkdirs();
		new File(dir, "script").mkdirs();
		new File(dir, "in").mkdirs();
		new File(dir, "empty").mkdirs();
		write("conf/DynamicTextAdapter_cfg.xml", "<config><datasources><datasource id=\"TDTA\"><driver>org.h2.Driver</driver><url>"
				+ url + "</url><username>sa</username><password></password></datasource></datasources>"
				+ "<space reConnCount=\"0\" reConnTime=\"100\" reExecuteCount=\"0\"/>"
				+ "<enums><enum name=\"db_drivers\"><item key=\"h2\">org.h2.Driver</item></enum></enums></config>", false);
		write("conf/DynamicTextAdapter_conf.xml", "<config><base name=\"taskNames\">alarm_task</base>"
				+ "<base name=\"collectMode\">1</base><base name=\"monitorTime\">3600</base></config>", false);
		for (File f : new File("tdta2/script").listFiles()) {
			Files.copy(f.toPath(), new File(dir, "script/" + f.getName()).toPath());
		}
		// Version without argument runs -U: the scripts it lists, read from script/ of the working folder
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Version.class.getName()).directory(dir).redirectErrorStream(true).start();
		String out = new String(readAll(p), StandardCharsets.UTF_8);
		// Reading the output to its end before waitFor keeps the child from blocking on a full
		// pipe.
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("失败0条"));

		// Constructed only for its effect on Config; the instance is not kept.
		new Config(new File(dir, "conf/DynamicTextAdapter_cfg.xml").getPath(), new File(dir, "conf/DynamicTextAdapter_conf.xml").getPath());
		conn = DriverManager.getConnection(url, "sa", "");
		Statement st = conn.createStatement();
		// With no WHERE clause, every existing task row now reads from the temp in/ folder.
		st.executeUpdate("UPDATE T_TDTA_TASK SET S_FOLDER = '" + new File(dir, "in").getPath() + "'");
		st.executeUpdate("UPDATE T_PUB_DATASOURCE SET S_URL = '" + url + "'");
		// stop_task watches the empty folder with rule file name 'x', so its threads run with
		// nothing to read.
		st.executeUpdate("INSERT INTO T_TDTA_TASK (S_TASK_NAME, S_ADAPTER_NAME, I_ENABLE, I_MAX_READ_LINE, S_FOLDER, S_RULE_FILE_NAME, S_ENCODING) "
				+ "VALUES ('stop_task', 'alarm_adapter', 1, 10, '" + new File(dir, "empty").getPath() + "', 'x', 'UTF-8')");
		st.close();
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	@Test
	public void filesAreReportedOnceAcrossRestartsWithAFileArrivingWhileStopped() throws Exception {
		// The first file uses CRLF line ends and the second uses LF, so both must be cut into
		// messages.
		write("in/alarm_20140701.txt", msg(1, 1, "RTR-01").replace("\n", "\r\n"), false);
		write("in/alarm_20140702.txt", msg(2, 9, "FW-09"), false);
		start("alarm_20140702.txt");
		stop();
		// while v2 is stopped a third file arrives; it ends in the middle of message 4, inside "DEVICE: SW-02"
		String fourth = msg(4, 2, "SW-02");
		// The cut leaves the third file ending in "DEVICE: SW"; the rest of message 4 is appended
		// after the next restart.
		int cut = fourth.indexOf("-02");
		write("in/alarm_20140703.txt", msg(3, 3, "RTR-01") + fourth.substring(0, cut), false);
		start("alarm_20140703.txt");
		stop();
		// the second file unfinished, as a stop before its successor is reported leaves it: the third must still go on from its stored record
		conn.createStatement().executeUpdate("UPDATE T_TDTA_FILE_LOG SET I_FINISH = 0 WHERE S_FILE_NAME = 'alarm_20140702.txt'");
		write("in/alarm_20140703.txt", fourth.substring(cut) + msg(5, 1, "SW-02"), true);
		start("alarm_20140703.txt");
		try {
			// Each message becomes one row. For example, msg(2, 9, "FW-09") yields level 未知级别 and
			// device IP 0.0.0.0.
			assertEquals("1 严重 RTR-01 10.0.0.1 2014-07-01 10:00:00 TDTA2 [RTR-01] 告警1;2 未知级别 FW-09 0.0.0.0 2014-07-01 10:00:00 TDTA2 [FW-09] 告警2;"
					+ "3 次要 RTR-01 10.0.0.1 2014-07-01 10:00:00 TDTA2 [RTR-01] 告警3;4 主要 SW-02 10.0.0.2 2014-07-01 10:00:00 TDTA2 [SW-02] 告警4;"
					+ "5 严重 SW-02 10.0.0.2 2014-07-01 10:00:00 TDTA2 [SW-02] 告警5;", rows(ALARM));
			assertEquals("1 严重;2 未知级别;3 次要;4 主要;5 严重;", rows(HIS));
			// The third file stays unfinished because it is the latest file and may still grow.
			assertEquals("alarm_20140701.txt 1;alarm_20140702.txt 1;alarm_20140703.txt 0;",
					rows("SELECT S_FILE_NAME, I_FINISH FROM T_TDTA_FILE_LOG WHERE S_TASK_NAME = 'alarm_task' ORDER BY S_FILE_NAME"));

			// collect mode 2 on the running thread: a file rewritten since midnight is read again from its start
			write("in/alarm_20140703.txt", msg(6, 1, "SW-02"), false);
			// collectMode is static and read by the running thread; the finally block restores 1
			// for the other tests.
			Config.collectMode = 2;
			Field last = FileCollect.class.getDeclaredField("lastReadFileTime");
			last.setAccessible(true);
			// Moves the collector's private lastReadFileTime back two days (86400000 ms is one
			// day), so the rewritten file counts as changed since the last read.
			last.setLong(Main.collectThreads.get("alarm_task"), System.currentTimeMillis() - 86400000L * 2);
			// The stored pointer can only equal the new, shorter length if the file was read again
			// from its start.
			await("in/alarm_20140703.txt");
			assertEquals("1 严重;2 未知级别;3 次要;4 主要;5 严重;6 严重;", rows(HIS));
		} finally {
			Config.collectMode = 1;
			stop();
		}
	}

	@Test
	public void stopTaskFindsAllThreeThreadsOfTheTask() {
		assertTrue(Main.startTask("stop_task"));
		assertTrue(Main.stopTask("stop_task"));
	}

	@Test
	public void stopRunPausesEachThreadAndStartRunResumesIt() throws Exception {
		assertTrue(Main.startTask("stop_task"));
		try {
			pauseAndResume(Main.collectThreads.get("stop_task"), Main.adaptedThreads.get("stop_task"), Main.reportThreads.get("stop_task"));
		} finally {
			Main.stopTask("stop_task");
		}
	}

	/** Once each thread works, stopRun on all at once returns when all have paused; after startRun each works again. */
	public static void pauseAndResume(Thread... threads) throws Exception {
		// Waits until no thread is paused before any of them is told to stop.
		awaitRunning(threads);
		ExecutorService pool = Executors.newCachedThreadPool();
		List<Future<Object>> stops = new ArrayList<Future<Object>>();
		for (Thread t : threads) {
			// stopRun is looked up by reflection because the v1 and v2 thread classes share no
			// type here. Each call runs on its own pool thread, so all threads are asked to pause
			// at the same moment.
			stops.add(pool.submit(() -> t.getClass().getMethod("stopRun").invoke(t)));
		}
		pool.shutdown();
		for (Future<Object> f : stops) {
			// Waits up to 15 s for each call: a timeout throws TimeoutException, and an exception
			// inside stopRun arrives as ExecutionException.
			f.get(15, TimeUnit.SECONDS);
		}
		for (Thread t : threads) {
			t.getClass().getMethod("startRun").invoke(t);
		}
		awaitRunning(threads);
	}

	private static void awaitRunning(Thread... threads) throws Exception {
		for (Thread t : threads) {
			// getDeclaredField looks only at the runtime class, so isStop must be declared there
			// and not in a superclass.
			Field stopped = t.getClass().getDeclaredField("isStop");
			stopped.setAccessible(true);
			// Polls every 100 ms for up to 15 s per thread.
			for (long end = System.currentTimeMillis() + 15000; stopped.getBoolean(t) && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
			}
			assertFalse(t.getName() + " is paused", stopped.getBoolean(t));
		}
	}

	@Test
	public void aRestartWithEveryRecordedFileFinishedReadsTheNextNewFile() throws Exception {
		new File(dir, "done").mkdirs();
		// "x\n" is two bytes, matching the pointer and length of 2 in the finished log row.
		write("done/alarm_20140801.txt", "x\n", false);
		Statement st = conn.createStatement();
		st.executeUpdate("INSERT INTO T_TDTA_TASK (S_TASK_NAME, S_ADAPTER_NAME, I_ENABLE, I_MAX_READ_LINE, S_FOLDER, S_RULE_FILE_NAME, S_ENCODING) "
				+ "VALUES ('done_task', 'alarm_adapter', 1, 10, '" + new File(dir, "done").getPath() + "', 'alarm_\\d{8}\\.txt', 'UTF-8')");
		st.executeUpdate("INSERT INTO T_TDTA_FILE_LOG (S_FILE_NAME, S_TASK_NAME, I_END_POINTER, I_LENGTH, I_FINISH) VALUES ('alarm_20140801.txt', 'done_task', 2, 2, 1)");
		st.close();
		assertTrue(Main.startTask("done_task"));
		try {
			Thread.sleep(1000); // the collector's first round finds only the finished file
			write("done/alarm_20140802.txt", "no alarm\n", false);
			// Passes only if the collector moves past the finished file and reads the new one to
			// its end.
			await("done/alarm_20140802.txt");
		} finally {
			Main.stopTask("done_task");
		}
	}

	@Test
	public void monitorStartsAgainAfterItWasTurnedOff() {
		// Turns the monitor on, off and on again; the test passes when none of the calls throws.
		Monitor.getInstance().setReflash(true);
		Monitor.getInstance().setReflash(false);
		Monitor.getInstance().setReflash(true);
		Monitor.getInstance().setReflash(false);
	}

	@Test
	public void aTaskThatFailsToLoadClosesTheConnection() throws Exception {
		// Uses its own connection, so that closing it does not affect the shared one.
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			new AllRule(c, "no_such_task");
			fail();
		} catch (TdtaInitRuleExecption e) {
			// The failed constructor must close the connection it was given.
			assertTrue(c.isClosed());
		}
	}

	@Test
	public void sigtermEndsTheProcessThroughTheShutdownHook() throws Exception {
		// Runs this class's main in a child JVM with the same classpath.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Tdta2Test.class.getName()).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the child prints ready, so the hook is registered before the signal is
		// sent.
		while (!"ready".equals(in.readLine())) {
		}
		p.destroy(); // SIGTERM
		try {
			assertTrue("the process hangs after SIGTERM", p.waitFor(15, TimeUnit.SECONDS));
			// The child must end on the signal, and with status 0.
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	/** Child process of the SIGTERM test: Main's hook, then wait for the signal. */
	public static void main(String[] args) throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				Main.shutDownHook();
			}
		});
		System.out.println("ready");
		// Keeps the child alive long enough to receive the signal.
		Thread.sleep(60000);
	}

	/** Starts the task's three threads as Main does, then waits until the file's position is stored at its end. */
	private static void start(String file) throws Exception {
		assertTrue(Main.startTask("alarm_task"));
		await("in/" + file);
	}

	/** Waits until the position of the file (a path under dir) is stored at its end. */
	private static void await(String path) throws Exception {
		// The length is taken once. The loop waits up to 300 × 100 ms = 30 s for the pointer to
		// reach it.
		long length = new File(dir, path).length();
		String file = new File(path).getName();
		for (int i = 0; i < 300; i++) {
			Statement st = conn.createStatement();
			// Matches by file name alone, across all tasks.
			ResultSet rs = st.executeQuery("SELECT I_END_POINTER FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = '" + file + "'");
			boolean done = rs.next() && rs.getLong(1) == length;
			st.close();
			if (done) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("position of " + file + " never reached " + length);
	}

	/** Stops the task as the shutdown hook does and waits until its three threads have ended. */
	private static void stop() throws Exception {
		// Each join has no timeout, so a thread that never ends blocks the test. The maps are read
		// after stopTask, so this relies on them still holding the threads.
		Main.stopTask("alarm_task");
		Main.collectThreads.get("alarm_task").join();
		Main.adaptedThreads.get("alarm_task").join();
		Main.reportThreads.get("alarm_task").join();
	}

	private static String msg(int id, int level, String device) {
		// Builds one LF-terminated message; msg(1, 1, "RTR-01") gives ID 1, LEVEL 1 and DEVICE
		// RTR-01 between <ALARM> and </ALARM>.
		return "<ALARM>\nID: " + id + "\nLEVEL: " + level + "\nDEVICE: " + device
				+ "\nTIME: 2014/07/01 10:00:00\nTEXT: 告警" + id + "\n</ALARM>\n";
	}

	private static String rows(String sql) throws Exception {
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			// Joins the columns with spaces and ends each row with ";", so a whole result compares
			// as one string; a NULL prints as "null".
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(i > 1 ? " " : "").append(rs.getString(i));
			}
			sb.append(";");
		}
		st.close();
		return sb.toString();
	}

	private static void write(String name, String text, boolean append) throws Exception {
		// CREATE with TRUNCATE_EXISTING replaces the file; CREATE with APPEND extends it.
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
	}

	private static byte[] readAll(Process p) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until the child closes its output, at which point read returns -1.
		for (int n; (n = p.getInputStream().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
