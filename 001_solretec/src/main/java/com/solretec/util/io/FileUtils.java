/*
 * File helpers. lineIterator opens a file as a LineIterator, and readLines drains one into a list,
 * closing it in finally. fileCover delegates to writeStringToFile with its flag inverted.
 */
package com.solretec.util.io;

import com.solretec.util.link.io.LineIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具. Methods without an encoding use the platform default encoding.
 */
public class FileUtils {

	/**
	 * 按行迭代文件, 用完后须 LineIterator.closeQuietly(it)
	 */
	public static LineIterator lineIterator(File file, String encoding) throws IOException {
		// If building the reader throws, for example an unknown encoding name, no iterator exists
		// to close the stream, so it is closed here.
		FileInputStream in = new FileInputStream(file);
		try {
			return new LineIterator(new InputStreamReader(in, charset(encoding)));
		} catch (RuntimeException e) {
			in.close();
			throw e;
		}
	}

	/**
	 * 读取文件全部行 (行尾不包含在行内)
	 */
	public static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		// A null encoding selects the platform default through charset().
		LineIterator it = lineIterator(file, null);
		try {
			while (it.hasNext()) {
				lines.add(it.nextLine());
			}
		} finally {
			LineIterator.closeQuietly(it);
		}
		return lines;
	}

	/**
	 * 写字符串到文件, append 为 true 时追加到末尾, 否则覆盖; 文件不存在时创建
	 */
	public static void writeStringToFile(File file, String data, boolean append) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file, append), Charset.defaultCharset());
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 用 data 覆盖文件内容; cover 为 false 时改为追加到末尾. 文件不存在时创建
	 */
	public static void fileCover(File file, String data, boolean cover) throws IOException {
		// cover true means append false: fileCover(f, "x", true) overwrites, while
		// writeStringToFile(f, "x", true) appends.
		writeStringToFile(file, data, !cover);
	}

	private static Charset charset(String encoding) {
		// A null or empty name falls back to the platform default; any other name must be known to
		// Charset.forName.
		return (encoding == null || encoding.length() == 0) ? Charset.defaultCharset() : Charset.forName(encoding);
	}
}
