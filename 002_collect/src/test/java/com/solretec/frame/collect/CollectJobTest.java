/*
 * Feeds six socket lines through a collector started by CollectRun.start with batchNum 1. It waits
 * for the alarm rows, the perf rows and the failSql file. It then checks the mapped column values,
 * the id counters, the single failed insert, the procedure log, the heartbeats and the monitor's
 * counts.
 */
package com.solretec.frame.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.collect.monitor.Statistic;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.socket.LineServer;

/**
 * The collector from Main, one message at a time: the socket task reads the stand-in's lines and
 * writes the rows of the shipped rules.
 */
public class CollectJobTest {

	@Test
	public void socketMessagesBecomeRows() throws Exception {
		// the alarm ids go on from the file, the perf ids from the table (empty)
		CollectRun.AUTO_INCREASE.getParentFile().mkdirs();
		// The alarm counter starts at 41, so A1 gets 42 and A2 gets 43. T_CF_PERF has no entry, so
		// perf ids start at 1.
		Files.write(CollectRun.AUTO_INCREASE.toPath(), "T_CF_ALARM.I_ID = 41\n".getBytes(StandardCharsets.UTF_8));
		LineServer server = CollectRun.start(1,
				"ALARM|id=A1|level=3|ne=NE-01|text=it's $5|tag=core|tag=east",
				"PERF|ne=NE-01|cpu=45|mem=512|in=1200|out=350",
				"ALARM|id=A2|level=1|ne=NE-02|code=E42",
				"HELLO matches no eventMsg",
				"PERF|ne=NE-02|mem=2|in=10|out=4",
				"ALARM|id=A3|level=high|ne=NE-03");
		// Taken after start, so the check fails only if the run spans midnight.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		List<Map<String, Object>> alarms = CollectRun.await("SELECT * FROM T_CF_ALARM ORDER BY I_ID", 2);
		List<Map<String, Object>> perfs = CollectRun.await("SELECT * FROM T_CF_PERF ORDER BY I_ID", 2);
		// Waits up to 5 s more, since the A3 insert may fail after both awaited alarm rows are
		// visible.
		for (int i = 0; i < 50 && !CollectRun.FAIL_SQL.exists(); i++) {
			Thread.sleep(100);
		}

		assertEquals(2, alarms.size());
		Map<String, Object> a1 = alarms.get(0);
		assertEquals(42, a1.get("I_ID"));
		assertEquals("A1", a1.get("S_ALARM_ID"));
		assertEquals(3, a1.get("I_LEVEL"));
		assertEquals("it's $5", a1.get("S_TEXT"));
		// Each repeated tag= value is followed by ';'. A2 has no tag, so it gets the empty string.
		assertEquals("core;east;", a1.get("S_TAGS"));
		assertEquals("alarm", a1.get("S_TYPE"));
		assertEquals(today, a1.get("D_DATE").toString());
		assertTrue(a1.get("D_RECV_TIME").toString().startsWith(today));
		Map<String, Object> a2 = alarms.get(1);
		assertEquals(43, a2.get("I_ID"));
		assertEquals("code E42", a2.get("S_TEXT"));
		assertEquals("", a2.get("S_TAGS"));

		assertEquals(2, perfs.size());
		Map<String, Object> p1 = perfs.get(0);
		assertEquals(1, p1.get("I_ID"));
		// For mem=512, in=1200 and out=350 the assertions expect 512*1024, 1200+350, 1200-350, the
		// integer quotient 3 and the remainder 150.
		assertEquals(524288, p1.get("I_MEM_KB"));
		assertEquals(1550, p1.get("I_TOTAL"));
		assertEquals(850, p1.get("I_DIFF"));
		assertEquals(3, p1.get("I_RATIO"));
		assertEquals(150, p1.get("I_REST"));
		Map<String, Object> p2 = perfs.get(1);
		assertEquals(2, p2.get("I_ID"));
		// NE-02 has no cpu= field, so the column stays null. Its in=10 and out=4 give quotient 2
		// and remainder 2.
		assertNull(p2.get("I_CPU"));
		assertEquals(2, p2.get("I_RATIO"));
		assertEquals(2, p2.get("I_REST"));

		// the failing insert (level=high into an INT) is written to the failSql file
		String failed = new String(Files.readAllBytes(CollectRun.FAIL_SQL.toPath()), StandardCharsets.UTF_8);
		assertTrue(failed, failed.contains("'A3', 'high'"));
		// One line means only A3 failed.
		assertEquals(1, failed.trim().split("\n").length);
		String ids = new String(Files.readAllBytes(CollectRun.AUTO_INCREASE.toPath()), StandardCharsets.UTF_8);
		// The alarm counter reads 44, not 43: the failed A3 insert also used an id.
		assertTrue(ids, ids.contains("T_CF_ALARM.I_ID = 44") && ids.contains("T_CF_PERF.I_ID = 2"));

		// the procedure ran at start; the client sends heartbeats; the monitor counts
		assertFalse(CollectRun.rows("SELECT * FROM T_CF_PROC_LOG").isEmpty());
		// CollectRun.start sets hbTime to 200, so a heartbeat should come well within these 2 s.
		for (int i = 0; i < 20 && !server.received.contains("heartbeat"); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.received.contains("heartbeat"));
		// Six lines were read. HELLO is the unknown one, leaving five parsed. A3 failed, leaving
		// four stored.
		String counts = Statistic.getInstn().printSttcInfo();
		assertTrue(counts, counts.contains("采集报文数 : 6") && counts.contains("未知类型报文数 : 1")
				&& counts.contains("报文解析数 : 5") && counts.contains("报文入库数 : 4"));
	}
}
