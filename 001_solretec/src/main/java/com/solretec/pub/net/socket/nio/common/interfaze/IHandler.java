package com.solretec.pub.net.socket.nio.common.interfaze;

import com.solretec.pub.net.socket.nio.server.session.Session;

/**
 * 消息处理. The library calls the Session overloads; by default they go on to the ISession
 * methods, so a handler may override either kind.
 */
public interface IHandler {

	void onSessionCreated(ISession session) throws Exception;

	void onMessageReceived(ISession session, Object message) throws Exception;

	void onExceptionCaught(ISession session, Throwable cause);

	default void onSessionCreated(Session session) throws Exception {
		onSessionCreated((ISession) session);
	}

	default void onMessageReceived(Session session, Object message) throws Exception {
		onMessageReceived((ISession) session, message);
	}

	default void onExceptionCaught(Session session, Throwable cause) {
		onExceptionCaught((ISession) session, cause);
	}
}
