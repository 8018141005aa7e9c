/*
 * Holds the settings NioSocketClient.start reads: a SocketBean fixed at construction, plus a
 * handler and logging flag that can be changed. The handler must be set before start, because
 * start calls onSessionCreated on it at once.
 */
package com.solretec.pub.net.socket.nio.client;

import com.solretec.pub.connector.bean.SocketBean;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;

/**
 * socket客户端配置
 */
public class NioClientConfig {

	private final SocketBean socketBean;
	private IHandler handler;
	/** logs connecting and disconnecting at info level */
	private boolean logMode = true;

	public NioClientConfig(SocketBean socketBean) {
		this.socketBean = socketBean;
	}

	public SocketBean getSocketBean() {
		return socketBean;
	}

	public IHandler getHandler() {
		return handler;
	}

	public void setHandler(IHandler handler) {
		this.handler = handler;
	}

	public boolean isLogMode() {
		return logMode;
	}

	public void setLogMode(boolean logMode) {
		this.logMode = logMode;
	}
}
