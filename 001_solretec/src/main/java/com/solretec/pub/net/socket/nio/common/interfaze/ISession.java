package com.solretec.pub.net.socket.nio.common.interfaze;

/**
 * 会话
 */
public interface ISession {

	/** true once the peer closed the connection, an error ended it, or it was closed here */
	boolean isClosed();
}
