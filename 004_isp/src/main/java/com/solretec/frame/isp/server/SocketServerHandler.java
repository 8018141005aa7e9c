/*
 * Handles each socket message. It parses the XML into a Command, adds the client's IP to its
 * input, lets AdapterMgr execute it, then writes the same command back as XML on the same session.
 * An error raised while processing is only logged with the client IP; nothing is written back for
 * it here.
 */
package com.solretec.frame.isp.server;

import com.solretec.frame.isp.Param;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.convert.ConvertUtils;
import com.solretec.frame.isp.services.manager.AdapterMgr;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.pub.net.socket.nio.server.session.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket接口服务handler：消息解析为 Command，经 AdapterMgr 执行后把命令写回。
 */
public class SocketServerHandler implements IHandler {
	private static final Logger LOG = LoggerFactory.getLogger(SocketServerHandler.class);

	@Override
	public void onSessionCreated(ISession session) throws Exception {
	}

	@Override
	public void onMessageReceived(ISession iSession, Object message) throws Exception {
		// The cast needs the server's own Session type, because that type supplies the client IP
		// used below.
		Session session = (Session) iSession;
		String msgStr = message.toString();
		LOG.debug("接收到的信息：\n" + msgStr);

		Command cmd = ConvertUtils.xmlStringToCommand(msgStr);
		// 客户端IP，登录时用于生成sessionId
		cmd.getInMap().put(Param.IP_KEY, session.getIp());
		AdapterMgr.getInstance().execute(cmd);
		String reCmd = ConvertUtils.commandToXmlString(cmd);
		session.write(reCmd);
		LOG.debug("返回的信息：\n" + reCmd);
	}

	@Override
	public void onExceptionCaught(ISession session, Throwable cause) {
		LOG.error("socket消息处理异常：" + ((Session) session).getIp(), cause);
	}

}
