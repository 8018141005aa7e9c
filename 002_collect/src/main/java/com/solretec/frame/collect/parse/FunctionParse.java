/*
 * Static helpers that MsgParse uses to fill column values from configured templates: date and
 * date-time formatting, a per-column counter kept in a text file and seeded from the database,
 * substitution of #n# regex group placeholders, and integer arithmetic on #AopB# tokens. The
 * arithmetic methods share one shape. Each finds its token pattern, computes the result from the
 * two digit runs, and replaces the leftmost remaining token with it until no token is left.
 */
package com.solretec.frame.collect.parse;

import com.solretec.frame.collect.db.DBManager;
import com.solretec.util.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 /**
 * 转换函数逻辑处理类
 * <p>
 * 在输入包括输入参数和日志和返回参数等之间，提供多种函数特征的解析，方便在转换规则的配置
 * </p>
 *
 */
public class FunctionParse {
	/** 日志对象 */
	private static Logger logger = LoggerFactory.getLogger("CollectFrame");
	
	/**
	 * 对自增列的处理
	 * @param tableName   自增列所属的表名
	 * @param colName     自增列的名字
	 * @return 至少为1的自增列的值
	 */
	public static String parseAutoIncrease(String tableName, String colName) {
		// The file holds one line per counter in the form table.column = value, and the path is
		// relative to the working directory.
		String filePath = "./conf/autoIncrease.txt";
		File aiFile = new File(filePath);
		aiFile.setWritable(true, false);
		boolean isExist = true;
		
		String rtnVal = "1";
		try {
			// 1.判断文件是否存在。不存在则创建
        	if (!aiFile.exists()) {
    			if (false == aiFile.getParentFile().exists()) {
    				isExist = aiFile.getParentFile().mkdirs();
    			}
    			isExist = aiFile.createNewFile();
            }
        	
        	// When isExist is false, the caller gets the default "1" and the file is not written.
        	if (!isExist) {
    	        logger.warn("文件 [" + filePath + "] 不存在且无法创建");
    	        return rtnVal;
        	}
        	
        	// 2.读取当前的自增列数值
            List<String> readLines = FileUtils.readLines(aiFile);
            int lineNum = readLines.size();
            StringBuffer newContent = new StringBuffer();
            String dilimiter = System.getProperty("line.separator");
            boolean maxInFile = false;
            // row ends as the index of the matching line, or lineNum - 1 when nothing matched (-1
            // for an empty file), so the copy loop after the new line takes exactly the lines that
            // followed the match.
            int row = -1;
            for (int i = 0; i < lineNum; i++) {
            	row = i;
            	if (readLines.get(i).startsWith(tableName + "." + colName + " = ")) {
            		rtnVal = readLines.get(i).substring(readLines.get(i).indexOf('=') + 1).trim();
            		// For the line "orders.id = 41" with table orders and column id, the text
            		// after '=' trims to "41" and the result is "42". A non-integer value throws
            		// NumberFormatException, which is not caught here.
            		rtnVal = String.valueOf(Integer.parseInt(rtnVal) + 1);
            		maxInFile = true;
            		break;
            	}
				newContent.append(readLines.get(i)).append(dilimiter);
			}

            // 3.若在文件中获取不到自增列的数值，从数据库中获取列的最大值，并递增1
            if (!maxInFile) {
            	// Reached only when the file has no line for this column: the value is the
            	// database column's maximum plus one, and its line is added at the end of the
            	// file.
            	rtnVal = String.valueOf(DBManager.getInstn().queryColMax(tableName, colName) + 1);
            }
            
            // 4.增加当前自增列的数值更新的字符串并保存到文件中
            String newLine = tableName + "." + colName + " = " + rtnVal;
            newContent.append(newLine).append(dilimiter);
            // 处理后续的行
            for (int i = row + 1; i < lineNum; i++) {
            	newContent.append(readLines.get(i)).append(dilimiter);
			}
			FileUtils.fileCover(aiFile, newContent.toString(), true);
			
			return rtnVal;
		} catch (IOException e) {
			logger.error("创建文件 [" + filePath + "] 时发生异常");
			return rtnVal;
		}
	}
	
	
	/**
	 * 对日期的处理
	 * @param date  当前的日期对象
	 * @return  指定格式的日期字符串
	 */
	public static String parseDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	
	/**
	 * 对日期时间的处理
	 * @param date  当前的日期对象
	 * @return  指定格式的日期时间字符串
	 */
	public static String parseDateTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * 对返回值的正则匹配组的处理
	 * @param msgMth  当前报文的正则匹配对象
	 * @param rstMod  表字段的正则模板
	 * @return 用指定第几组返回值构成的正则表达式
	 */
	public static String parseGroup(Matcher msgMth, String rstMod) {
		String groupReg = "#([\\d]+)#";
		Pattern ptn = Pattern.compile(groupReg);
		Matcher mth = ptn.matcher(rstMod);
		
		while (mth.find()) {
			// Each pass replaces the leftmost remaining #n# with group n of the message match, and
			// quoteReplacement keeps $ and backslashes in the group text literal. For the template
			// "#1#-#2#" with groups "ab" and "cd", the result is "ab-cd".
			rstMod = rstMod.replaceFirst(groupReg, Matcher.quoteReplacement(msgMth.group(Integer.parseInt(mth.group(1)))));
		}
		return rstMod;
	}
	
