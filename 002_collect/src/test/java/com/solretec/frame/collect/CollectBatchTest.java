package com.solretec.frame.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.collect.db.DBManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The collector with batchNum 3: rows go in per three, a failing one to the failSql file, and the
 * rest is written by the flush that Main's shutdown hook runs.
 */
public class CollectBatchTest {

	@Test
	public void batchesAndFlushAtStop() throws Exception {
		CollectRun.AUTO_INCREASE.delete();
		CollectRun.start(3,
				"ALARM|id=A1|level=3|ne=NE-01",
				"ALARM|id=A2|level=high|ne=NE-02",
				"PERF|ne=NE-01|cpu=1|mem=1|in=1|out=1",
				"ALARM|id=A4|level=2|ne=NE-04");

		assertEquals(1, CollectRun.await("SELECT * FROM T_CF_PERF", 1).size());
		Thread.sleep(300);
		assertEquals(1, CollectRun.rows("SELECT * FROM T_CF_ALARM").size());
		String failed = new String(Files.readAllBytes(CollectRun.FAIL_SQL.toPath()), StandardCharsets.UTF_8);
		assertTrue(failed, failed.contains("'A2', 'high'"));

		// what the shutdown hook does when batchNum > 1
		DBManager.getInstn().batchInsert();
		assertEquals(2, CollectRun.rows("SELECT * FROM T_CF_ALARM").size());
		assertEquals(3, CollectRun.rows("SELECT * FROM T_CF_ALARM WHERE S_ALARM_ID = 'A4'").get(0).get("I_ID"));
	}
}
