/*
 * Reads a GBK file in line-limited chunks with LargeFileReader, each read resuming from the byte
 * pointer the previous one left. It then checks an empty read at the end of the file.
 */
package com.solretec.util.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class LargeFileReaderTest {

	private static File write(String text, String encoding, boolean append, File f) throws IOException {
		FileOutputStream out = new FileOutputStream(f, append);
		out.write(text.getBytes(encoding));
		out.close();
		return f;
	}

	@Test
	public void readsChunksAndResumesAtExactByteOffsets() throws IOException {
		File f = write("告警1\r\nb\nccc\r\n", "GBK", false, File.createTempFile("lfr", ".txt"));
		f.deleteOnExit();
		LargeFileReader r = new LargeFileReader();
		// The source mixes \r\n and \n, but each returned line ends with
		// LargeFileReader.DELIMITER, shown here as \r\n.
		assertEquals("告警1\r\nb\r\n", r.read(f, 0, 2, "GBK", LargeFileReader.DELIMITER));
		assertEquals(2, r.getLineNumber());
		assertEquals(9, r.getPointer()); // 5 bytes GBK + \r\n + b + \n
		// Only one line is left, so asking for two returns ccc and a line count of 1.
		assertEquals("ccc|", r.read(f, r.getPointer(), 2, "GBK", "|"));
		assertEquals(1, r.getLineNumber());
		assertEquals(f.length(), r.getPointer());
		// nothing new: empty text, pointer unchanged
		assertEquals("", r.read(f, f.length(), 2, "GBK", "|"));
		assertEquals(0, r.getLineNumber());
		assertEquals(f.length(), r.getPointer());
	}
}
