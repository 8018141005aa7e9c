package com.solretec.frame.collect;

import com.solretec.pub.db.DBUtils;

import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

import stubs.socket.LineServer;

/**
 * Prepares a run of the collector in the tests' working folder (a folder of its own, see the pom):
 * conf/ from the shipped conf with an in-memory database, the shipped schema script, and the
 * socket source stand-in on a free port holding the task's messages. Each test class runs in a JVM
 * of its own, since the collector keeps its config in singletons.
 */
class CollectRun {
	static final String URL = "jdbc:h2:mem:collect;MODE=MySQL;DB_CLOSE_DELAY=-1";
	static final File FAIL_SQL = new File("logs/failSql.txt");
	static final File AUTO_INCREASE = new File("conf/autoIncrease.txt");

	/** conf/ and the schema only (what the entity generator reads) */
	static void install(int batchNum) throws Exception {
		File base = new File(System.getProperty("basedir", "."));
		String conf = new String(Files.readAllBytes(new File(base, "conf/CollectFrame_conf.xml").toPath()), StandardCharsets.UTF_8);
		conf = conf.replaceAll("<url>[^<]*</url>", "<url>" + URL + "</url>")
				.replaceAll("<base name=\"batchNum\">\\d+</base>", "<base name=\"batchNum\">" + batchNum + "</base>");
		new File("conf").mkdirs();
		Files.write(new File("conf/CollectFrame_conf.xml").toPath(), conf.getBytes(StandardCharsets.UTF_8));
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		RunScript.execute(conn, new FileReader(new File(base, "script/CollectFrame.sql")));
		conn.close();
	}

	static LineServer start(int batchNum, String... messages) throws Exception {
		install(batchNum);
		FAIL_SQL.delete();

		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		LineServer server = new LineServer(port, Arrays.asList(messages));
		server.start();

		Connection conn = DriverManager.getConnection(URL, "sa", "");
		PreparedStatement ps = conn.prepareStatement("UPDATE T_CF_COLLECTOR_CONFIG SET S_CONFIG = ? WHERE I_ID = 1");
		ps.setString(1, "{\"port\":\"" + port + "\", \"recvDelimiter\":\"\\n\", \"sendDelimiter\":\"\\n\", \"hbTime\":\"200\"}");
		ps.executeUpdate();
		ps.close();
		conn.close();

		Main.main(new String[0]);
		return server;
	}

	static List<Map<String, Object>> rows(String sql) throws Exception {
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		try {
			return DBUtils.query(conn, sql);
		} finally {
			conn.close();
		}
	}

	/** waits at most 10 s until the query gives n rows */
	static List<Map<String, Object>> await(String sql, int n) throws Exception {
		List<Map<String, Object>> rows = rows(sql);
		for (int i = 0; i < 100 && rows.size() < n; i++) {
			Thread.sleep(100);
			rows = rows(sql);
		}
		return rows;
	}
}
