/*
 * Stand-in for the vendor's JMS client (com.huawei.jms), which can't be had here.
 * Written over javax.jms (activemq-client); see JmsClient.
 */
package com.huawei.jms;

/**
 * Connection settings of JmsClient.
 */
public class JmsBean {

	private String jmsIp;
	private int jmsPort;
	private String jmsUsername;
	private String jmsPassword;

	public String getJmsIp() {
		return jmsIp;
	}

	public void setJmsIp(String jmsIp) {
		this.jmsIp = jmsIp;
	}

	public int getJmsPort() {
		return jmsPort;
	}

	public void setJmsPort(int jmsPort) {
		this.jmsPort = jmsPort;
	}

	public String getJmsUsername() {
		return jmsUsername;
	}

	public void setJmsUsername(String jmsUsername) {
		this.jmsUsername = jmsUsername;
	}

	public String getJmsPassword() {
		return jmsPassword;
	}

	public void setJmsPassword(String jmsPassword) {
		this.jmsPassword = jmsPassword;
	}
}
