/*
 * Reads a window of consecutive lines from a text file into one string, or counts a file's lines,
 * streaming through a LineIterator that is closed in every path. Encoding and delimiter default to
 * the platform's file.encoding and line.separator. The convenience overloads only fill in those
 * defaults before delegating to the full readLines or readMaxLine.
 */
package com.solretec.util.io;

import com.solretec.util.link.io.LineIterator;

import java.io.File;
import java.io.IOException;

@Deprecated
public class ReadLineUtils {
	
	public static final String ENCODING = System.getProperty("file.encoding");
	public static final String DELIMITER = System.getProperty("line.separator", "\n");

	@SuppressWarnings("resource")
	public static String readLines(File file, String encoding, int startLine, int maxReadLine,
			String delimiter) throws IOException {
		int endLine = startLine + maxReadLine;
		int lineNumber = 0;
		int readLineNumber = 0;
		LineIterator it = null;
		StringBuffer buf = null;
		try {
			it = FileUtils.lineIterator(file, encoding);
			buf = new StringBuffer();
			while (it.hasNext()) {
				lineNumber++;
				String line = it.nextLine();
				// 读到起始行号时开始记录
				if (lineNumber >= startLine && lineNumber <= endLine) {
					readLineNumber++;
					// The delimiter follows every line, including the last one returned.
					buf.append(line).append(delimiter);
					// 读取到要求的行数后返回
					if (readLineNumber == maxReadLine) {
						return buf.toString();
					}
				}
			}
		}catch(IOException e){
			// The original exception is kept as the cause.
			throw new IOException(e);
		} finally {
			LineIterator.closeQuietly(it);
		}
		// 没有读取到要求的行数时，有多少行返回多少，为空时返回空字符串
		if (readLineNumber > 0) {
			return buf.toString();
		} else {
			return "";
		}
	}

	public static String readLines(File file, int startLine, int maxReadLine,
			String delimiter) throws IOException {
		return readLines(file, ENCODING, startLine, maxReadLine, delimiter);
	}
	public static String readLines(File file, int startLine, int maxReadLine) throws IOException {
		return readLines(file, startLine, maxReadLine, DELIMITER);
	}
	public static String readLines(File file, String encoding, int startLine, int maxReadLine) throws IOException {
		return readLines(file, encoding, startLine, maxReadLine, DELIMITER);
	}
	
	@SuppressWarnings("resource")
	public int readMaxLine(File file, String encoding) throws IOException {
		int size = 0;
		LineIterator it = null;
		try {
			it = FileUtils.lineIterator(file, encoding);
			while (it.hasNext()) {
				it.nextLine();
				size++;
			}
		}catch(IOException e){
			throw new IOException(e);
		} finally {
			LineIterator.closeQuietly(it);
		}
		return size;
	}
	
	public int readMaxLine(File file) throws IOException {
		return readMaxLine(file, ENCODING);
	}

}
