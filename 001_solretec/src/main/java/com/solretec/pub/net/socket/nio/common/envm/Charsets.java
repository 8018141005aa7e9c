/*
 * Both constants carry the charset name "UTF-8".
 */
package com.solretec.pub.net.socket.nio.common.envm;

/**
 * 消息编码
 */
public enum Charsets {

	DEFAULT("UTF-8"), UTF_8("UTF-8");

	public final String charset;

	private Charsets(String charset) {
		this.charset = charset;
	}
}
