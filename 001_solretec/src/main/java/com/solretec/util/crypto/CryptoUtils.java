package com.solretec.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具.<br>
 * encrypt/decrypt: AES/ECB/PKCS5Padding with a fixed key, text as UTF-8, cipher text as Base64.
 * The output is deterministic, so the same text always gives the same cipher text (stored
 * credentials in T_PUB_DATASOURCE rely on that).
 */
public class CryptoUtils {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"SolretecCryptoK1".getBytes(StandardCharsets.US_ASCII), "AES");

	/**
	 * 加密, null 返回 null
	 */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (Exception e) {
			throw new IllegalStateException("加密失败", e);
		}
	}

	/**
	 * 解密, null 或空串原样返回; 不是 encrypt 输出的文本抛出 IllegalArgumentException
	 */
	public static String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(text.trim()));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("解密失败: " + text, e);
		}
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits; null gives null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException("MD5失败", e);
		}
	}
}
