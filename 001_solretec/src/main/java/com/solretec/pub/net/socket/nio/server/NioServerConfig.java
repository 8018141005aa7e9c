/*
 * Settings a NioSocketServer reads as it runs. ip and port are read once in start(). The client
 * limit is read at each accept. The charsets, delimiter, chain and handler are read for each
 * accepted client.
 */
package com.solretec.pub.net.socket.nio.server;

import com.solretec.pub.net.socket.nio.common.envm.Charsets;
import com.solretec.pub.net.socket.nio.common.envm.OsDelimiter;
import com.solretec.pub.net.socket.nio.common.filterchain.impl.FilterChain;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;

/**
 * socket服务端配置. Received messages keep the delimiter at their end.
 */
public class NioServerConfig {

	private String ip;
	private int port;
	/**
	 * Number of open sessions at which new connections are refused; a value of 0 or less refuses
	 * every client.
	 */
	private int maxClientLinkNum = 50;
	private int maxEachClientTaskNum = 5;
	private Charsets recvCharset = Charsets.DEFAULT;
	private Charsets sendCharset = Charsets.DEFAULT;
	private String recvDelimiter = OsDelimiter.DEFAULT.delimiter;
	/**
	 * Created with the config, so every session of the server hands its message tasks to this one
	 * chain, and stop() shuts it down.
	 */
	private final FilterChain filterChain = new FilterChain();
	/**
	 * Must be set before clients connect, since serve() calls it with no null check.
	 */
	private IHandler handler;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxClientLinkNum() {
		return maxClientLinkNum;
	}

	public void setMaxClientLinkNum(int maxClientLinkNum) {
		this.maxClientLinkNum = maxClientLinkNum;
	}

	public int getMaxEachClientTaskNum() {
		return maxEachClientTaskNum;
	}

	public void setMaxEachClientTaskNum(int maxEachClientTaskNum) {
		this.maxEachClientTaskNum = maxEachClientTaskNum;
	}

	public Charsets getRecvCharset() {
		return recvCharset;
	}

	public void setRecvCharset(Charsets recvCharset) {
		this.recvCharset = recvCharset;
	}

	public Charsets getSendCharset() {
		return sendCharset;
	}

	public String getRecvDelimiter() {
		return recvDelimiter;
	}

	public void setRecvDelimiter(String recvDelimiter) {
		this.recvDelimiter = recvDelimiter;
	}

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public IHandler getHandler() {
		return handler;
	}

	public void setHandler(IHandler handler) {
		this.handler = handler;
	}
}
