package com.solretec.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具.<br>
 * encrypt/decrypt: AES/ECB/PKCS5Padding with a fixed key, text as UTF-8, cipher text as Base64.
 * The output is deterministic, so the same text always gives the same cipher text (stored
 * credentials in T_PUB_DATASOURCE rely on that).<br>
 * hmac: HMAC-SHA256 with a random key made once per process, as Base64.
 */
public class CryptoUtils {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"SolretecCryptoK1".getBytes(StandardCharsets.US_ASCII), "AES");
	private static final byte[] HMAC_KEY_BYTES = new byte[32];
	static {
		new SecureRandom().nextBytes(HMAC_KEY_BYTES);
	}
	private static final SecretKeySpec HMAC_KEY = new SecretKeySpec(HMAC_KEY_BYTES, "HmacSHA256");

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

	/**
	 * HMAC-SHA256 of the UTF-8 bytes with this process's key, as Base64: the same text gives the
	 * same value until the process restarts, and the text can't be read back from it.
	 */
	public static String hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(HMAC_KEY);
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("HMAC失败", e);
		}
	}
}
