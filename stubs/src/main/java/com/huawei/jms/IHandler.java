/*
 * Stand-in for the vendor's JMS client (com.huawei.jms), which can't be had here.
 * Written over javax.jms (activemq-client); see JmsClient.
 */
package com.huawei.jms;

/**
 * Receives each message that JmsClient takes from its destination.
 */
public interface IHandler {

	/**
	 * @param msg the received javax.jms.Message
	 */
	void onMessageReceived(Object msg) throws Exception;
}
