/*
 * Checks that MultipleUtilityConf objects built with the same name read one shared configuration.
 * That configuration is merged from every document added under the name, and a later document's
 * value wins. It also checks that a missing file fails with DocumentException.
 */
package com.solretec.pub.conf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solretec.pub.db.DB;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipleUtilityConfTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps body in a config root and writes it as UTF-8 to a new temporary file.
	 */
	private File xml(String body) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<config>" + body + "</config>").getBytes("UTF-8"));
		return f;
	}

	@Test
	public void sameNameSharesOneSpaceAndLaterDocumentsWin() throws Exception {
		// This instance is dropped at once, but its document stays reachable through the name
		// "shared".
		new MultipleUtilityConf("shared").addXMLFile(xml("<base name=\"a\">1</base><base name=\"b\">app</base>"
				+ "<bases name=\"db\"><base name=\"batchNum\">5</base></bases>"
				+ "<space reConnCount=\"7\"/><enums><enum name=\"db_drivers\"><item key=\"h2\">org.h2.Driver</item></enum></enums>"));
		MultipleUtilityConf conf = new MultipleUtilityConf("shared");
		conf.addXMLFile(xml("<base name=\"a\">2</base><datasources><datasource id=\"X\"><driver>org.h2.Driver</driver>"
				+ "<url>jdbc:h2:mem:muc</url><username>sa</username><password></password><charset>GBK</charset></datasource></datasources>"));
		assertEquals("2", conf.getBaseValue("a"));
		assertEquals("app", conf.getBaseValue("b"));
		assertEquals("5", conf.getBaseValue("db", "batchNum"));
		assertEquals("5", conf.getBases("db").get("batchNum"));
		assertEquals("GBK", conf.getValue("datasources/datasource[@id=X]/charset"));
		assertEquals(7, conf.getSpace().getReConnCount());
		assertEquals("org.h2.Driver", CattXMLSpaceBox.getSpace().getEnums().get("db_drivers").getEnums().get("h2"));
		// A different name sees none of the shared values.
		assertNull(new MultipleUtilityConf("other").getBaseValue("a"));
		// Datasource X comes only from the second document, and DB opens it with its empty
		// password.
		Connection conn = DB.getConnection("X");
		assertTrue(conn.isValid(1));
		DB.close(conn);
	}

	@Test(expected = org.dom4j.DocumentException.class)
	public void missingFileIsADocumentException() throws Exception {
		new MultipleUtilityConf("missing").addXMLFile(new File(tmp.getRoot(), "none.xml"));
	}
}
