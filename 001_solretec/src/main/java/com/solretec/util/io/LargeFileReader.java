package com.solretec.util.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 从文件的字节偏移量开始分段读取行.<br>
 * Rules of read():
 * <ul>
 * <li>Reading starts at the given byte offset and stops after maxReadLine terminated lines or at
 * the end of the file. A line ends with \n or \r\n; the terminator is not part of the line.</li>
 * <li>Each terminated line is returned followed by the delimiter.</li>
 * <li>When the end of the file is reached before maxReadLine lines, a last line without terminator
 * (a line still being written, or the file's last line) is returned too, WITHOUT a delimiter after
 * it, and the pointer moves past it to the end of the file. The next read from that pointer then
 * continues the same line, so lastText + next fragment rebuilds the text. Such a line is not
 * counted in getLineNumber(), which counts only terminated lines.</li>
 * <li>getPointer() is the exact byte offset after the last byte read, so a caller that keeps it
 * resumes where it stopped. Lines are found by the byte \n, so the encoding must be one in which
 * that byte only stands for a line feed (UTF-8, GBK, GB2312, ISO-8859-x, ...; not UTF-16).</li>
 * </ul>
 */
public class LargeFileReader {

	/** 分段内行与行之间的分隔符 */
	public static final String DELIMITER = "\r\n";

	/** 上次读取的完整行数 */
	private int lineNumber = 0;

	/** 上次读取结束后的字节偏移量 */
	private long pointer = 0;

	/**
	 * 从 pointer 处读取最多 maxReadLine 行
	 *
	 * @param file        文件
	 * @param pointer     开始读取的字节偏移量
	 * @param maxReadLine 最大读取行数
	 * @param encoding    文件编码, 为空时用平台默认编码
	 * @param delimiter   行之间的分隔符
	 * @return 读取到的内容, 没有内容时返回空串
	 */
	public String read(File file, long pointer, int maxReadLine, String encoding, String delimiter)
			throws IOException {
		Charset charset = (encoding == null || encoding.length() == 0) ? Charset.defaultCharset()
				: Charset.forName(encoding);
		this.lineNumber = 0;
		this.pointer = pointer;
		StringBuilder buf = new StringBuilder();
		ByteArrayOutputStream line = new ByteArrayOutputStream(256);
		FileInputStream fis = new FileInputStream(file);
		try {
			fis.getChannel().position(pointer);
			InputStream in = new BufferedInputStream(fis, 8192);
			long pos = pointer;
			int b;
			while (lineNumber < maxReadLine && (b = in.read()) != -1) {
				pos++;
				if (b == '\n') {
					byte[] bytes = line.toByteArray();
					int len = bytes.length;
					if (len > 0 && bytes[len - 1] == '\r') {
						len--;
					}
					buf.append(new String(bytes, 0, len, charset)).append(delimiter);
					line.reset();
					lineNumber++;
					this.pointer = pos;
				} else {
					line.write(b);
				}
			}
			// 文件末尾没有换行符的最后一行
			if (line.size() > 0) {
				buf.append(new String(line.toByteArray(), charset));
				this.pointer = pos;
			}
		} finally {
			fis.close();
		}
		return buf.toString();
	}

	/**
	 * @return 上次读取的完整行数 (不含末尾没有换行符的行)
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * @return 上次读取结束后的字节偏移量
	 */
	public long getPointer() {
		return pointer;
	}
}
