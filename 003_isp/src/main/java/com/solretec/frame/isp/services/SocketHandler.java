/*
 * Handles messages from the NIO socket server: each message is parsed from XML into a Command, run
 * through ISPManager, and the same Command is written back to the session as XML.
 */
package com.solretec.frame.isp.services;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.manager.ISPManager;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.pub.net.socket.nio.server.session.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <code>接口服务handler</code>
 *
 */
public class SocketHandler implements IHandler {
	private Logger logger = LoggerFactory.getLogger("ISP");

	/**
	 * A message received through the ISession method is handled by the Session overload below.
	 */
	@Override
	public void onSessionCreated(ISession session) throws Exception {

	}

	@Override
	public void onMessageReceived(ISession session, Object message)
			throws Exception {
		// The cast assumes the server passes Session instances; any other ISession implementation
		// fails here with a ClassCastException.
		onMessageReceived((Session) session, message);
	}

	@Override
	public void onExceptionCaught(ISession session, Throwable cause) {

	}

	public void onSessionCreated(Session session) throws Exception {
	}

	public void onMessageReceived(Session session, Object message)
			throws Exception {
		String msgStr = message.toString();
		this.logger.debug("接收到的信息：\n" + msgStr);

		Command cmd = new Command();
		cmd.xmlStringToCommand(msgStr);
		// The client IP is added under l_ip after parsing, so the executing command sees the
		// caller's address.
		cmd.inMap.put("l_ip", session.getIp());
		ISPManager ispMag = ISPManager.getInstance();
		ispMag.execute(cmd);
		// The reply is built from the same Command after execute has filled in its results.
		String reCmd = cmd.toXmlString();
		session.write(reCmd);
		this.logger.debug("返回的信息：\n" + reCmd);
	}

	public void onExceptionCaught(Session session, Throwable cause) {
	}

}
