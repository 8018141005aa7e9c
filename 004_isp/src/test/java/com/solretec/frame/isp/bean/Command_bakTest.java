/*
 * Tests Command_bak two ways: its main method prints a parsed grouped map to standard output, and
 * toXml output read back by parseXml keeps a parameter value and description that hold XML markup
 * characters.
 */
package com.solretec.frame.isp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Command_bakTest {

	@Test
	public void mainPrintsTheParsedMap() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			Command_bak.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out, out.contains("array1={group1-key1=value1, group1-key2=value2}"));
		assertTrue(out, out.contains("map.get(group1-key1)：value1"));
	}

	@Test
	public void toXmlEscapesValuesAndDescription() {
		Command_bak cmd = new Command_bak();
		cmd.getInParaMap().put("a", "x<y&z");
		cmd.resultCode = 0;
		cmd.resultDesc = "<b>";
		Command_bak back = new Command_bak();
		assertTrue(cmd.toXml(), back.parseXml(cmd.toXml()));
		assertEquals("x<y&z", back.getInParaMap().get("a"));
		assertEquals("<b>", back.resultDesc);
	}
}
