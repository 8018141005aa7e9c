package com.solretec.util.regex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValidateUtilsTest {

	/** the collector registers a T_CF_TASK timer that is no integer as a cron expression; no other test has one */
	@Test
	public void isInteger() {
		assertEquals(false, ValidateUtils.isInteger("0/5 * * * * ?"));
	}
}
