/*
 * A blocking TCP server driven by a NioServerConfig. start() binds the socket and starts the
 * accept loop, which turns each socket into a Session, records it in the shared sessions set and
 * serves it on its own thread. serve() blocks in Session.read until the connection ends, then
 * removes the session, which frees a slot. stop() closes the listener, which ends the loop, then
 * closes all recorded sessions.
 */
package com.solretec.pub.net.socket.nio.server;

import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.server.session.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket服务端: one accepting thread named after the server and one reading thread per client.
 * Clients beyond maxClientLinkNum are refused (their connection is closed).
 */
public class NioSocketServer {
	private static Logger logger = LoggerFactory.getLogger(NioSocketServer.class);

	private final String name;
	private final NioServerConfig config;
	/**
	 * Concurrent because the accept thread adds, client threads remove and stop() iterates; its
	 * size is what the client limit is checked against.
	 */
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private ServerSocket serverSocket;

	public NioSocketServer(String name, NioServerConfig config) {
		this.name = name;
		this.config = config;
	}

	/**
	 * Listens on the configured ip:port (every address when ip is empty) and returns; a port that
	 * cannot be bound is an IllegalStateException.
	 */
	public void start() {
		String ip = config.getIp();
		InetSocketAddress addr = (ip == null || ip.isEmpty()) ? new InetSocketAddress(config.getPort())
				: new InetSocketAddress(ip, config.getPort());
		try {
			serverSocket = new ServerSocket();
			serverSocket.bind(addr);
		} catch (IOException e) {
			throw new IllegalStateException(name + " 无法监听 " + addr + ": " + e.getMessage(), e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, name).start();
		logger.info("{} 已启动, 监听 {}", name, addr);
	}

	/** 停止服务: closes the listening socket and every session, and ends the thread pool. */
	public void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			logger.warn("{} 关闭监听失败: {}", name, e.getMessage());
		}
		for (Session session : sessions) {
			session.close();
		}
		config.getFilterChain().shutdown();
		logger.info("{} 已停止", name);
	}

	private void accept() {
		// stop() closing the listener makes accept() throw; the closed check then skips the error
		// log, and this condition ends the loop.
		while (!serverSocket.isClosed()) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					logger.error(name + " 接收连接失败", e);
				}
				continue;
			}
			// Checked before the add below, so with the default limit of 50 the 51st concurrent
			// client is closed at once; only this thread adds, and removals only lower the count.
			if (sessions.size() >= config.getMaxClientLinkNum()) {
				logger.warn("{} 连接数已达上限 {}, 拒绝 {}", name, config.getMaxClientLinkNum(), socket.getInetAddress());
				try {
					socket.close();
				} catch (IOException e) {
					// refused anyway
				}
				continue;
			}
			final Session session = new Session(socket, config.getSendCharset().charset);
			sessions.add(session);
			new Thread(new Runnable() {
				@Override
				public void run() {
					serve(session);
				}
			}, name + "-" + session.getIp()).start();
		}
	}

	private void serve(Session session) {
		IHandler handler = config.getHandler();
		logger.debug("{} 客户端连接: {}", name, session.getIp());
		try {
			// A failure here is passed to onExceptionCaught but does not stop the session; reading
			// starts regardless.
			handler.onSessionCreated(session);
		} catch (Exception e) {
			handler.onExceptionCaught(session, e);
		}
		// Blocks until the peer disconnects or an error ends the read; only then is the session
		// removed from the count.
		session.read(config.getRecvCharset().charset, config.getRecvDelimiter(), true, 1024, handler,
				config.getFilterChain());
		sessions.remove(session);
		logger.debug("{} 客户端断开: {}", name, session.getIp());
	}
}
