package com.solretec.util.regex;

import java.util.regex.Pattern;

/**
 * 校验工具
 */
public class ValidateUtils {

	private static final Pattern INTEGER = Pattern.compile("-?\\d+");

	/**
	 * @return str 是否为整数 (可带负号的纯数字); null 返回 false
	 */
	public static boolean isInteger(String str) {
		return str != null && INTEGER.matcher(str).matches();
	}
}
