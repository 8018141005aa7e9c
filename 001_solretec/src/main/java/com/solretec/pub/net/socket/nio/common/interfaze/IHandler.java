/*
 * Callbacks a server session drives: once when it is created, once per message received, and once
 * per failure.
 */
package com.solretec.pub.net.socket.nio.common.interfaze;

/**
 * 消息处理
 */
public interface IHandler {

	void onSessionCreated(ISession session) throws Exception;

	void onMessageReceived(ISession session, Object message) throws Exception;

	void onExceptionCaught(ISession session, Throwable cause);
}
