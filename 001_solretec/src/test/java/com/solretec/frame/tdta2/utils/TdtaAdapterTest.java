/*
 * Runs TdtaAdapter and TdtaAdapted against one in-memory H2 database in Oracle mode. That database
 * holds both the configuration tables and the report tables, so the rows an adapter writes are
 * read back through the test's own connection. install resets the data before each test and points
 * every datasource and adapter relation at that database. close clears ConfDao's connection before
 * closing the test's own.
 */
package com.solretec.frame.tdta2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.exception.TdtaInitRuleExecption;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * In-process adaptation: the rules and the enum and SqlQuery look-ups come through the caller's
 * connection, which stays open; the rows go to the report's datasource.
 */
public class TdtaAdapterTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive when connections close, so the
	 * report datasource, opened by this URL, reaches the same data as conn.
	 */
	private static final String URL = "jdbc:h2:mem:tdta2api;MODE=Oracle;DB_CLOSE_DELAY=-1";
	private static final String ALARM = "SELECT I_ALARM_ID, S_LEVEL, S_DEVICE, S_DEVICE_IP, D_ALARM_TIME, S_SOURCE FROM T_ALARM";
	private static final String HIS = "SELECT I_ALARM_ID, S_LEVEL, D_ALARM_TIME, S_SOURCE FROM T_ALARM_HIS";
	private Connection conn;

	@Before
	public void install() throws Exception {
		conn = DriverManager.getConnection(URL, "sa", "");
		Statement st = conn.createStatement();
		// The database outlives each test, so every test first drops whatever the previous one
		// left.
		st.execute("DROP ALL OBJECTS");
		st.execute("RUNSCRIPT FROM 'tdta2/script/PUB_TDTA_create_2014-07-01_zhangming.sql' CHARSET 'UTF-8'");
		// a driver class instead of a db_drivers key: no configuration file is loaded here
		st.executeUpdate("UPDATE T_PUB_DATASOURCE SET S_ID = 'API_DB', S_DRIVER = 'org.h2.Driver', S_URL = '" + URL + "'");
		// No WHERE clause: every adapter relation now reports to API_DB.
		st.executeUpdate("UPDATE T_TDTA_REL_ADAPTER SET S_DATASOURCE_ID = 'API_DB'");
		st.close();
	}

	@After
	public void close() throws Exception {
		// Clears the connection ConfDao holds through a static setter, so it does not keep this
		// test's connection once it is closed.
		ConfDao.setConn(null);
		conn.close();
	}

	@Test
	public void tdtaAdapterDealWritesTheRowsAndLeavesTheConnectionOpen() throws Exception {
		TdtaAdapter adapter = new TdtaAdapter();
		adapter.init(new String[] { "alarm_task" }, conn);
		adapter.deal("alarm_task", msg(11, 1, "RTR-01"));
		assertFalse(conn.isClosed());
		assertEquals("11 严重 RTR-01 10.0.0.1 2014-07-01 10:00:00 TDTA2;", rows(ALARM));
		assertEquals("11 严重 2014-07-01 10:00:00 TDTA2;", rows(HIS));
	}

	@Test
	public void tdtaAdaptedDealWritesTheRowsAndLeavesTheConnectionOpen() throws Exception {
		TdtaAdapted adapted = new TdtaAdapted();
		adapted.init(new String[] { "alarm_task" }, conn);
		adapted.deal("alarm_task", msg(12, 9, "FW-09"));
		assertFalse(conn.isClosed());
		// Level 9 and an unlisted device are expected to fall back to 未知级别 and 0.0.0.0.
		assertEquals("12 未知级别 FW-09 0.0.0.0 2014-07-01 10:00:00 TDTA2;", rows(ALARM));
		assertEquals("12 未知级别 2014-07-01 10:00:00 TDTA2;", rows(HIS));
	}

	@Test
	public void sqlQueryFindsADeviceWhoseNameHasAQuote() throws Exception {
		// The doubled quote is SQL escaping, so the stored name is O'HARE-01, and the lookup must
		// match it with the quote intact.
		conn.createStatement().executeUpdate("INSERT INTO T_DEVICE (S_DEVICE_NAME, S_IP) VALUES ('O''HARE-01', '10.0.0.9')");
		TdtaAdapter adapter = new TdtaAdapter();
		adapter.init(new String[] { "alarm_task" }, conn);
		adapter.deal("alarm_task", msg(13, 1, "O'HARE-01"));
		assertEquals("13 严重 O'HARE-01 10.0.0.9 2014-07-01 10:00:00 TDTA2;", rows(ALARM));
	}

	@Test
	public void anUnknownReportDatasourceIsAnInitError() throws Exception {
		conn.createStatement().executeUpdate("UPDATE T_TDTA_REL_ADAPTER SET S_DATASOURCE_ID = 'NO_DB'");
		try {
			new TdtaAdapter().init(new String[] { "alarm_task" }, conn);
			fail();
		} catch (Exception e) {
			// The assertion message prints the cause, so a failure shows which exception init
			// wrapped instead.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof TdtaInitRuleExecption);
		}
	}

	@Test(timeout = 10000)
	public void aPatternThatCanMatchNothingEnds() throws Exception {
		List<String> list = new ArrayList<String>();
		// x* also matches the empty string; a search that never moved past an empty match would
		// not end, and the ten-second timeout turns that into a failure.
		RegularUtils.dealDataRtList("axb", "x*", list);
		assertTrue(list.toString(), list.contains("x"));
	}

	/**
	 * Flattens a query into one string: columns are joined by single spaces, each row ends with
	 * ";", and a SQL NULL shows as "null".
	 */
	private String rows(String sql) throws Exception {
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

	/**
	 * One ALARM block, each line ended by \n: ID, LEVEL and DEVICE from the arguments, a fixed
	 * TIME, and a TEXT of 告警 followed by the id.
	 */
	private static String msg(int id, int level, String device) {
		return "<ALARM>\nID: " + id + "\nLEVEL: " + level + "\nDEVICE: " + device
				+ "\nTIME: 2014/07/01 10:00:00\nTEXT: 告警" + id + "\n</ALARM>\n";
	}
}
