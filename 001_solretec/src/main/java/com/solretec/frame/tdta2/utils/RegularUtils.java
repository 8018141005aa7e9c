/*
 * Regex helpers for a few jobs: splitting a text buffer into matched chunks while handing back the
 * unmatched tail, pulling out a whole match or one capture group, listing the files in a directory
 * whose names fully match a pattern, and filling numbered placeholders from captured fields. Most
 * methods compile with DOTALL so that "." also crosses line breaks; findTrue does not. The methods
 * share no state except the logger, so they can be called in any order.
 */
package com.solretec.frame.tdta2.utils;

import com.solretec.util.regex.RegexUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegularUtils {

	public static final Logger LOG = LoggerFactory
			.getLogger(RegularUtils.class);

	/**
	 * <br><b>1、初始化正则表达式对象</b>
	 * <br>
	 * 参数说明：<br>
	 * @param regStr 传入的正则表达式字符串
	 * @return 返回给定字符串的正则表达式
	 */
	private static Pattern init(String regStr) {
		// Stays null when compilation throws; the error is only logged, and the caller gets null
		// back.
		Pattern pattern = null;
		try {
			pattern = Pattern.compile(regStr, Pattern.DOTALL);
		} catch(Exception e) {
			LOG.error("初始化Pattern对象错误", e);
		}
		return pattern;
	}


	/**
	 * <br><b>3、对数据进行解析重复做正则匹配判断，并过滤除正则掉的数据存入list链表</b>
	 * <br>
	 * 参数说明：<br>
	 * @param dataStr 传入要解析的字符串
	 * @param reg 要匹配的正则表达式
	 * @param rtList 返回解析结果的list链表
	 * @return 正则没有匹配的字符串，供下一次解析使用
	 */
	public static String dealDataRtList(String dataStr, String reg, List<String> rtList) throws Exception {
		Pattern pattern
		= null;
		Matcher matcher
		= null;
		LOG.debug("解析开始,正则{}，内容\n{}", reg, dataStr);
		// A null list or regex returns an empty string, so the whole input is dropped rather than
		// kept as the remainder.
		if(rtList == null) {
			LOG.error("传入的存储列表为空！");
			return "";
		}

		if(reg == null) {
			LOG.error("传入的正则表达式字符串为空！");
			return "";
		}


		//正则表达式
		pattern = init(reg);
		//上次解析结束指针的位置
		int end
		= 0;
		String data = "";
		boolean first = true;
		//匹配对象
		matcher = pattern.matcher(dataStr);
		// Example: dataStr "AB12CD34EF" with reg "\\d+" adds "12" and "34" to rtList, leaves end
		// at 8 and returns "EF". If nothing matches, end stays 0 and the whole input is returned.
		while(matcher.find()) {
			data = matcher.group();
			//将匹配的字符串存放到列表中
			if(data != null) {
				rtList.add(data);
				LOG.debug("匹配成功的字符串:{}", data);
			}
			//记录匹配的结束位置，其后为未匹配的字符串
			end = matcher.end();

			//输出从开头到第一次匹配起始位置未匹配的字符串
			if(first && matcher.start() != 0) {
				// Only the text before the first match is logged here; text between later matches
				// is neither stored nor returned.
				String strTmp = dataStr.substring(0, matcher.start());
				strTmp = strTmp.trim();
				//去掉开头的 0x19 控制字符
				while(strTmp.length() > 0 && strTmp.charAt(0) == 25) {
					strTmp = strTmp.substring(1);
				}

				if(strTmp.length() > 0) {
					LOG.debug(strTmp);
				}
				first = false;
			}//if
		}//while


		//获取未匹配的字符串，返回给调用函数
		String endStr = "";
		try {
			endStr = dataStr.substring(end);
		} catch(Exception e) {
			LOG.error("正文截取后剩余报文获取异常！", e);
		}
		// Only a remainder that is exactly CRLF is cleared; any other leftover whitespace is
		// returned as it is.
		if(endStr == null || endStr.equals("\r\n")) {
			endStr = "";
		}
		LOG.debug("解析结束，返回字符串末尾未能解析的字符串，供下一次解析使用:【{}】", endStr);
		return endStr;
	}


	/**
	 * <br><b>描述：</b>判断一个字符串中是否包含指定的正则表达式，并且返回解析结果。
	 * <br>
	 * 参数说明：<br>
	 * @param data 要匹配的字符串
	 * @param reg 要判断的正则表达式
	 * @return 返回匹配的字符串
	 */
	public static String isMatcher(String data, String reg) throws Exception {
		if(data == null || reg == null) {
			return null;
		}

		//正则对象
		Pattern p
		= Pattern.compile(reg.trim(), Pattern.DOTALL);
		//匹配对象
		Matcher m
		= p.matcher(data);
		// Only the first match is returned; null means no match.
		if(m.find()) {
			return m.group();
		}

		return null;
	}

	/**
	 * <br><b>6、获取指定分组的匹配内容</b>
	 * <br>
	 * 参数说明：<br>
	 * @param data 要截取的原文内容
	 * @param reg 正则表达式
	 * @param count 获取正则中第几个分组内容
	 */
	public static String getColGroupOne(String data, String reg, int count) {
		if(data == null || reg == null) {
			return null;
		}

		String rtnData = "";


		//正则对象
		Pattern p
		= Pattern.compile(reg.trim(), Pattern.DOTALL);
		//匹配对象
		Matcher m
		= p.matcher(data);

		//执行匹配
		try {
			if(m.find()) {
				// A count below 1 is raised to 1, so the whole match (group 0) can't be requested.
				// A count beyond the pattern's groups throws inside group() and ends in the null
				// return below.
				if(count < 1) {
					count = 1;
				}
				rtnData = m.group(count);
			} else {
				rtnData = null;
			}
		} catch(Exception e) {
			LOG.error("截取字段异常", e);
			return null;
		}

		return rtnData;
	}


	/**
	 * Only plain files directly inside the directory are considered, and matches() needs the whole
	 * name to fit the pattern. A path that is not a directory gives an empty list, and any
	 * exception is wrapped in a new Exception.
	 */
	public static List<String> readFileNames(String path, String regex) throws Exception {
		List<String> nameList = new ArrayList<String>();
		try {
			File file = new File(path);
			Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
			Matcher matcher = null;
			if(file.isDirectory()) {
				File[] fileArry = file.listFiles();
				if(fileArry != null) {
					for(int i = 0; i < fileArry.length; i++) {
						File fileTemp = fileArry[i];
						String fileName = "";
						if(fileTemp.isFile()) {
							fileName = fileTemp.getName();
							matcher = pattern.matcher(fileName);
							if(matcher.matches()) {
								nameList.add(fileName);
							}
						}
					}
				}
			}
			// Names are sorted in natural String order, so "a10" comes before "a2".
			Collections.sort(nameList);
			for(String name : nameList) {
				// 仅遍历，不做处理
			}
		} catch(Exception e) {
			throw new Exception(e);
		}
		return nameList;
	}

	/**
	 * 将字段组成的数据拼成字符串
	 * concatReg(字的内容, "{(\d+)}(\d+)", "{1}XX{2} {1}YY {2}");
	 */
	public static String concatReg(String content, String ruleField, String concatRule) {
		// Only the first entry of this result is used. Placeholder {n} takes item n-1 from it:
		// with fieldIds ["A","B"], the rule "{1}XX{2}" becomes "AXXB".
		List<List<String>> list = RegexUtils.findBrackets(ruleField, content);


		List<List<String>> concatList = RegexUtils.findBrackets("\\{(\\d+)\\}", concatRule);
		List<String> fieldIds = list.get(0);
		for(int i = 0, size = concatList.size(); i < size; i ++) {
			int idx = Integer.parseInt(concatList.get(i).get(0));
			concatRule = concatRule.replace( "{" + idx + "}", fieldIds.get(idx - 1) );
		}
		return concatRule;
	}

	public static boolean findTrue(String regex, String str) {
		// Compiled without DOTALL, and find() succeeds on a match anywhere in str.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.find();
	}


}
