/*
 * Stand-in for the JMS server that the collector's JMS task (JMSClient) receives from: an
 * ActiveMQ broker (activemq-broker, in memory) on tcp://127.0.0.1:<port>. Given a file, it then
 * sends each line of it as a text message to the queue that com.huawei.jms.JmsClient listens on
 * (JmsClient.DESTINATION, "COLLECT.MSG"); the queue keeps them until the collector takes them.
 */
package stubs.jms;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

import com.huawei.jms.JmsClient;

public class Broker {

	/**
	 * Starts a broker on tcp://127.0.0.1:port.
	 */
	public static BrokerService start(int port) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("collect-stub");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	/**
	 * Sends each line of the file as a text message to JmsClient.DESTINATION.
	 */
	public static void send(int port, String file) throws Exception {
		Connection conn = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		try {
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue(JmsClient.DESTINATION));
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				producer.send(session.createTextMessage(line));
				System.out.println("sent to " + JmsClient.DESTINATION + ": " + line);
			}
		} finally {
			conn.close();
		}
	}

	/** args: port [file] */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		BrokerService broker = start(port);
		System.out.println("Broker: tcp://127.0.0.1:" + port + ", queue " + JmsClient.DESTINATION);
		if (args.length > 1) {
			send(port, args[1]);
		}
		broker.waitUntilStopped();
	}
}
