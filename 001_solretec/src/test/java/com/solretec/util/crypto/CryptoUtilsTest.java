package com.solretec.util.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilsTest {

	@Test
	public void roundTripAndMd5() {
		assertEquals("密码 sa", CryptoUtils.decrypt(CryptoUtils.encrypt("密码 sa")));
		assertEquals(CryptoUtils.encrypt("sa"), CryptoUtils.encrypt("sa"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc"));
	}
}
