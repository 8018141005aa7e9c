/*
 * Fixes two rules of FunctionParse: group text goes into a return template unchanged, and a zero
 * divisor yields "0" for both division and modulo.
 */
package com.solretec.frame.collect.parse;

import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** the rules of a value's return template */
public class FunctionParseTest {

	@Test
	public void groupsKeepTheirTextAsItIs() {
		Matcher m = Pattern.compile("a=(\\S+) b=(\\S+)").matcher("a=C:\\tmp\\x b=$1");
		m.find();
		// "$1" and the backslashes come out literally; #2# and #1# pick groups 2 and 1.
		assertEquals("[$1|C:\\tmp\\x]", FunctionParse.parseGroup(m, "[#2#|#1#]"));
	}

	@Test
	public void zeroDivisorGivesZeroAsForDivision() {
		assertEquals("0", FunctionParse.parseDivision("#9div0#"));
		// "#9mod4#" gives 1; the '|' between the templates is kept.
		assertEquals("0|1", FunctionParse.parseModulo("#9mod0#|#9mod4#"));
	}
}
