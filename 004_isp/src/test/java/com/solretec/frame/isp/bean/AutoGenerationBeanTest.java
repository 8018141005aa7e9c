/*
 * Runs AutoGenerationBean as its own process, with a temporary folder as working directory, after
 * copying the model file it reads into doc/. The test then checks that the generated user entity
 * declares each expected field with its type. The TemporaryFolder rule deletes the folder
 * afterwards.
 */
package com.solretec.frame.isp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 004's entity generator from its own start in a folder of its own (deleted afterwards) that holds the shipped
 * doc/InterfaceServicesProvide.pdm; it writes src/java/.../T_ISP_USER.java there.
 */
public class AutoGenerationBeanTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheUserEntity() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "doc").mkdirs();
		// The model comes from the sibling 003_isp module, resolved against the current directory,
		// which must therefore be this module's folder.
		Files.copy(new File("../003_isp/doc/InterfaceServicesProvide.pdm").toPath(), new File(dir, "doc/InterfaceServicesProvide.pdm").toPath());
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), AutoGenerationBean.class.getName()).directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
		String text = new String(Files.readAllBytes(new File(dir, "src/java/com/solretec/frame/isp/entity/T_ISP_USER.java").toPath()),
				StandardCharsets.UTF_8);
		for (String field : new String[] { "Integer I_ID;", "String S_NAME;", "String S_PASSWORD;", "Integer I_ADMIN;",
				"String S_REMARK;", "Timestamp D_EDIT_TIME;" }) {
			assertTrue(text, text.contains("private " + field));
		}
	}
}
