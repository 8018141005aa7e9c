/*
 * Runs the module's programs end to end from a temporary copy of the run folder. setUp gives the
 * copy free ports and a short timeout, then runs Version once; later tests use its output and the
 * H2 database it installs. Each process-based test starts a JVM on the test class path with that
 * folder as working directory and reads what it printed from out.txt. The socket and web-service
 * tests talk to a live Main and then end it, while the remaining tests exercise single classes
 * in-process.
 */
package com.solretec.frame.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solretec.frame.isp.adapter.TestBefore;
import com.solretec.frame.isp.adapter.impl.CattSys;
import com.solretec.frame.isp.adapter.impl.DemoAdapter;
import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.convert.ConvertUtils;
import com.solretec.frame.isp.dao.ConfDao;
import com.solretec.frame.isp.services.translate.impl.SimpleTranslate;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the programs as a user does, each in its own process, from a copy of the run folder (conf/
 * and script/) in a temp folder: Version installs the script, Main serves the socket and stops on
 * SIGTERM, TestBefore.test runs one command in-process.
 */
public class IspRunFolderTest {

	private static File dir;
	private static int port;
	private static int wsPort;
	private static String versionOut;

	@BeforeClass
	public static void setUp() throws Exception {
		// The temp folder becomes the working directory of every child process, so conf/ and
		// script/ are copied from the module directory the tests run in.
		dir = Files.createTempDirectory("isp004").toFile();
		for (String sub : new String[] { "conf", "script" }) {
			new File(dir, sub).mkdirs();
			for (File f : new File(sub).listFiles())
				Files.copy(f.toPath(), new File(dir, sub + "/" + f.getName()).toPath());
		}
		// Binding port 0 lets the OS pick a free port. The socket is closed at once and only the
		// number is kept for the config.
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		try (ServerSocket ss = new ServerSocket(0)) {
			wsPort = ss.getLocalPort();
		}
		// own port; a short adapter timeout so a command that is never served fails fast (recode 6)
		Path app = new File(dir, "conf/ISPFrame_app_cfg.xml").toPath();
		String xml = new String(Files.readAllBytes(app), StandardCharsets.UTF_8);
		// Each replace rewrites only the exact shipped text. If the config's wording differs, the
		// value stays as shipped and the tests below cannot reach Main on their ports.
		xml = xml.replace("<base name=\"port\">7998</base>", "<base name=\"port\">" + port + "</base>")
				.replace("<base name=\"port\">7888</base>", "<base name=\"port\">" + wsPort + "</base>")
				.replace("<timeOut>90</timeOut>", "<timeOut>3</timeOut>");
		Files.write(app, xml.getBytes(StandardCharsets.UTF_8));
		// Version runs once here for the whole class. Its printout is kept because the next start
		// overwrites out.txt, and the JDBC tests rely on the database it installs.
		Process p = start(Version.class.getName());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		versionOut = read();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Reverse path order puts every file before its parent folder, so each folder is empty
		// when it is deleted.
		Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
	}

	private static Process start(String... args) throws Exception {
		// Under Maven Surefire the test class path is in its own property; otherwise the current
		// JVM's class path is used. Either way the child sees the same classes.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		String java = System.getProperty("java.home") + "/bin/java";
		String[] cmd = new String[args.length + 3];
		cmd[0] = java;
		cmd[1] = "-cp";
		cmd[2] = cp;
		System.arraycopy(args, 0, cmd, 3, args.length);
		// Output and errors both go to out.txt, which each start truncates, so read returns only
		// the latest process's text.
		return new ProcessBuilder(Arrays.asList(cmd)).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
	}

