/*
 * Runs the console's web.xml in an embedded Jetty on a free port with an empty temporary web root,
 * and drives it over HTTP with one session cookie per test. The tests cover the required order of
 * saving credentials first and logging in second, and the redirects for unconfigured,
 * unauthenticated and unknown requests. They also cover sorting and paging of the process list,
 * and starting a text adapter through /hello that writes into H2.
 */
package com.solretec.zhwg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solretec.frame.tdta.Conf;
import com.solretec.frame.tdta.Main;

import ch.qos.logback.classic.Level;

/**
 * 在嵌入式 Jetty 中运行 src/main/webapp/WEB-INF/web.xml（上下文 /zhwg），用 HTTP 走一遍控制台。
 * monitor/list.act 运行 PATH 上的 tasklist（stubs/tasklist，见 pom 的 surefire 配置）。
 */
public class WebConsoleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private String base;
	private File webRoot;
	private String cookie;

	@Before
	public void start() throws Exception {
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("org.eclipse.jetty")).setLevel(Level.INFO);
		// The web root is empty apart from WEB-INF, where saveConfig writes config.properties.
		webRoot = tmp.newFolder("webapp");
		new File(webRoot, "WEB-INF").mkdir();
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/zhwg");
		ctx.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
		ctx.setResourceBase(webRoot.getAbsolutePath());
		// Classes come from the test class path first, since the web root holds none of its own.
		ctx.setParentLoaderPriority(true);
		// Port 0 lets the system pick a free port, which is read back from the connector below.
		server = new Server(0);
		server.setHandler(ctx);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/zhwg";
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** 返回 "状态码 Location" 或 "状态码 正文"；会话 cookie 跟随 */
	private String call(String path, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a 302 can be reported with its target.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (post != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(post.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		int code = c.getResponseCode();
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			// Keeps only name=value and drops attributes such as Path; it is sent on every later
			// call so the test stays in one session.
			cookie = set.split(";")[0];
		}
		if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
			// Only the path of Location is kept, so the expected strings do not depend on the
			// random port.
			return code + " " + new URL(c.getHeaderField("Location")).getPath();
		}
		// Statuses of 400 and above carry their body on the error stream; getInputStream would
		// throw for them.
		InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// in can be null when an error has no body, and then nothing is read.
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return code + " " + new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private void configureAndLogin() throws Exception {
		// Saves the console credentials, then logs in with the same ones so the cookie holds an
		// authenticated session.
		call("/config/saveConfig.act", "username=admin&userpwd=pw1");
		call("/login/log.act", "username=admin&userpwd=pw1");
	}

	@Test
	public void configIsAskedFirstThenLogin() throws Exception {
		// Before any configuration, both a protected action and the login itself are sent to the
		// config page.
		assertEquals("302 /zhwg/admin/app/config.jsp", call("/monitor/list.act", null));
		assertEquals("302 /zhwg/admin/app/config.jsp", call("/login/log.act", "username=&userpwd="));
		assertEquals("200 {\"success\":true}", call("/config/saveConfig.act", "username=admin&userpwd=pw1"));
		String props = new String(Files.readAllBytes(new File(webRoot, "WEB-INF/config.properties").toPath()), "UTF-8");
		assertTrue(props, props.contains("username=admin") && props.contains("userpwd=pw1"));
		// Once configured, a protected action goes to the login page instead, and so does the
		// config page.
		assertEquals("302 /zhwg/admin/app/login.jsp", call("/monitor/list.act", null));
		assertEquals("302 /zhwg/admin/app/login.jsp", call("/admin/app/config.jsp", null));
	}

	@Test
	public void loginChecksNameAndPassword() throws Exception {
		call("/config/saveConfig.act", "username=admin&userpwd=pw1");
		assertTrue(call("/login/log.act", "username=admin&userpwd=bad").startsWith("200 {\"success\":false"));
		assertTrue(call("/login/log.act", "username=other&userpwd=pw1").startsWith("200 {\"success\":false"));
		// The failed logins left the session unauthenticated.
		assertEquals("302 /zhwg/admin/app/login.jsp", call("/monitor/list.act", null));
		assertTrue(call("/login/log.act", "username=admin&userpwd=pw1").startsWith("200 {\"success\":true"));
	}

	@Test
	public void unknownActionGoesTo404() throws Exception {
		configureAndLogin();
		// Even when logged in, an action with no handler redirects to 404.jsp.
		assertEquals("302 /zhwg/404.jsp", call("/nothing/here.act", null));
	}

	@Test
	public void monitorListIsSortedAndPaged() throws Exception {
		configureAndLogin();
		for (String order : new String[] { "asc", "desc" }) {
			String body = call("/monitor/list.act?pageNo=2&limit=3&sort=PID&order=" + order, null);
			assertTrue(body, body.startsWith("200 {'total':"));
			// "200 " and "{'total':" take 13 characters together, so the total runs from there to
			// the first comma.
			int total = Integer.parseInt(body.substring(13, body.indexOf(',')));
			// "'rows':" is 7 characters long. The body's last character, the closing brace, is
			// left out so that the array parses as JSON on its own.
			List<Map<String, String>> rows = new ObjectMapper().readValue(
					body.substring(body.indexOf("'rows':") + 7, body.length() - 1),
					new TypeReference<List<Map<String, String>>>() {
					});
			// More than 6 rows in total means page 2 is a full page of 3.
			assertTrue("total " + total, total > 6);
			assertEquals(3, rows.size());
			for (int i = 1; i < rows.size(); i++) {
				// PIDs are compared as strings, so the order is checked on their text.
				int cmp = rows.get(i - 1).get("PID").compareTo(rows.get(i).get("PID"));
				assertTrue(order + " " + rows, "asc".equals(order) ? cmp < 0 : cmp > 0);
			}
			// 第一列的列名不带引号
			assertTrue(rows.get(0).keySet().toString(), rows.get(0).containsKey("Image Name"));
		}
	}

	@Test
	public void monitorListWithoutSortOrPastTheLastPage() throws Exception {
		configureAndLogin();
		assertTrue(call("/monitor/list.act?pageNo=1&limit=3", null).startsWith("200 {'total':"));
		// A page far past the end still reports the total, with an empty row array.
		String body = call("/monitor/list.act?pageNo=9999&limit=3&sort=PID&order=asc", null);
		assertTrue(body, body.startsWith("200 {'total':") && body.endsWith("'rows':[]}"));
	}

	@Test
	public void helloStartsTextAdapterV1() throws Exception {
		File dir = tmp.newFolder("tdta");
		File in = tmp.newFolder("in");
		Files.write(new File(in, "a.txt").toPath(), "--start--\nuser=web\n--end--\n".getBytes(StandardCharsets.UTF_8));
		// A file database in the temporary folder; backslashes become slashes so a Windows path
		// also works in the JDBC URL.
		String url = "jdbc:h2:" + dir.getAbsolutePath().replace('\\', '/') + "/tdta;MODE=Oracle";
		// 上报数据源 驱动##URL##用户##密码 的密码不能为空
		try (Connection conn = DriverManager.getConnection(url, "sa", "pw")) {
			// v1 的建表脚本（Version2 所列），在运行目录 tdta/script/ 下
			conn.createStatement().execute("RUNSCRIPT FROM 'tdta/script/PUB_TDTA_create_2014-02-10_zhangsan.sql' CHARSET 'UTF-8'");
			conn.createStatement().execute("CREATE TABLE T_USER (S_USER VARCHAR2(100))");
			// The adapter row names template tpl, the in folder and a pattern for .txt files.
			conn.createStatement().execute("INSERT INTO T_TDTA_ADAPTER VALUES (1, 'webad', 'tpl', null, 1, 10, '"
					+ in.getAbsolutePath() + "', '.*\\.txt', 'UTF-8')");
			conn.createStatement().execute("INSERT INTO T_TDTA_TEMPLATE VALUES (1, 'tpl', '--start--', '--end--', null)");
			// Group 1 of user=(\w+) fills field user, which variable USER carries into the report
			// insert's placeholder.
			conn.createStatement().execute("INSERT INTO T_TDTA_RULE_FIELD VALUES (1, 'tpl', 'user=(\\w+)', 1, 'user')");
			conn.createStatement().execute("INSERT INTO T_TDTA_RULE_VARIABLE(I_ID, S_TEMPLATE_NAME, S_VARIABLE_NAME, S_FIELD_NAME)"
					+ " VALUES (1, 'tpl', 'USER', 'user')");
			conn.createStatement().execute("INSERT INTO T_TDTA_REPORT(I_ID, S_TEMPLATE_NAME, S_INSERT, S_INSERT_VARIABLE, S_DATASOURCE)"
					+ " VALUES (1, 'tpl', 'INSERT INTO T_USER(S_USER) VALUES(?)', 'USER', 'org.h2.Driver##" + url + "##sa##pw')");
		}
		// Names webad as the adapter to run and declares the TDTA datasource on the same file
		// database.
		File conf = new File(dir, "DynamicTextAdapter_conf.xml");
		PrintWriter w = new PrintWriter(conf, "UTF-8");
		w.println("<config><base name=\"adapterNames\">webad</base><datasources><datasource id=\"TDTA\">"
				+ "<driver>org.h2.Driver</driver><url>" + url + "</url><username>sa</username><password>pw</password>"
				+ "<pool></pool><charset>UTF-8</charset></datasource></datasources></config>");
		w.close();
		// HelloServlet 不带参数启动 v1，读 Conf.default_conf（运行时为工作目录下的 conf/）
		String defaultConf = Conf.default_conf;
		// Restored in the finally block, so later tests see the original path.
		Conf.default_conf = conf.getAbsolutePath();
		try (Connection conn = DriverManager.getConnection(url, "sa", "pw")) {
			configureAndLogin();
			String page = call("/hello", null);
			assertTrue(page, page.startsWith("200 ") && page.contains("启动动态文本适配器"));
			// v1 读 in/ 下的文件，把其中一条报文写入 T_USER
			ResultSet rs;
			// The row appears some time after /hello answers, so the test polls every 300 ms for
			// up to 40 seconds.
			long end = System.currentTimeMillis() + 40000;
			while (!(rs = conn.createStatement().executeQuery("SELECT S_USER FROM T_USER")).next() && System.currentTimeMillis() < end) {
				Thread.sleep(300);
			}
			assertEquals("web", rs.getString(1));
			assertFalse(rs.next());
		} finally {
			// Stops the adapter started by /hello even when an assertion failed.
			Main.stopAdapter("webad");
			Conf.default_conf = defaultConf;
		}
	}
}
