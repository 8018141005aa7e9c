package com.solretec.frame.collect.parse;

import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** the rules of a value's return template */
public class FunctionParseTest {

	private static String eval(String template, Matcher m) {
		String v = FunctionParse.parseGroup(m, template);
		v = FunctionParse.parseMultiplication(v);
		v = FunctionParse.parseDivision(v);
		v = FunctionParse.parseModulo(v);
		v = FunctionParse.parseAddition(v);
		return FunctionParse.parseSubtraction(v);
	}

	@Test
	public void groupsKeepTheirTextAsItIs() {
		Matcher m = Pattern.compile("a=(\\S+) b=(\\S+)").matcher("a=C:\\tmp\\x b=$1");
		m.find();
		assertEquals("[$1|C:\\tmp\\x]", FunctionParse.parseGroup(m, "[#2#|#1#]"));
	}

	@Test
	public void operationsOnGroups() {
		Matcher m = Pattern.compile("in=(\\d+) out=(\\d+) z=(\\d+)").matcher("in=1200 out=350 z=0");
		m.find();
		assertEquals("1550", eval("##1#add#2##", m));
		assertEquals("850", eval("##1#sub#2##", m));
		assertEquals("-850", eval("##2#sub#1##", m));
		assertEquals("420000", eval("##1#mul#2##", m));
		assertEquals("3 rest 150", eval("##1#div#2## rest ##1#mod#2##", m));
	}
}
