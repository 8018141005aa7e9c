/*
 * Runs the collector's entity generator against the conf and schema that CollectRun.install
 * prepares, then requires the generated Task.java to mention every column the database reports for
 * T_CF_TASK. The generated tree under src is deleted in the finally block, whether the checks pass
 * or not.
 */
package com.solretec.frame.collect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.collect.db.AutoGenerationBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The collector's entity generator from its own start on the shipped schema; what it writes to src/ of
 * the tests' working folder is deleted afterwards.
 */
public class AutoGenerationBeanTest {

	@Test
	public void writesTheTaskEntity() throws Exception {
		// The generator reads conf/ and the loaded schema, so install must come first.
		CollectRun.install(1);
		File out = new File("src");
		try {
			AutoGenerationBean.main(new String[0]);
			String text = new String(Files.readAllBytes(
					new File(out, "ZHWGFrame/CollectFrame/com/solretec/frame/collect/db/entity/table/Task.java").toPath()), StandardCharsets.UTF_8);
			// The expected columns are read from the database. An empty result would let the loop
			// pass without checking anything, hence the assertFalse.
			List<Map<String, Object>> cols = CollectRun.rows("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'T_CF_TASK'");
			assertFalse(cols.isEmpty());
			for (Map<String, Object> col : cols) {
				// Spaces on both sides mean a name counts only as a whole word, never as the
				// prefix of a longer column name.
				assertTrue(text, text.contains(" " + col.get("COLUMN_NAME") + " "));
			}
		} finally {
			try (Stream<Path> files = Files.walk(out.toPath())) {
				// Reverse order lists each folder after its contents, so every folder is already
				// empty when its own delete runs.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
