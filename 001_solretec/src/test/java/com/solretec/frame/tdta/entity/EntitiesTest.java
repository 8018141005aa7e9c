/*
 * Builds the v1 schema from the shipped create script in a private in-memory H2 database. An
 * Adapter row and an Enum row then each go through insert, a change to one field, updateByPk on
 * property id and column I_ID, and find by I_ID.
 */
package com.solretec.frame.tdta.entity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.Test;

/**
 * v1 row objects insert, update by key and find their rows on the shipped schema, with a null field
 * and text that holds a question mark.
 */
public class EntitiesTest {

	@Test
	public void adapterAndEnumInsertUpdateAndFindTheirRows() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:h2:mem:v1;MODE=Oracle");
		RunScript.execute(c, Files.newBufferedReader(new File("tdta/script/PUB_TDTA_create_2014-02-10_zhangsan.sql").toPath()));
		Adapter a = new Adapter();
		// The question marks in the values must be stored as text and not taken as bind
		// placeholders. Encoding is never set, so it reads back as null.
		a.setId(7); a.setAdapterName("a?"); a.setTemplateName("t"); a.setEnable(1); a.setMaxReadLine(10); a.setFolder("in"); a.setRuleFileName("x?");
		assertEquals(1, a.insert(c));
		a.setFolder("out");
		assertEquals(1, a.updateByPk(c, "id", "I_ID"));
		a = Adapter.find(c, "I_ID = 7", 0).get(0);
		assertEquals("a?|out|x?|null", a.getAdapterName() + "|" + a.getFolder() + "|" + a.getRuleFileName() + "|" + a.getEncoding());
		Enum e = new Enum();
		e.setId(7); e.setEnumName("n?"); e.setEnumKey("k");
		assertEquals(1, e.insert(c));
		e.setEnumKey("k2");
		assertEquals(1, e.updateByPk(c, "id", "I_ID"));
		e = Enum.find(c, "I_ID = 7", 0).get(0);
		assertEquals("n?|k2|null", e.getEnumName() + "|" + e.getEnumKey() + "|" + e.getEnumValue());
		// Only prepares the insert SQL, to show that it parses on this schema.
		c.prepareStatement(Adapter.getPreInsertSQL()).close();
		c.close();
	}
}
