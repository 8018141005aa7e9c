/*
 * Stand-in for the vendor's JMS client (com.huawei.jms), which can't be had here.
 * Written over javax.jms (activemq-client 5.18): it connects to tcp://<ip>:<port> with the
 * bean's user name and password and listens on the one queue named in DESTINATION
 * ("COLLECT.MSG"), handing every message to the handler.
 */
package com.huawei.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsClient {

	/** The queue this client listens on. */
	public static final String DESTINATION = "COLLECT.MSG";

	private static final Logger logger = LoggerFactory.getLogger(JmsClient.class);

	private final IHandler handler;
	private final JmsBean bean;

	public JmsClient(IHandler handler, JmsBean bean) {
		this.handler = handler;
		this.bean = bean;
	}

	/**
	 * Connects and starts listening; returns at once, messages arrive on the JMS session's thread.
	 */
	public void receive() throws JMSException {
		String url = "tcp://" + bean.getJmsIp() + ":" + bean.getJmsPort();
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(bean.getJmsUsername(), bean.getJmsPassword(), url);
		Connection connection = factory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer consumer = session.createConsumer(session.createQueue(DESTINATION));
		consumer.setMessageListener(new MessageListener() {
			@Override
			public void onMessage(Message message) {
				try {
					handler.onMessageReceived(message);
				} catch (Exception e) {
					logger.error("处理JMS消息失败", e);
				}
			}
		});
		connection.start();
		logger.info("JMS客户端已连接 {}, 监听队列 {}", url, DESTINATION);
	}
}