	/**
	 * 对正则正则中的字符串运算的处理
	 * @param rstMod  表字段的正则模板
	 * @return 计算后乘法运算的结果值
	 */
	public static String parseMultiplication(String rstMod) {
		String mulReg = "#([\\d]+)mul([\\d]+)#";
		Pattern ptn = Pattern.compile(mulReg);
		Matcher mth = ptn.matcher(rstMod);
		
		int product = 0;
		while (mth.find()) {
			// For example, "#6mul7#" becomes "42".
			product = Integer.parseInt(mth.group(1)) * Integer.parseInt(mth.group(2));
			rstMod = rstMod.replaceFirst(mulReg, String.valueOf(product));
		}
		return rstMod;
	}
	
	/**
	 * 对正则正则中的字符串运算的处理
	 * <p>
	 * <ul>
	 * <li>当被除数等于0时，商也等于0</li>
	 * <li>当除数等于0时，由于数学中无法计算，此处商按0处理</li>
	 * </ul>
	 * </p>
	 * 
	 * @param rstMod  表字段的正则模板
	 * @return 计算后除法运算的结果值
	 */
	public static String parseDivision(String rstMod) {
		String divReg = "#([\\d]+)div([\\d]+)#";
		Pattern ptn = Pattern.compile(divReg);
		Matcher mth = ptn.matcher(rstMod);
		
		int quotient = 0;   // 商数
		int divisor = 1;    // 除数
		while (mth.find()) {
			divisor = Integer.parseInt(mth.group(2));
			// A zero divisor yields 0 instead of throwing ArithmeticException; otherwise integer
			// division truncates, so "#7div2#" becomes "3".
			if (divisor == 0) {
				quotient = 0;
			} else {
				quotient = Integer.parseInt(mth.group(1)) / divisor;
			}
			
			rstMod = rstMod.replaceFirst(divReg, String.valueOf(quotient));
		}
		return rstMod;
	}
	
	/**
	 * 对正则正则中的字符串运算的处理
	 * @param rstMod  表字段的正则模板
	 * @return 计算后取余运算的结果值
	 */
	public static String parseModulo(String rstMod) {
		String modReg = "#([\\d]+)mod([\\d]+)#";
		Pattern ptn = Pattern.compile(modReg);
		Matcher mth = ptn.matcher(rstMod);
		
		int remainder = 0;     // 余数
		int divisor = 1;       // 除数, 为0时余数按0处理
		while (mth.find()) {
			divisor = Integer.parseInt(mth.group(2));
			// Uses the same zero-divisor rule as division; "#7mod3#" becomes "1".
			remainder = divisor == 0 ? 0 : Integer.parseInt(mth.group(1)) % divisor;
			rstMod = rstMod.replaceFirst(modReg, String.valueOf(remainder));
		}
		return rstMod;
	}
	
	/**
	 * 对正则正则中的字符串运算的处理
	 * @param rstMod  表字段的正则模板
	 * @return 计算后加法运算的结果值
	 */
	public static String parseAddition(String rstMod) {
		String addReg = "#([\\d]+)add([\\d]+)#";
		Pattern ptn = Pattern.compile(addReg);
		Matcher mth = ptn.matcher(rstMod);
		
		int sum = 0;      // 相加数
		while (mth.find()) {
			sum = Integer.parseInt(mth.group(1)) + Integer.parseInt(mth.group(2));
			rstMod = rstMod.replaceFirst(addReg, String.valueOf(sum));
		}
		return rstMod;
	}
	
	/**
	 * 对正则正则中的字符串运算的处理
	 * @param rstMod  表字段的正则模板
	 * @return 计算后减法运算的结果值
	 */
	public static String parseSubtraction(String rstMod) {
		String subReg = "#([\\d]+)sub([\\d]+)#";
		Pattern ptn = Pattern.compile(subReg);
		Matcher mth = ptn.matcher(rstMod);
		
		int differ = 0;      // 相减数
		while (mth.find()) {
			// The result can be negative; "#3sub5#" becomes "-2".
			differ = Integer.parseInt(mth.group(1)) - Integer.parseInt(mth.group(2));
			rstMod = rstMod.replaceFirst(subReg, String.valueOf(differ));
		}
		return rstMod;
	}
}
