/*
 * Runs Auto in its own JVM inside a temp folder that holds a copy of tdta2/conf and a v2 database
 * built from the shipped create script. It then checks that the FileLog source Auto writes names
 * every column of T_TDTA_FILE_LOG.
 */
package com.solretec.frame.tdta2.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import com.solretec.pub.db.DBUtils;

import org.h2.tools.RunScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Auto from its own start in a folder of its own (deleted afterwards) that holds the shipped conf/ and the
 * database of the shipped schema script; it writes the entities to the folder named in the main.
 */
public class AutoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAnEntityPerTable() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "conf").mkdirs();
		for (File f : new File("tdta2/conf").listFiles()) {
			Files.copy(f.toPath(), new File(dir, "conf/" + f.getName()).toPath());
		}
		// The URL has no AUTO_SERVER, so this connection is closed before Auto's JVM starts.
		Connection conn = DriverManager.getConnection("jdbc:h2:" + dir.getPath() + "/data/tdta;MODE=Oracle", "sa", "");
		RunScript.execute(conn, Files.newBufferedReader(new File("tdta2/script/PUB_TDTA_create_2014-07-01_zhangming.sql").toPath()));
		// The column names are read before the connection closes, for the check at the end.
		List<Map<String, Object>> cols = DBUtils.query(conn, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'T_TDTA_FILE_LOG'");
		conn.close();

		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Auto.class.getName()).directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
		// Uses the folder string from Auto's main as a child of dir. Where the separator is /, its
		// backslashes are ordinary name characters, so it names one folder under dir.
		File src = new File(dir, "E:\\Workspace_maven2\\DynamicTextAdaptation\\src\\main\\java\\com\\catt\\frame\\tdta2\\entity/FileLog.java");
		String text = new String(Files.readAllBytes(src.toPath()), StandardCharsets.UTF_8);
		// Keeps the test from passing on an empty column list.
		assertFalse(cols.isEmpty());
		for (Map<String, Object> col : cols) {
			// A space on each side requires each column name to appear as a whole word.
			assertTrue(text, text.contains(" " + col.get("COLUMN_NAME") + " "));
		}
	}
}
