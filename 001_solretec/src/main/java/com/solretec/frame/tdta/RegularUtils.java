/*
 * Regex helpers built on java.util.regex, all compiling patterns with DOTALL so that "." also
 * matches line breaks. dealDataRtList splits a text buffer into matched records and returns the
 * unmatched tail, so a caller can prepend it to the next chunk of text. The other methods get the
 * first match, one capture group from it, or the file names in a directory that match a pattern.
 */
package com.solretec.frame.tdta;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegularUtils {

	public final static Logger LOG = LoggerFactory.getLogger(RegularUtils.class);

	/**
	 * 初始化正则对象
	 * 
	 * @param regStr
	 * @return
	 */
	@SuppressWarnings("static-access")
	private static Pattern init(String regStr) {
		Pattern pattern = null;
		try {
			// A bad pattern is logged and null is returned rather than thrown.
			pattern = Pattern.compile(regStr, Pattern.DOTALL);
		} catch (Exception e) {
			LOG.error("初始化Pattern对象错误", e);
		}
		return pattern;
	}

	/**
	 * 通过给定的正则表达式判断给定的字符串数据是否可以用正则表达式匹配 1)如果匹配则可以取出匹配的字符串，
	 * 2)记录下匹配的字符串的下一个位置，下次从数据字符串的该位置开始继续向下匹配直到结束。
	 * 
	 * @param dataStr
	 *            数据字符串
	 * @param reg
	 *            正则表达式
	 * @param rtList
	 *            储存匹配的字符串的列表
	 * @return 返回 数据字符以数据字符开头下次未解析的字符 模式不匹配返回数据本身
	 */
	public static String dealDataRtList(String dataStr, String reg, List<String> rtList) throws Exception {
		Pattern pattern = null;
		Matcher matcher = null;
		LOG.debug("解析开始,正则{}，内容{}", reg, dataStr);

		// A null list or null pattern gives an empty string, with nothing matched or returned.
		if (rtList == null) {
			LOG.error("传入的存储列表为空！");
			return "";
		}
		if (reg == null) {
			LOG.error("传入的正则表达式字符串为空！");
			return "";
		}

		pattern = init(reg);
		// Stays 0 when nothing matches, so the whole input comes back as the tail.
		int end = 0;
		String data = "";
		// 解析结果剩余次数1次,去除开头的一些非法的字符
		boolean first = true;
		matcher = pattern.matcher(dataStr);
		// find() searches on from the end of the previous match, so matches never overlap; after an
		// empty match it starts one character further on.
		while (matcher.find()) {
			data = matcher.group();
			if (null != data) {
				rtList.add(data);
				LOG.debug("匹配成功的字符串:{}", data);
			}
			end = matcher.end();
			// 记录未解析的信息，去除首位的空白和0x19字符
			if (first && matcher.start() != 0) {
				String strTmp = dataStr.substring(0, matcher.start());
				strTmp = strTmp.trim();
				while (strTmp.length() > 0 && strTmp.charAt(0) == 0x19) {
					strTmp = strTmp.substring(1);
				}
				if (strTmp.length() > 0)
					LOG.debug(strTmp);
				first = false;
			}
		}

		String endStr = "";
		try {
			// Example: for "--start--a--end--\r\n--start--b" and "--start--.*?--end--", the list
			// gets the first record and "\r\n--start--b" is returned.
			endStr = dataStr.substring(end);
		} catch (Exception e) {
			LOG.error("正文截取后剩余报文获取异常！", e);
		}
		// A tail that is exactly one CRLF counts as nothing left to parse.
		if (endStr == null || endStr.equals("\r\n")) {
			endStr = "";
		}
		LOG.debug("解析结束，返回字符串末尾未能解析的字符串，供下一次解析使用 {}", endStr);
		return endStr;
	}

	/**
	 * 使用正则表达式匹配
	 */
	public static String isMatcher(String data, String reg) throws Exception {
		if (null == data || null == reg) {
			return null;
		}
		// The pattern is trimmed, so spaces at either end of reg are ignored.
		Pattern p = Pattern.compile(reg.trim(), Pattern.DOTALL);
		Matcher m = p.matcher(data);
		if (m.find()) {
			return m.group();
		} else {
			return null;
		}
	}

	/**
	 * 返回正则匹配的第count分组的内容
	 */
	public static String getColGroupOne(String data, String reg, int count) {
		if (null == data || null == reg) {
			return null;
		}
		String rtnData = "";
		Pattern p = Pattern.compile(reg.trim(), Pattern.DOTALL);
		Matcher m = p.matcher(data);
		try {
			if (m.find()) {
				// Group numbers below 1 become 1. Example: data "age=30", reg "age=(\\d+)", count
				// 0 gives "30".
				if (count < 1) {
					count = 1;
				}
				rtnData = m.group(count);
			} else {
				return null;
			}
		} catch (Exception e) {
			LOG.error("截取字段异常", e);
			return null;
		}
		return rtnData;
	}

	/**
	 * 返回目录符合正则的文件名列表
	 */
	public static List<String> readFileNames(String path, String regex) throws Exception {
		List<String> nameList = new ArrayList<String>();
		try {
			File file = new File(path);
			Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
			Matcher matcher = null;
			// 是目录
			if (file.isDirectory()) {
				File[] fileArry = file.listFiles();
				if (fileArry != null) {
					File fileTemp = null;
					for (int i = 0; i < fileArry.length; i++) {
						fileTemp = fileArry[i];
						String fileName = "";
						// 是文件，并且文件名完全匹配正则表达式
						if (fileTemp.isFile()) {
							fileName = fileTemp.getName();
							matcher = pattern.matcher(fileName);
							// matches() needs the whole file name to fit the pattern;
							// subdirectories are skipped.
							if (matcher.matches()) {
								nameList.add(fileName);
							}
						} 
					}
				}
			} 
			
			// 文件名排序(以时间保存的适配文件,按文件名排序可以得到以时间先后排列的顺序)
			Collections.sort(nameList);
			// 遍历文件名列表
			for (Iterator<String> iterator = nameList.iterator(); iterator.hasNext();) {
				iterator.next();
			}
			
		} catch (Exception e) {
			throw new Exception(e);
		}
		return nameList;
	}

}
