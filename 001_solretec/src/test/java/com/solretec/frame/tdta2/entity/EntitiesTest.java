/*
 * Builds the v2 schema from the shipped create script in a private in-memory H2 database. It
 * round-trips one row each of Template, RuleField, Report, RelAdapter and Enum: insert with id 50,
 * change a field, updateByPk on property id and column I_ID, then find by I_ID and compare the
 * fields joined with |.
 */
package com.solretec.frame.tdta2.entity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.Test;

/**
 * v2 row objects insert, update by key and find their rows on the shipped schema, with a null field
 * and text that holds a question mark.
 */
public class EntitiesTest {

	@Test
	public void entitiesInsertUpdateAndFindTheirRows() throws Exception {
		// The named in-memory database lives as long as this connection and is separate from v1's
		// mem:v1.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:v2;MODE=Oracle");
		RunScript.execute(c, Files.newBufferedReader(new File("tdta2/script/PUB_TDTA_create_2014-07-01_zhangming.sql").toPath()));
		Template t = new Template();
		// The question mark in the name must be stored as text and not taken as a bind
		// placeholder.
		t.setId(50); t.setTemplateName("t?"); t.setRuleHead("<A>"); t.setRuleTail("</A>"); t.setRuleFeature("F"); t.setTemplateLevel(3);
		assertEquals(1, t.insert(c));
		t.setTemplateLevel(4); t.setRemark("r");
		assertEquals(1, t.updateByPk(c, "id", "I_ID"));
		t = Template.find(c, "I_ID = 50", 0).get(0);
		// The remark, set only after the insert, must come back, which shows that the update
		// writes it.
		assertEquals("t?|F|4|r", t.getTemplateName() + "|" + t.getRuleFeature() + "|" + t.getTemplateLevel() + "|" + t.getRemark());
		RuleField f = new RuleField();
		// Both the regex and the concat rule hold ? characters, which must survive the insert and
		// update unchanged.
		f.setId(50); f.setTemplateName("t?"); f.setRuleField("A(\\d+)?"); f.setRuleType(2); f.setFieldName("f"); f.setConcatRule("{1}");
		assertEquals(1, f.insert(c));
		f.setConcatRule("{1}?");
		assertEquals(1, f.updateByPk(c, "id", "I_ID"));
		f = RuleField.find(c, "I_ID = 50", 0).get(0);
		assertEquals("A(\\d+)?|2|{1}?", f.getRuleField() + "|" + f.getRuleType() + "|" + f.getConcatRule());
		Report r = new Report();
		// The stored SQL text contains a ? placeholder as a plain value and must come back
		// unchanged.
		r.setId(50); r.setTemplateName("t?"); r.setInsert("INSERT INTO T (A) VALUES (?)"); r.setInsertVariable("A"); r.setReportType(1);
		assertEquals(1, r.insert(c));
		r.setReportType(5);
		assertEquals(1, r.updateByPk(c, "id", "I_ID"));
		r = Report.find(c, "I_ID = 50", 0).get(0);
		assertEquals("INSERT INTO T (A) VALUES (?)|5", r.getInsert() + "|" + r.getReportType());
		RelAdapter a = new RelAdapter();
		a.setId(50); a.setAdapterName("a?"); a.setTemplateName("t?"); a.setEnable(1);
		assertEquals(1, a.insert(c));
		a.setDataSourceId("D");
		assertEquals(1, a.updateByPk(c, "id", "I_ID"));
		a = RelAdapter.find(c, "I_ID = 50", 0).get(0);
		assertEquals("a?|t?|D", a.getAdapterName() + "|" + a.getTemplateName() + "|" + a.getDataSourceId());
		Enum e = new Enum();
		e.setId(50); e.setEnumName("n?"); e.setEnumKey("k");
		assertEquals(1, e.insert(c));
		e.setEnumKey("k2");
		assertEquals(1, e.updateByPk(c, "id", "I_ID"));
		e = Enum.find(c, "I_ID = 50", 0).get(0);
		// The enum value is never set and reads back as null.
		assertEquals("n?|k2|null", e.getEnumName() + "|" + e.getEnumKey() + "|" + e.getEnumValue());
		// Prepares and closes each listed insert statement, to show that it parses on this schema.
		for (String sql : new String[] { Template.getPreInsertSQL(), RuleField.getPreInsertSQL(), Report.getPreInsertSQL(), RelAdapter.getPreInsertSQL() }) {
			c.prepareStatement(sql).close();
		}
		c.close();
	}
}
