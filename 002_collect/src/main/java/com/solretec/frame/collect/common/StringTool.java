package com.solretec.frame.collect.common;

import com.solretec.util.io.FileUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @describe 字符串处理工具类
 */
public class StringTool {
	// 转义字符串替换符号，即需要转义的字符替换为可反解的字符串
	private static final String[][] backslashs = {
		{"\r", "\n", "\t", "\b", "\u0000"},
		{"r", "n", "t", "b", "0"}
	};
	
	/**
	 * @describe 转义字符串转换为字符，如"\r\n"转换为特殊字符"\r\n"，其实是两个字符
	 * @param str 参数字符串
	 * @param closeMark 转换所使用的闭合标记字符
	 * @return 返回转换后的字符串
	 */
	public static String replaceBackslash(String str, String closeMark) {
		String tmpStr = str;
		for(int i=0; i<backslashs[0].length; i++) {
			tmpStr = tmpStr.replace(backslashs[0][i], closeMark + backslashs[1][i] + closeMark);
		}
		return tmpStr;
	}
	
	/**
	 * @describe 转义字符的反转换，如特殊字符"\r\n"转换为转义字符串"\r\n"
	 * @param str 参数字符串
	 * @param closeMark 转换所使用的闭合标记字符
	 * @return 返回转换后的字符串
	 */
	public static String recoveryBackslash(String str, String closeMark) {
		String tmpStr = str;
		for(int i=0; i<backslashs[0].length; i++) {
			tmpStr = tmpStr.replace(closeMark + backslashs[1][i] + closeMark, backslashs[0][i]);
		}
		return tmpStr;
	}

	/**
	 * @describe 去除json字符串中的空白字符
	 * @param json json字符串
	 * @return 返回去除空白字符后的json字符串
	 */
	public static String delJsonBlankChars(String json) {
		// 去除首尾空格
		String tmpStr = json.trim();
		// 去除json字符串中键值分隔处的空白字符
		tmpStr = tmpStr.replaceAll("\\{\\s*?\"", "{\"");
		tmpStr = tmpStr.replaceAll("\"\\s*?:\\s*?\"", "\":\"");
		tmpStr = tmpStr.replaceAll("\"\\s*?,\\s*?\"", "\",\"");
		tmpStr = tmpStr.replaceAll("\"\\s*?}", "\"\\}");
		return tmpStr;
	}
	
	/**
	 * @describe 将文件中的key=value行转换为json字符串，并复制到系统剪贴板
	 * @param txtPath 文件路径
	 * @return 返回生成的json字符串
	 */
	public static String getJsonStr(String txtPath) {
		StringBuffer json = new StringBuffer();
		json.append("{");
		try {
			List<String> lines = FileUtils.readLines(new File(txtPath));
			int lineNum = lines.size();
			String line = "";
			int index = -1;
			for (int i = 0; i < lineNum; i++) {
				line = lines.get(i);
				index = line.indexOf('=');
				json.append("\"").append(line.substring(0, index)).append("\":");
				json.append("\"").append(line.substring(index + 1)).append("\"");
				if (i != lineNum - 1) { 
					json.append(",");
				}
			}
		} catch (IOException e) {
			System.err.println("读取文件 [" + txtPath + "] 失败.");
			e.printStackTrace();
		}
		json.append("}");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection(json.toString()), new ClipboardOwner() {
			public void lostOwnership(Clipboard clipboard, Transferable contents) {
			}
		});
		return json.toString();
	}
}
