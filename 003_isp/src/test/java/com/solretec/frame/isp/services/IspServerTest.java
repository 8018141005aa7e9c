/*
 * Starts the ISP in-process the way Main does. It loads the create script into an in-memory H2 in
 * Oracle mode and points the SOCKET and WEBSERVICE rows of T_ISP_SERVICES at free local ports. It
 * adds two users and a disabled adapter, registers the shipped conf with the test URL, reads the
 * database conf and starts ISPManager. One socket logs in as admin once, and every test shares
 * that session id. Requests are sent as <c>...</c>, and each reply is read up to its closing tag.
 * The tests check return codes for logins, admin commands and the adapter lifecycle, as well as an
 * entity insert, concurrent XML output, start failures and the SOAP endpoint.
 */
package com.solretec.frame.isp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solretec.frame.isp.InitConf;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.T_ISP_ADAPTER;
import com.solretec.frame.isp.manager.ISPManager;
import com.solretec.frame.isp.monitor.CattSys;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ISP started as Main starts it, from the shipped conf and schema script (database in memory,
 * services on free ports), answering over its socket and its web service.
 */
public class IspServerTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the database alive while the ISP opens and closes its own
	 * connections.
	 */
	private static final String URL = "jdbc:h2:mem:isp003test;MODE=Oracle;DB_CLOSE_DELAY=-1";
	private static Connection db;
	private static Socket client;
	/**
	 * The admin session from startIsp, reused by every test; stopping or re-registering adapters
	 * must leave it valid.
	 */
	private static String sid;
	private static int wsPort;
	/**
	 * Kept so startFailuresAreThrown can register a broken copy and then put this one back.
	 */
	private static String conf;

	@BeforeClass
	public static void startIsp() throws Exception {
		db = DriverManager.getConnection(URL, "sa", "");
		Reader script = new FileReader("script/isp003_create.sql");
		RunScript.execute(db, script);
		script.close();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		ServerSocket freeWs = new ServerSocket(0);
		wsPort = freeWs.getLocalPort();
		// Both sockets stay open until both ports are read, so the two ports differ. They are
		// closed before the ISP binds them.
		free.close();
		freeWs.close();
		update("UPDATE T_ISP_SERVICES SET S_IP = '127.0.0.1', I_PORT = ? WHERE S_TYPE = 'SOCKET'", port);
		update("UPDATE T_ISP_SERVICES SET S_IP = '127.0.0.1', I_PORT = ? WHERE S_TYPE = 'WEBSERVICE'", wsPort);
		// a user of the web-service test, password "ws"
		update("INSERT INTO T_ISP_USER (S_NAME, S_PASSWORD, I_ADMIN) VALUES ('ws', ?, 0)", "74fe029b9b57c0fe5858e5d3dedd6f20");
		// a user without admin rights, password "guest"
		update("INSERT INTO T_ISP_USER (S_NAME, S_PASSWORD, I_ADMIN) VALUES ('guest', ?, 0)",
				"084e0343a0486ff05530df6c705c8bb4");
		// an adapter cancelled before this start: loaded into the configuration, not started
		update("INSERT INTO T_ISP_ADAPTER (S_EN_NAME, S_CLASS, I_ENABLE) VALUES (?, 'x', 0)", "Off");
		// Greedy within one line: each line's url element is replaced by the test URL.
		conf = new String(Files.readAllBytes(Paths.get("conf/ISPFrame_conf.xml")), StandardCharsets.UTF_8)
				.replaceAll("<url>.*</url>", "<url>" + URL + "</url>");
		InitConf.mConf.addXmlString("isp003-test", conf);
		// Must precede start; startFailuresAreThrown shows it reads T_ISP_SERVICES.
		InitConf.readDBConf();
		ISPManager.getInstance().start();
		client = new Socket("127.0.0.1", port);
		// A missing reply fails after 60 s instead of blocking the run.
		client.setSoTimeout(60000);
		String r = send("CattSys", "", "login", "<l_user>admin</l_user><l_pwd>admin</l_pwd>");
		assertEquals("0", tag(r, "recode"));
		sid = tag(r, "sid");
		assertNotNull(sid);
	}

	@AfterClass
	public static void close() throws Exception {
		client.close();
		db.close();
	}

	@Test
	public void demoAdapterNeedsValidLogin() throws Exception {
		String r = send("DemoAdapter", sid, "query", "<a>1</a>");
		assertEquals("0", tag(r, "recode"));
		assertEquals("demo_user", tag(r, "outname"));
		assertFalse("SimpleTranslate drops the input", r.contains("<in>"));
		// a request without <sid>, right after the admin's, has no sid of its own
		client.getOutputStream().write("<c><aid>DemoAdapter</aid><cmd>query</cmd><in></in></c>".getBytes(StandardCharsets.UTF_8));
		// Written directly because send always adds a <sid> element.
		assertEquals("10", tag(read(client.getInputStream()), "recode"));
		// A wrong password and an unknown user both get 9.
		assertEquals("9", tag(send("CattSys", "", "login", "<l_user>admin</l_user><l_pwd>x</l_pwd>"), "recode"));
		assertEquals("9", tag(send("CattSys", "", "login", "<l_user>nobody</l_user><l_pwd>admin</l_pwd>"), "recode"));
	}

	@Test
	public void adminCommands() throws Exception {
		String r = send("CattSys", "", "login", "<l_user>guest</l_user><l_pwd>guest</l_pwd>");
		// The same command gives 5 to the non-admin guest session and 0 to admin.
		assertEquals("5", tag(send("CattSys", tag(r, "sid"), "systemInfo", ""), "recode"));
		assertEquals("0", tag(send("CattSys", sid, "systemInfo", ""), "recode"));
		assertTrue(tag(send("CattSys", sid, "adapterInfo", ""), "adapterInfo").contains("DemoAdapter，启动"));
		// the reply echoes the request's values as XML text
		r = send("CattSys", sid, "adapterInfo", "<aid>a&amp;b</aid>");
		// The request carries a&amp;b. Reading "a&b" back after parsing shows the reply escaped
		// the value again; a bare & would make parseText throw.
		assertEquals("a&b", DocumentHelper.parseText(r).getRootElement().element("in").elementText("aid"));

		assertEquals("0", tag(send("CattSys", sid, "stopAdapter", "<aid>DemoAdapter</aid>"), "recode"));
		// A second stop of an already stopped adapter gives 99.
		assertEquals("99", tag(send("CattSys", sid, "stopAdapter", "<aid>DemoAdapter</aid>"), "recode"));
		assertEquals("0", tag(send("CattSys", sid, "startAdapter", "<aid>DemoAdapter</aid>"), "recode"));
		assertEquals("0", tag(send("DemoAdapter", sid, "query", ""), "recode"));

		assertEquals("0", tag(send("CattSys", sid, "regiesterAdapter",
				"<aid>RegDemo</aid><name>reg</name><class>com.solretec.frame.isp.adapter.impl.RegAdapter</class>"), "recode"));
		assertEquals(1, enabled("RegDemo"));
		// RegDemo answers 0 to an empty sid; after cancelAdapter it answers 2 and its I_ENABLE
		// drops to 0.
		assertEquals("0", tag(send("RegDemo", "", "query", ""), "recode"));
		assertEquals("0", tag(send("CattSys", sid, "cancelAdapter", "<aid>RegDemo</aid>"), "recode"));
		assertEquals(0, enabled("RegDemo"));
		assertEquals("2", tag(send("RegDemo", "", "query", ""), "recode"));
		// registered again with other settings: the row takes them
		assertEquals("0", tag(send("CattSys", sid, "regiesterAdapter",
				"<aid>RegDemo</aid><name>reg2</name><class>com.solretec.frame.isp.adapter.impl.DemoAdapter</class>"), "recode"));
		// Re-registration keeps one row for RegDemo and overwrites its name and class.
		ResultSet rs = db.createStatement().executeQuery("SELECT S_CN_NAME, S_CLASS FROM T_ISP_ADAPTER WHERE S_EN_NAME = 'RegDemo'");
		assertTrue(rs.next());
		assertEquals("reg2 com.solretec.frame.isp.adapter.impl.DemoAdapter", rs.getString(1) + " " + rs.getString(2));
		rs.getStatement().close();
		// a failed start of a configured adapter keeps its row
		assertEquals("99", tag(send("CattSys", sid, "regiesterAdapter", "<aid>Off</aid><name>off</name><class>no.Such</class>"), "recode"));
		assertEquals(0, enabled("Off"));
	}

	@Test
	public void adapterRowWithEditTimeInserts() throws Exception {
		T_ISP_ADAPTER a = new T_ISP_ADAPTER();
		a.setS_EN_NAME("Dated");
		a.setS_CLASS("x");
		a.setD_EDIT_TIME(new Date());
		// A java.util.Date in D_EDIT_TIME must still insert; 1 is the row count.
		assertEquals(1, a.insert(db));
	}

	/** Replies written on several threads at once keep their own times. */
	@Test
	public void repliesOnManyThreadsKeepTheirTimes() throws Exception {
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final Command c = new Command();
			// Thread t uses t * 400 days after the epoch: 0, 400, 800 and 1200 days. Each thread
			// therefore expects a different date string.
			c.st = new Date(t * 400L * 86400000L);
			// Formatted in the default time zone and pattern; toXmlString must produce the same
			// text.
			final String want = "<st>" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(c.st) + "</st>";
			threads[t] = new Thread(() -> {
				// 10000 calls per thread make overlapping calls likely.
				for (int i = 0; i < 10000; i++) {
					try {
						if (!c.toXmlString().contains(want))
							wrong.incrementAndGet();
					} catch (RuntimeException e) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(0, wrong.get());
	}

	/** A start without its configuration or its monitor class fails instead of going on. */
	@Test
	public void startFailuresAreThrown() throws Exception {
		Statement st = db.createStatement();
		// Without T_ISP_SERVICES, readDBConf must throw IllegalStateException.
		st.execute("ALTER TABLE T_ISP_SERVICES RENAME TO T_ISP_SERVICES_X");
		try {
			InitConf.readDBConf();
			fail("read without T_ISP_SERVICES");
		} catch (IllegalStateException e) {
		} finally {
			// Renamed back in finally, so the running ISP and later tests see the table again.
			st.execute("ALTER TABLE T_ISP_SERVICES_X RENAME TO T_ISP_SERVICES");
			st.close();
		}
		// Re-registered under the same name, so this copy replaces the conf. The original is
		// restored in finally.
		InitConf.mConf.addXmlString("isp003-test", conf.replace("ISPControlImpl", "NoSuchControl"));
		try {
			new CattSys().beforeStart();
			fail("CattSys without its control class");
		} catch (IllegalStateException e) {
		} finally {
			InitConf.mConf.addXmlString("isp003-test", conf);
		}
	}

	/** executeCmd over SOAP (the T_ISP_SERVICES row): in and out are JSON object strings. */
	@Test
	public void webServiceExecutesCommands() throws Exception {
		String r = soap("CattSys", "", "login", "{\"l_user\":\"ws\",\"l_pwd\":\"ws\"}");
		assertEquals(r, "0", tag(r, "recode"));
		// out is a JSON object such as {"sid":"..."}; group 1 is the session id.
		Matcher m = Pattern.compile("\\{\"sid\":\"(.+)\"\\}").matcher(tag(r, "out"));
		assertTrue(r, m.find());
		r = soap("DemoAdapter", m.group(1), "query", "{\"a\":\"1\"}");
		assertEquals(r, "0", tag(r, "recode"));
		assertTrue(r, tag(r, "out").contains("\"outname\":\"demo_user\""));
	}

	private static String soap(String aid, String sid, String cmd, String in) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + wsPort + "/ISP-WEBSERVICE").openConnection();
		// setDoOutput makes HttpURLConnection send a POST. The SOAP envelope goes to the
		// /ISP-WEBSERVICE path, with the arguments inside arg0.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		String env = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns:executeCmd xmlns:ns=\"http://services.isp.frame.solretec.com/\"><arg0><aid>" + aid + "</aid><cmd>" + cmd
				+ "</cmd><sid>" + sid + "</sid><in>" + in + "</in></arg0></ns:executeCmd></S:Body></S:Envelope>";
		c.getOutputStream().write(env.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream is = c.getInputStream();
		byte[] buf = new byte[4096];
		// Reads to end of stream, so the whole HTTP response body is returned.
		for (int n; (n = is.read(buf)) >= 0;)
			bytes.write(buf, 0, n);
		is.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String send(String aid, String sid, String cmd, String in) throws Exception {
		// The sid element is always present, even when empty.
		String msg = "<c><aid>" + aid + "</aid><sid>" + sid + "</sid><cmd>" + cmd + "</cmd><in>" + in + "</in></c>";
		client.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
		return read(client.getInputStream());
	}

	/** One reply: up to its closing tag. */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		String s = "";
		int n;
		// Stops once the decoded text ends with "</c>", or at end of stream. The whole buffer is
		// decoded again each round, so a multibyte character split across reads is joined before
		// decoding.
		while (!s.endsWith("</c>") && (n = in.read(buf)) >= 0) {
			bytes.write(buf, 0, n);
			s = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
		return s;
	}

	private static String tag(String xml, String name) {
		// Non-greedy and DOTALL: the first element's text, even over several lines, trimmed; null
		// when the tag is missing.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}

	private static void update(String sql, Object value) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		ps.setObject(1, value);
		ps.executeUpdate();
		ps.close();
	}

	private static int enabled(String aid) throws Exception {
		PreparedStatement ps = db.prepareStatement("SELECT I_ENABLE FROM T_ISP_ADAPTER WHERE S_EN_NAME = ?");
		ps.setString(1, aid);
		ResultSet rs = ps.executeQuery();
		// Fails the test if no row has that name; otherwise returns its I_ENABLE.
		assertTrue(rs.next());
		int v = rs.getInt(1);
		ps.close();
		return v;
	}
}
