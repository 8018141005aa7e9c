/*
 * Nothing here is validated or given a default: numbers start at 0, strings at null and
 * multiThreadMode at false, so a caller must set every value it relies on. Setters store values
 * exactly as given. Several fields have setters but no getters, so they cannot be read back
 * through this class.
 */
package com.solretec.pub.connector.bean;

/**
 * Socket 客户端的启动参数. NioSocketClient reads ip, port, overTime (connect timeout in ms),
 * the charsets, readBuffSize, recvDelimiter, hbTime and sendDelimiter (heartbeat); the other values
 * are only kept.
 */
public class SocketBean {

	private String ip;
	private int port;
	private int blockTime;
	private int sleepTime;
	/**
	 * hbTime, overTime and waitDisconTime are long, while blockTime and sleepTime are int, so
	 * values beyond the int range fit only in the first three.
	 */
	private long hbTime;
	private long overTime;
	private long waitDisconTime;
	/**
	 * Charsets are kept as names, not Charset objects, so an unknown name goes unnoticed here and
	 * fails only where it is later looked up.
	 */
	private String recvCharset;
	private String sendCharset;
	private int readBuffSize;
	private int writeBuffSize;
	/**
	 * Delimiters are plain strings, and null means none was set.
	 */
	private String recvDelimiter;
	private String sendDelimiter;
	private String disconCmd;
	private int maxClientLinkNum;
	private int maxEachClientTaskNum;
	private boolean multiThreadMode;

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

	public void setBlockTime(int blockTime) {
		this.blockTime = blockTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public long getHbTime() {
		return hbTime;
	}

	public void setHbTime(long hbTime) {
		this.hbTime = hbTime;
	}

	public long getOverTime() {
		return overTime;
	}

	public void setOverTime(long overTime) {
		this.overTime = overTime;
	}

	public void setWaitDisconTime(long waitDisconTime) {
		this.waitDisconTime = waitDisconTime;
	}

	public String getRecvCharset() {
		return recvCharset;
	}

	public void setRecvCharset(String recvCharset) {
		this.recvCharset = recvCharset;
	}

	public String getSendCharset() {
		return sendCharset;
	}

	public void setSendCharset(String sendCharset) {
		this.sendCharset = sendCharset;
	}

	public int getReadBuffSize() {
		return readBuffSize;
	}

	public void setReadBuffSize(int readBuffSize) {
		this.readBuffSize = readBuffSize;
	}

	public void setWriteBuffSize(int writeBuffSize) {
		this.writeBuffSize = writeBuffSize;
	}

	public String getRecvDelimiter() {
		return recvDelimiter;
	}

	public void setRecvDelimiter(String recvDelimiter) {
		this.recvDelimiter = recvDelimiter;
	}

	public String getSendDelimiter() {
		return sendDelimiter;
	}

	public void setSendDelimiter(String sendDelimiter) {
		this.sendDelimiter = sendDelimiter;
	}

	public void setDisconCmd(String disconCmd) {
		this.disconCmd = disconCmd;
	}

	public void setMaxClientLinkNum(int maxClientLinkNum) {
		this.maxClientLinkNum = maxClientLinkNum;
	}

	public void setMaxEachClientTaskNum(int maxEachClientTaskNum) {
		this.maxEachClientTaskNum = maxEachClientTaskNum;
	}

	public void setMultiThreadMode(boolean multiThreadMode) {
		this.multiThreadMode = multiThreadMode;
	}
}
