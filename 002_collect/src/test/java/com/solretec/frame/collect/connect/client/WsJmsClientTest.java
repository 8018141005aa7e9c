/*
 * Registers a small XML conf with one msgType and one rule table, then reads BaseConfig,
 * ConvertConfig and DBConfig before any task exists. A web-service task and a JMS task are each
 * added to TaskMgr with job data. After feeding three MSG lines, the test polls T_MSG through one
 * open connection. A third test gives the JMS task broken start JSON and checks the errors it
 * prints to stderr.
 */
package com.solretec.frame.collect.connect.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Endpoint;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;

import com.solretec.frame.collect.common.Params;
import com.solretec.frame.collect.config.sup.BaseConfig;
import com.solretec.frame.collect.config.sup.ConvertConfig;
import com.solretec.frame.collect.config.sup.DBConfig;
import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.util.task.TaskMgr;

import stubs.jms.Broker;
import stubs.ws.MsgService;

/**
 * The web-service and JMS tasks, run by TaskMgr with job data as TaskConfig builds it, against the
 * stand-in service and an embedded broker; rows go to an in-memory H2.
 */
public class WsJmsClientTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
	 */
	private static final String URL = "jdbc:h2:mem:wsjms;MODE=MySQL;DB_CLOSE_DELAY=-1";
	/**
	 * Open for the whole class. It creates T_MSG and runs every waitRows query; it is closed in
	 * tearDown.
	 */
	private static Connection keep;
	private static Endpoint endpoint;
	private static BrokerService broker;

	@BeforeClass
	public static void setUp() throws Exception {
		// Lines starting with "MSG|" become msgType "msg". For such a line, the T_MSG rule takes
		// S_SRC from src=... and I_NUM, as a number, from n=.... Procedures are switched off.
		new MultipleUtilityConf(Params.SPACE_BOX_NAME).addXmlString("wsjms", "<config>"
				+ "<bases name=\"db\"><base name=\"batchNum\">1</base><base name=\"redoNum\">1</base></bases>"
				+ "<datasources><datasource id=\"CollectMid\"><driver>org.h2.Driver</driver><url>" + URL
				+ "</url><username>sa</username><password></password><pool></pool><charset>UTF-8</charset></datasource></datasources>"
				+ "<eventMsgs><eventMsg enable=\"true\" msgType=\"msg\" logo=\"^MSG\\|\"/></eventMsgs>"
				+ "<ruleTables><table msgType=\"msg\" name=\"T_MSG\">"
				+ "<column name=\"S_SRC\"><value pattern=\"src=([^|]*)\" return=\"#1#\"/></column>"
				+ "<column name=\"I_NUM\" isNum=\"true\"><value pattern=\"n=(\\d+)\" return=\"#1#\"/></column>"
				+ "</table></ruleTables><procedures enable=\"false\"/></config>");
		// read at start as Configure does, before any task fires
		BaseConfig.getInstn();
		ConvertConfig.getInstn();
		DBConfig.getInstn();
		keep = DriverManager.getConnection(URL, "sa", "");
		// The conf carries no schema, so the table is created here. Its columns must match the
		// rule's column names.
		keep.createStatement().execute("CREATE TABLE T_MSG (S_SRC VARCHAR(16), I_NUM INT)");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Each field is set only by its own test, so either may still be null here.
		if (endpoint != null) {
			endpoint.stop();
		}
		if (broker != null) {
			broker.stop();
		}
		keep.close();
	}

	@Test
	public void webServiceTaskStoresEachAnswer() throws Exception {
		int port = freePort();
		// The service answers with the lines of the temp file, "MSG|src=ws|n=1" to n=3.
		endpoint = MsgService.publish(port, lines("ws", 3).getPath());
		// The web-service task gets an empty start conf; its endpoint comes from _url and _code,
		// set below.
		Map<String, Object> params = jobData("ws_task", WebservicesClient.class, "");
		params.put("_url", "http://127.0.0.1:" + port + "/msg?wsdl");
		params.put("_code", "getMsg");
		params.put("client", "test");
		TaskMgr.add("ws_task", new WebservicesClient(), 1, params);

		// Rows come ordered by I_NUM, so "1,2,3" means each answer was stored. A duplicate would
		// add a fourth number.
		assertEquals("1,2,3", waitRows("ws", 3));
	}

	@Test
	public void jmsTaskStoresEachMessage() throws Exception {
		int port = freePort();
		broker = Broker.start(port);
		// The JMS task takes its broker address from the start conf JSON, not from _ip or _port.
		String conf = "{ \"ip\" : \"127.0.0.1\", \"port\" : \"" + port + "\" }";
		TaskMgr.add("jms_task", new JMSClient(), 1, jobData("jms_task", JMSClient.class, conf));
		// Sent only after the task is added, so the task's client is running before the three
		// lines arrive.
		Broker.send(port, lines("jms", 3).getPath());

		assertEquals("1,2,3", waitRows("jms", 3));
	}

	@Test
	public void jmsTaskReportsMalformedStartConf() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush plus UTF-8 lets the Chinese messages be matched as they are written.
		System.setErr(new PrintStream(buf, true, "UTF-8"));
		try {
			// The start conf lacks its closing brace, so the JSON parse fails.
			TaskMgr.add("jms_bad", new JMSClient(), 1, jobData("jms_bad", JMSClient.class, "{\"ip\":\"127.0.0.1\""));
			long end = System.currentTimeMillis() + 10000;
			// Polls up to 10 s for the last of the three expected messages.
			while (!buf.toString("UTF-8").contains("Jms采集器启动/重启失败.") && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		} finally {
			// Restored in finally, so the real stderr comes back even if the wait throws.
			System.setErr(err);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out, out.contains("初始化Jms采集器的启动配置失败.请检查在数据库配置的参数."));
		assertTrue(out, out.contains("Json配置格式异常"));
		assertTrue(out, out.contains("Jms采集器启动/重启失败."));
	}

	/** Job data as TaskConfig builds it. */
	private static Map<String, Object> jobData(String id, Class<? extends Job> clazz, String startConf) {
		// Every key is present, even when null. The web-service test overwrites _url and _code.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("_id", id);
		params.put("_clientClass", clazz.getName());
		params.put("_startConf", startConf);
		params.put("_ip", null);
		params.put("_timer", "1");
		params.put("_port", null);
		params.put("_url", null);
		params.put("_code", null);
		return params;
	}

	private static File lines(String src, int n) throws Exception {
		File f = File.createTempFile("wsjms", ".txt");
		f.deleteOnExit();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			// For src "ws" and n 3 the file holds "MSG|src=ws|n=1" to "MSG|src=ws|n=3", one per
			// line.
			sb.append("MSG|src=").append(src).append("|n=").append(i).append('\n');
		}
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Waits up to 15 s for n rows of the source; returns their numbers in order. */
	private static String waitRows(String src, int n) throws Exception {
		String nums = "";
		// Prepared once on keep and re-run each round.
		PreparedStatement ps = keep.prepareStatement("SELECT I_NUM FROM T_MSG WHERE S_SRC = ? ORDER BY I_NUM");
		ps.setString(1, src);
		long end = System.currentTimeMillis() + 15000;
		do {
			Thread.sleep(200);
			ResultSet rs = ps.executeQuery();
			StringBuilder sb = new StringBuilder();
			int count = 0;
			while (rs.next()) {
				// The comma goes only before the second and later numbers: rows 1, 2 and 3 give
				// "1,2,3".
				sb.append(count++ == 0 ? "" : ",").append(rs.getInt(1));
			}
			nums = sb.toString();
			// Stops once n or more rows exist. On timeout the last, possibly partial, list is
			// returned, so the assertion shows what arrived.
			if (count >= n) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		return nums;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free port. It is closed again at once so the server can
		// bind it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
