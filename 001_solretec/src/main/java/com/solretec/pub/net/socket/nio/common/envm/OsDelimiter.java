package com.solretec.pub.net.socket.nio.common.envm;

/**
 * 消息分隔符. DEFAULT is the line separator of the running system.
 */
public enum OsDelimiter {

	DEFAULT(System.getProperty("line.separator"));

	public final String delimiter;

	private OsDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
}
