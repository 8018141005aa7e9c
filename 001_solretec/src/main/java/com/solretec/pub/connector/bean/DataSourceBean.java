/*
 * Plain holder for one database source: every setter stores its value unchanged and nothing is
 * validated. MultipleUtilityConf fills id, driver, url, username, password, pool and charset from
 * XML. DB.getConnection reads the credentials, driver, url, pool and id, plus the two connection
 * bounds, to open either a plain or a pooled connection.
 */
package com.solretec.pub.connector.bean;

/**
 * 数据源配置
 */
public class DataSourceBean {
	private String id;
	private String pool;
	private String driver;
	private String ip;
	private int port;
	private String username;
	private String password;
	private String dbname;
	private String charset;
	private String url;
	private int jconnectVersion;
	/**
	 * DB passes maxConnect and minConnect on to the pool only when they are above zero, so the
	 * default 0 leaves the pool's own limits in effect.
	 */
	private int maxConnect;
	private int minConnect;
	private int maxNewConnections;
	private String testBeforeUse;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPool() {
		return pool;
	}

	public void setPool(String pool) {
		this.pool = pool;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setJconnectVersion(int jconnectVersion) {
		this.jconnectVersion = jconnectVersion;
	}

	public int getMaxConnect() {
		return maxConnect;
	}

	public void setMaxConnect(int maxConnect) {
		this.maxConnect = maxConnect;
	}

	public int getMinConnect() {
		return minConnect;
	}

	public void setMinConnect(int minConnect) {
		this.minConnect = minConnect;
	}

	public void setMaxNewConnections(int maxNewConnections) {
		this.maxNewConnections = maxNewConnections;
	}

	public void setTestBeforeUse(String testBeforeUse) {
		this.testBeforeUse = testBeforeUse;
	}

	@Override
	public String toString() {
		// The text leaves out the password, and also ip, port and the connection limits.
		return "DataSourceBean[id=" + id + ", pool=" + pool + ", driver=" + driver + ", url=" + url + ", username=" + username + "]";
	}
}
