package com.solretec.frame.tdta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.service.DataReport;
import com.solretec.frame.tdta2.service.FileCollect;
import com.solretec.frame.tdta2.service.SyncAdaptedQueue;
import com.solretec.frame.tdta2.service.TextAdapted;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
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
	private static File dir;
	private static String url;
	private static Connection conn;
	private static final String ALARM = "SELECT I_ALARM_ID, S_LEVEL, S_DEVICE, S_DEVICE_IP, D_ALARM_TIME, S_SOURCE, S_TITLE FROM T_ALARM ORDER BY I_ID";
	private static final String HIS = "SELECT I_ALARM_ID, S_LEVEL FROM T_ALARM_HIS ORDER BY I_ID";

	@BeforeClass
	public static void install() throws Exception {
		dir = Files.createTempDirectory("tdta2").toFile();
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
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("失败0条"));

		new Config(new File(dir, "conf/DynamicTextAdapter_cfg.xml").getPath(), new File(dir, "conf/DynamicTextAdapter_conf.xml").getPath());
		conn = DriverManager.getConnection(url, "sa", "");
		Statement st = conn.createStatement();
		st.executeUpdate("UPDATE T_TDTA_TASK SET S_FOLDER = '" + new File(dir, "in").getPath() + "'");
		st.executeUpdate("UPDATE T_PUB_DATASOURCE SET S_URL = '" + url + "'");
		st.executeUpdate("INSERT INTO T_TDTA_TASK (S_TASK_NAME, S_ADAPTER_NAME, I_ENABLE, I_MAX_READ_LINE, S_FOLDER, S_RULE_FILE_NAME, S_ENCODING) "
				+ "VALUES ('stop_task', 'alarm_adapter', 1, 10, '" + new File(dir, "empty").getPath() + "', 'x', 'UTF-8')");
		st.close();
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	@Test
	public void filesAreReportedOnceAcrossARestartInTheMiddleOfAMessage() throws Exception {
		AllRule rule = new AllRule("alarm_task");
		write("in/alarm_20140701.txt", msg(1, 1, "RTR-01").replace("\n", "\r\n"), false);
		// the second file ends in the middle of message 3, inside the line "DEVICE: SW-02"
		String third = msg(3, 2, "SW-02");
		int cut = third.indexOf("-02");
		write("in/alarm_20140702.txt", msg(2, 9, "FW-09") + third.substring(0, cut), false);
		run(new FileCollect("alarm_task", rule), rule, "alarm_20140702.txt");
		assertEquals("1 严重 RTR-01 10.0.0.1 2014-07-01 10:00:00 TDTA2 [RTR-01] 告警1;"
				+ "2 未知级别 FW-09 0.0.0.0 2014-07-01 10:00:00 TDTA2 [FW-09] 告警2;", rows(ALARM));
		assertEquals("1 严重;2 未知级别;", rows(HIS));

		// restart: new threads; the position and the leftover come from T_TDTA_FILE_LOG
		write("in/alarm_20140702.txt", third.substring(cut) + msg(4, 3, "RTR-01"), true);
		FileCollect collect = new FileCollect("alarm_task", rule);
		run(collect, rule, "alarm_20140702.txt");
		assertEquals("1 严重;2 未知级别;3 主要;4 次要;", rows(HIS));
		assertTrue(rows(ALARM), rows(ALARM).contains(";3 主要 SW-02 10.0.0.2 2014-07-01 10:00:00 TDTA2 [SW-02] 告警3;"));

		// collect mode 2: a file rewritten since midnight is read again from its start
		Config.collectMode = 2;
		try {
			Field last = FileCollect.class.getDeclaredField("lastReadFileTime");
			last.setAccessible(true);
			last.setLong(collect, System.currentTimeMillis() - 86400000L * 2);
			write("in/alarm_20140702.txt", msg(5, 1, "SW-02"), false);
			run(collect, rule, "alarm_20140702.txt");
		} finally {
			Config.collectMode = 1;
		}
		assertEquals("1 严重;2 未知级别;3 主要;4 次要;5 严重;", rows(HIS));
	}

	@Test
	public void stopTaskFindsAllThreeThreadsOfTheTask() {
		assertTrue(Main.startTask("stop_task"));
		assertTrue(Main.stopTask("stop_task"));
	}

	@Test
	public void sigtermEndsTheProcessThroughTheShutdownHook() throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Tdta2Test.class.getName()).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		while (!"ready".equals(in.readLine())) {
		}
		p.destroy(); // SIGTERM
		try {
			assertTrue("the process hangs after SIGTERM", p.waitFor(15, TimeUnit.SECONDS));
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
		Thread.sleep(60000);
	}

	/** Collects once, then adapts and reports until the file's position is stored at its end. */
	private static void run(FileCollect collect, AllRule rule, String file) throws Exception {
		Method m = FileCollect.class.getDeclaredMethod("collect");
		m.setAccessible(true);
		m.invoke(collect);
		TextAdapted adapted = new TextAdapted("alarm_task", rule);
		DataReport report = new DataReport("alarm_task", rule);
		adapted.start();
		// the reporter starts once the adapter has emptied its queue and sleeps, so it finds every record at once
		while (SyncAdaptedQueue.size("alarm_task") > 0 || adapted.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(20);
		}
		report.start();
		long length = new File(dir, "in/" + file).length();
		try {
			for (int i = 0; i < 150; i++) {
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT I_END_POINTER FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = '" + file + "'");
				boolean done = rs.next() && rs.getLong(1) == length;
				st.close();
				if (done) {
					return;
				}
				Thread.sleep(100);
			}
			throw new AssertionError("position of " + file + " never reached " + length);
		} finally {
			adapted.kill();
			report.kill();
		}
	}

	private static String msg(int id, int level, String device) {
		return "<ALARM>\nID: " + id + "\nLEVEL: " + level + "\nDEVICE: " + device
				+ "\nTIME: 2014/07/01 10:00:00\nTEXT: 告警" + id + "\n</ALARM>\n";
	}

	private static String rows(String sql) throws Exception {
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(i > 1 ? " " : "").append(rs.getString(i));
			}
			sb.append(";");
		}
		st.close();
		return sb.toString();
	}

	private static void write(String name, String text, boolean append) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
	}

	private static byte[] readAll(Process p) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = p.getInputStream().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
