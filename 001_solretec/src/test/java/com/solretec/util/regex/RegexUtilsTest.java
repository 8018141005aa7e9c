package com.solretec.util.regex;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.solretec.frame.tdta2.utils.RegularUtils;

public class RegexUtilsTest {

	@Test
	public void findReturnsWholeMatches() {
		assertEquals(Arrays.asList("@{a}@", "@{b}@"), RegexUtils.find("(@\\{.*?\\}@)", "x @{a}@ y @{b}@ #{c}#"));
	}

	@Test
	public void findBracketsReturnsGroupsOfEachMatch() {
		assertEquals(Arrays.asList(Arrays.asList("1", "a"), Arrays.asList("2", "b")),
				RegexUtils.findBrackets("(\\d)=(\\w)", "1=a 2=b"));
		assertEquals("v2-k1", RegularUtils.concatReg("k1:v2", "(\\w+):(\\w+)", "{2}-{1}"));
	}

	@Test
	public void isInteger() {
		assertEquals(true, ValidateUtils.isInteger("60"));
		assertEquals(false, ValidateUtils.isInteger("0/5 * * * * ?"));
	}
}