	/** what the last started process printed */
	private static String read() throws Exception {
		return new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), StandardCharsets.UTF_8);
	}

	private static String send(Socket s, String xml) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
		StringBuilder sb = new StringBuilder();
		InputStream in = s.getInputStream();
		byte[] b = new byte[4096];
		// Reads until the text ends with the closing c tag the server splits messages on, or until
		// the stream ends. One call therefore returns one reply even when it arrives in pieces.
		while (!sb.toString().endsWith("</c>")) {
			int n = in.read(b);
			if (n < 0)
				break;
			sb.append(new String(b, 0, n, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static String tag(String xml, String tag) {
		// The match is non-greedy and DOTALL, so it returns the content of the first element of
		// that name, across lines, or null. For example, a reply holding recode 0 gives the string
		// 0 for recode.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Builds a CattSys command; in is inserted verbatim, so callers pass inner XML such as an aid
	 * element.
	 */
	private static String admin(String cmd, String sid, String in) {
		return "<c><aid>CattSys</aid><cmd>" + cmd + "</cmd><sid>" + sid + "</sid><in>" + in + "</in></c>";
	}

	@Test
	public void versionInstallsTheScript() {
		// The output must name the shipped create script and report no failed statements.
		assertTrue(versionOut, versionOut.contains("script/isp_create_2013-03-07_liming.sql"));
		assertTrue(versionOut, versionOut.contains("失败0条"));
	}

	/** Login, the demo command, the error codes and the admin commands over the socket, then SIGTERM. */
	@Test
	public void mainServesTheSocketAndStopsOnSigterm() throws Exception {
		Process p = start(Main.class.getName());
		try {
			converseAndStop(p);
		} finally {
			p.destroyForcibly();
		}
	}

	private void converseAndStop(Process p) throws Exception {
		Socket s = null;
		// Main needs time to open its port: up to 100 tries 200 ms apart, about 20 seconds.
		for (int i = 0; i < 100 && s == null; i++) {
			try {
				s = new Socket("127.0.0.1", port);
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		String demo = "<c><aid>DemoAdapter</aid><cmd>demo</cmd><sid>%s</sid><in><name>x</name></in></c>";
		String r = send(s, "<c><aid>CattSys</aid><cmd>login</cmd><in><l_user>admin</l_user><l_pwd>admin123</l_pwd></in></c>");
		assertEquals(r, "0", tag(r, "recode"));
		// The first sid element in the login reply carries the new session id used for the rest of
		// the conversation.
		String sid = tag(r, "sid");
		r = send(s, String.format(demo, sid));
		assertEquals(r, "0", tag(r, "recode"));
		assertEquals("sample_name", tag(r, "outname"));
		// Without sid, LoginFilter finds no session and the reply has recode 10.
		assertEquals("10", tag(send(s, "<c><aid>DemoAdapter</aid><cmd>demo</cmd><in><name>x</name></in></c>"), "recode"));
		// A wrong password gives recode 9.
		assertEquals("9", tag(send(s, "<c><aid>CattSys</aid><cmd>login</cmd><in><l_user>admin</l_user><l_pwd>bad</l_pwd></in></c>"), "recode"));
		// A valid session sent to an unknown adapter gives recode 2.
		assertEquals("2", tag(send(s, "<c><aid>NoSuch</aid><cmd>demo</cmd><sid>" + sid + "</sid><in></in></c>"), "recode"));
		r = send(s, "<c><aid>CattSys</aid><cmd>login</cmd><in><l_user>guest</l_user><l_pwd>guest123</l_pwd></in></c>");
		// A guest session can log in but is refused the admin command with recode 5; the admin
		// session succeeds on the next line.
		assertEquals("5", tag(send(s, admin("systemInfo", tag(r, "sid"), "")), "recode"));
		assertEquals("0", tag(send(s, admin("systemInfo", sid, "")), "recode"));
		assertTrue(tag(send(s, admin("adapterInfo", sid, "")), "adapterInfo").contains("DemoAdapter"));
		// stopped, then started again: the adapter serves again
		assertEquals("0", tag(send(s, admin("stopAdapter", sid, "<aid>DemoAdapter</aid>")), "recode"));
		// An unknown CattSys command also gives recode 2.
		assertEquals("2", tag(send(s, admin("foo", sid, "")), "recode"));
		assertEquals("0", tag(send(s, admin("startAdapter", sid, "<aid>DemoAdapter</aid>")), "recode"));
		assertEquals("0", tag(send(s, String.format(demo, sid)), "recode"));
		// registered: a T_ISP_ADAPTER row and a running adapter; cancelled: the row is disabled
		String reg = "<aid>RegAdapter</aid><name>reg</name><class>com.solretec.frame.isp.adapter.impl.RegAdapter</class>";
		// Registering writes an enabled T_ISP_ADAPTER row and starts the adapter, which then
		// answers its own commands.
		r = send(s, admin("regiesterAdapter", sid, reg));
		assertEquals(r, "0", tag(r, "recode"));
		assertEquals("0", tag(send(s, "<c><aid>RegAdapter</aid><cmd>x</cmd><sid>" + sid + "</sid><in></in></c>"), "recode"));
		assertEquals(1, enabled("RegAdapter"));
		assertEquals("0", tag(send(s, admin("cancelAdapter", sid, "<aid>RegAdapter</aid>")), "recode"));
		assertEquals(0, enabled("RegAdapter"));
		// After cancelling, the row is disabled and commands to the adapter give recode 2, as for
		// an unknown adapter.
		assertEquals("2", tag(send(s, "<c><aid>RegAdapter</aid><cmd>x</cmd><sid>" + sid + "</sid><in></in></c>"), "recode"));
		// a stopped adapter is cancelled as a running one
		assertEquals("0", tag(send(s, admin("regiesterAdapter", sid, reg.replace(">RegAdapter<", ">RegTwo<"))), "recode"));
		assertEquals("0", tag(send(s, admin("stopAdapter", sid, "<aid>RegTwo</aid>")), "recode"));
		assertEquals("0", tag(send(s, admin("cancelAdapter", sid, "<aid>RegTwo</aid>")), "recode"));
		assertEquals(0, enabled("RegTwo"));
		// registered again with a class that does not start: the cancelled row stays, disabled
		assertEquals("99", tag(send(s, admin("regiesterAdapter", sid, "<aid>RegTwo</aid><name>two</name><class>x.NoSuch</class>")), "recode"));
		assertEquals(0, enabled("RegTwo"));
		// an adapter left stopped must not keep the hook from stopping the rest
		assertEquals("0", tag(send(s, admin("stopAdapter", sid, "<aid>DemoAdapter</aid>")), "recode"));
		s.close();

		// On Unix-like systems destroy sends SIGTERM, so Main's shutdown path runs and its
		// messages land in out.txt.
		p.destroy();// SIGTERM
		assertTrue("process did not end", p.waitFor(30, TimeUnit.SECONDS));
		String out = read();
		assertTrue(out, out.contains("CattSys适配器退出成功"));
		assertTrue(out, out.contains("Scoket服务 已停止"));
		assertTrue(out, out.contains("程序退出完毕！"));
		// No session id may appear anywhere in the process output.
		assertFalse("an admin command prints the session ids", out.contains(sid));
	}

	/** executeCmd over SOAP (ISP-WEBSERVICE): in and out are JSON object strings; each call goes to the isp_cmds log. */
	@Test
	public void mainServesTheWebService() throws Exception {
		Process p = start(Main.class.getName());
		try {
			String r = null;
			// Retries the login until the endpoint is published, up to 100 tries 200 ms apart; a
			// refused connection throws and is retried.
			for (int i = 0; i < 100 && r == null; i++) {
				try {
					r = soap("CattSys", "", "login", "{\"l_user\":\"admin\",\"l_pwd\":\"admin123\"}");
				} catch (Exception e) {
					Thread.sleep(200);
				}
			}
			assertEquals(r, "0", tag(r, "recode"));
			// The out element holds a JSON object with the new sid, and the id is taken from it.
			Matcher m = Pattern.compile("\\{\"sid\":\"(.+)\"\\}").matcher(tag(r, "out"));
			assertTrue(r, m.find());
			r = soap("DemoAdapter", m.group(1), "demo", "{\"name\":\"x\"}");
			assertEquals(r, "0", tag(r, "recode"));
			assertTrue(r, tag(r, "out").contains("\"outname\":\"sample_name\""));
			assertEquals("2", tag(soap("NoSuch", m.group(1), "demo", "{}"), "recode"));
			// The process is ended before the log is read, so everything it logged is on disk.
			p.destroy();
			assertTrue("process did not end", p.waitFor(30, TimeUnit.SECONDS));
			String log = new String(Files.readAllBytes(new File(dir, "logs/isp_cmds.log").toPath()), StandardCharsets.UTF_8);
			// Even a call to an unknown adapter is logged at info level under its command code.
			assertTrue(log, log.contains("[demo] INFO  - aid=NoSuch"));
		} finally {
			p.destroyForcibly();
		}
	}

	private static String soap(String aid, String sid, String cmd, String in) throws Exception {
		// Posts a hand-built SOAP 1.1 envelope. The namespace is the package name reversed and the
		// argument is named arg0, which are the JAX-WS defaults for this service.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + wsPort + "/ISP-WEBSERVICE").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		String env = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns:executeCmd xmlns:ns=\"http://server.isp.frame.solretec.com/\"><arg0><aid>" + aid + "</aid><cmd>" + cmd
				+ "</cmd><sid>" + sid + "</sid><in>" + in + "</in></arg0></ns:executeCmd></S:Body></S:Envelope>";
		c.getOutputStream().write(env.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream is = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) >= 0;)
				bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int enabled(String aid) throws Exception {
		// AUTO_SERVER lets this test open the database file while Main's process still has it
		// open.
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir + "/data/isp;MODE=Oracle;AUTO_SERVER=TRUE", "sa", "");
				PreparedStatement ps = c.prepareStatement("SELECT I_ENABLE FROM T_ISP_ADAPTER WHERE S_EN_NAME = ?")) {
			ps.setString(1, aid);
			ResultSet rs = ps.executeQuery();
			// Exactly one row per name is expected, so registering a name again must not add a
			// second row.
			assertTrue(rs.next());
			int i = rs.getInt(1);
			assertFalse(rs.next());
			return i;
		}
	}

	/** A user row of the script maps every column onto the bean, remark too. */
	@Test
	public void usersAreReadWithTheirRemark() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir + "/data/isp;MODE=Oracle;AUTO_SERVER=TRUE", "sa", "")) {
			// Only name and remark are given; the test checks that the remark survives
			// ConfDao.getUsers.
			c.createStatement().executeUpdate("INSERT INTO T_ISP_USER(S_NAME, S_REMARK) VALUES('remarked', 'note')");
			assertEquals("note", ConfDao.getUsers(c).stream().filter(u -> "remarked".equals(u.getName())).findFirst().get().getRemark());
		}
	}

	/** DemoAdapter's translator gives jdoe the mailbox; another name ending in jdoe stays as it is. */
	@Test
	public void translateKeepsAnotherNameEndingInJdoe() {
		// Only the exact name is rewritten; a name that merely ends in it must stay unchanged.
		Command c = new Command();
		c.getOutMap().put("outname", "xjdoe");
		new SimpleTranslate().translate(c);
		assertEquals("xjdoe", c.getOutMap().get("outname"));
		c.getOutMap().put("outname", "jdoe");
		new SimpleTranslate().translate(c);
		assertEquals("jdoe@corp.example", c.getOutMap().get("outname"));
	}

	/** A waiting caller passes over another returned command that has an end but no start time. */
	@Test
	public void waitCmdPassesAReturnedCommandWithoutStart() {
		AdapterBean b = new AdapterBean();
		b.setEnName("T");
		b.setEnable(1);
		b.setMaxConnection(1);
		b.setTimeOut(3);
		DemoAdapter a = new DemoAdapter();
		// The bean is enabled, with one connection and a three-second timeout; the other init
		// arguments are null.
		a.init(b, null, null);
		Command other = new Command(), mine = new Command();
		other.setEt(new Date());
		a.getCmdReturnList().add(other);
		a.getCmdReturnList().add(mine);
		// other is ahead of mine in the return list and has an end time but no start time. waitCmd
		// must still return true for mine.
		assertTrue(a.waitCmd(mine));
	}

	/** CattSys does not start without its control class. */
	@Test
	public void cattSysWithoutItsControlClassDoesNotStart() {
		// Overrides controClass in the shared config, so beforeStart must throw
		// IllegalStateException. The finally block restores the real class for later tests in this
		// JVM.
		Config.muc.addXmlString("isp004-test", "<config><base name=\"controClass\">NoSuchControl</base></config>");
		try {
			new CattSys().beforeStart();
			fail("CattSys without its control class");
		} catch (IllegalStateException e) {
		} finally {
			Config.muc.addXmlString("isp004-test", "<config><base name=\"controClass\">com.solretec.frame.isp.services.manager.ISPControlImpl</base></config>");
		}
	}

	/** Replies converted on several threads at once each carry their own time. */
	@Test
	public void commandToXmlStringOnManyThreads() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> fs = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 4; t++) {
			// Each thread covers its own range: base is t times 400 days in milliseconds, e.g.
			// 34,560,000,000 for t=1, and steps are i times 1001 ms, so no two threads format the
			// same time.
			long base = t * 400 * 86400000L;
			fs.add(pool.submit(() -> {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				for (int i = 0; i < 2000; i++) {
					Command c = new Command();
					c.setSt(new Date(base + i * 1001L));
					// Each thread formats with its own SimpleDateFormat and checks the reply's st
					// element against it; any reply carrying another thread's time makes the task
					// return false.
					if (!ConvertUtils.commandToXmlString(c).contains("<st>" + f.format(c.getSt()) + "</st>"))
						return false;
				}
				return true;
			}));
		}
		pool.shutdown();
		for (Future<Boolean> f : fs)
			assertTrue(f.get());
	}

	@Test
	public void testBeforeReturnsTheExecutedCommand() throws Exception {
		// Runs this class's main in its own process in the run folder, with the configured super
		// session id so the demo command needs no login.
		Process p = start(IspRunFolderTest.class.getName(),
				"<c><aid>DemoAdapter</aid><cmd>demo</cmd><sid>ISP-SUPER-SESSION-CHANGE-ME</sid><in><a>1</a></in></c>");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = read();
		assertTrue(out, out.contains("RESULT 0 sample_name"));
	}

	/** Runs TestBefore.test in the run folder (started by the test above). */
	public static void main(String[] args) throws Exception {
		Command cmd = TestBefore.test(args[0]);
		System.out.println("RESULT " + cmd.getRecode() + " " + cmd.getOutMap().get("outname"));
		// Exits explicitly so that threads left running by TestBefore.test cannot keep the process
		// alive past the test's wait.
		System.exit(0);
	}
}
