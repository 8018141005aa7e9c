/*
 * Reads a Reader one line at a time. hasNext() reads ahead into cachedLine, and nextLine() returns
 * that line and clears it, so repeated hasNext() calls consume no lines. Once readLine returns
 * null or close() runs, finished stops any further reads.
 */
package com.solretec.util.link.io;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.NoSuchElementException;

/**
 * 按行迭代一个 Reader (行尾 \n、\r\n 或 \r 不包含在行内).<br>
 * A read error in hasNext() is thrown as IllegalStateException and closes the reader.
 */
public class LineIterator implements Closeable {

	private final BufferedReader reader;
	private String cachedLine;
	private boolean finished = false;

	public LineIterator(Reader reader) {
		// An existing BufferedReader is used as it is, so no buffered characters are lost to a
		// second buffer.
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
	}

	public boolean hasNext() {
		if (cachedLine != null) {
			return true;
		}
		if (finished) {
			return false;
		}
		try {
			cachedLine = reader.readLine();
			if (cachedLine == null) {
				finished = true;
				return false;
			}
			return true;
		} catch (IOException e) {
			// The reader is closed before the exception leaves, so it is not left open after the
			// failure.
			closeQuietly(this);
			throw new IllegalStateException(e);
		}
	}

	public String nextLine() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more lines");
		}
		String line = cachedLine;
		cachedLine = null;
		return line;
	}

	@Override
	public void close() throws IOException {
		// Clearing the cache makes hasNext() return false afterwards without touching the closed
		// reader.
		finished = true;
		cachedLine = null;
		reader.close();
	}

	/**
	 * 关闭迭代器, null 与关闭异常都忽略
	 */
	public static void closeQuietly(LineIterator iterator) {
		if (iterator != null) {
			try {
				iterator.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
