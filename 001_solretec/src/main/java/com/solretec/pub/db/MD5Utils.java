package com.solretec.pub.db;

import com.solretec.util.crypto.CryptoUtils;

/**
 * MD5 摘要 (32 位小写十六进制), 与 CryptoUtils.md5 相同
 */
public class MD5Utils {

	public static String md5(String text) {
		return CryptoUtils.md5(text);
	}
}
