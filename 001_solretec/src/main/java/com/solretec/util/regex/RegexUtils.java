package com.solretec.util.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具
 */
public class RegexUtils {

	/**
	 * @return text 中 regex 的每个匹配的完整文本 (group 0), 按出现顺序
	 */
	public static List<String> find(String regex, String text) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}

	/**
	 * @return text 中 regex 的每个匹配一项, 每项为该匹配的各分组 (group 1..n) 的值
	 */
	public static List<List<String>> findBrackets(String regex, String text) {
		List<List<String>> list = new ArrayList<List<String>>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			List<String> groups = new ArrayList<String>();
			for (int i = 1; i <= m.groupCount(); i++) {
				groups.add(m.group(i));
			}
			list.add(groups);
		}
		return list;
	}
}
