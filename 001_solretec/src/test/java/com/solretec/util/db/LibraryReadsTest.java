/*
 * Runs the project's JDBC helpers and the generated Task entity against an in-memory H2 table. It
 * then reads a line range and a line count from a small file.
 */
package com.solretec.util.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solretec.frame.tdta2.entity.Task;
import com.solretec.pub.db.DB;
import com.solretec.pub.db.DBUtils;
import com.solretec.util.io.ReadLineUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryReadsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entitiesAndBatchesThroughH2() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:reads;MODE=Oracle", "sa", "");
		DB.update(conn, "CREATE TABLE T_TDTA_TASK(I_ID INT, S_TASK_NAME VARCHAR(50), S_ADAPTER_NAME VARCHAR(50), I_ENABLE INT,"
				+ " I_MAX_READ_LINE INT, S_FOLDER VARCHAR(100), S_RULE_FILE_NAME VARCHAR(100), S_ENCODING VARCHAR(10))");
		// Each array binds one row, in order, to the three placeholders; the null stores a SQL
		// NULL task name.
		DtaDBUtils.batchUpdate(conn, "INSERT INTO T_TDTA_TASK(I_ID, S_TASK_NAME, I_ENABLE) VALUES(?, ?, ?)",
				Arrays.asList(new Object[] { 1, "a", 1 }, new Object[] { 2, null, 0 }, new Object[] { 3, "c", 1 }));
		// Rows 1 and 3 have I_ENABLE = 1; the second of them is task 3, named c.
		List<Task> tasks = Task.find(conn, "I_ENABLE = 1", 0);
		assertEquals(2, tasks.size());
		assertEquals("c", tasks.get(1).getTaskName());
		assertEquals(Integer.valueOf(3), tasks.get(1).getId());
		List<Map<String, Object>> rows = DBUtils.query(conn, "SELECT S_TASK_NAME FROM T_TDTA_TASK WHERE I_ID = 2");
		assertEquals(null, rows.get(0).get("S_TASK_NAME"));
		// The middle statement fails on a missing table. Its slot is 0, while the statements
		// around it still run and count 1 each.
		int[] result = DB.batchUpdate(conn, Arrays.asList("UPDATE T_TDTA_TASK SET I_ENABLE = 0 WHERE I_ID = 1",
				"INSERT INTO NO_SUCH_TABLE VALUES(1)", "DELETE FROM T_TDTA_TASK WHERE I_ID = 3"));
		assertArrayEquals(new int[] { 1, 0, 1 }, result);
		conn.close();
	}

	@Test
	public void readLinesFromAStartLine() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), "l1\nl2\nl3\nl4\n".getBytes("UTF-8"));
		assertEquals("l2|l3|", ReadLineUtils.readLines(f, "UTF-8", 2, 2, "|"));
		assertEquals("l4|", ReadLineUtils.readLines(f, "UTF-8", 4, 5, "|"));
		assertEquals(4, new ReadLineUtils().readMaxLine(f, "UTF-8"));
	}
}
