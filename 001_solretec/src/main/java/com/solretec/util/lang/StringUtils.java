/*
 * Delegates each call to the commons-lang3 StringUtils, so null input is handled as that library
 * does: the checks accept null, and uncapitalize returns null for null.
 */
package com.solretec.util.lang;

/**
 * 字符串工具（交给 commons-lang3）
 */
public class StringUtils {

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
	}

	/** null、空串或只有空白字符 */
	public static boolean isBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(str);
	}

	/** 首字母小写，如 Monitor 为 monitor */
	public static String toFirstLowerCase(String str) {
		// Only the first character changes: MONITOR becomes mONITOR.
		return org.apache.commons.lang3.StringUtils.uncapitalize(str);
	}
}
