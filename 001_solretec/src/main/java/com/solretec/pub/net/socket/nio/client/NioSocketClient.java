package com.solretec.pub.net.socket.nio.client;

import com.solretec.pub.connector.bean.SocketBean;
import com.solretec.pub.net.socket.nio.common.filterchain.impl.FilterChain;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.pub.net.socket.nio.server.session.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket客户端: connects, then one thread reads and hands each message (without the delimiter) to
 * the handler in the order received, and a heartbeat is sent every hbTime ms. A lost connection is
 * not re-established; start a new client.
 */
public class NioSocketClient {
	private static Logger logger = LoggerFactory.getLogger(NioSocketClient.class);

	/** the heartbeat text, sent every hbTime ms (when above 0) */
	private static final String HEARTBEAT = "heartbeat";

	private final NioClientConfig config;
	private volatile Session session;

	public NioSocketClient(NioClientConfig config) {
		this.config = config;
	}

	/**
	 * Connects (waiting at most overTime ms), calls onSessionCreated and returns; the messages are
	 * read in a thread of their own.
	 */
	public void start() throws IOException {
		final SocketBean bean = config.getSocketBean();
		final IHandler handler = config.getHandler();
		final String addr = bean.getIp() + ":" + bean.getPort();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(bean.getIp(), bean.getPort()), (int) bean.getOverTime());
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		final Session s = new Session(socket, bean.getSendCharset());
		try {
			handler.onSessionCreated(s);
		} catch (Exception e) {
			handler.onExceptionCaught(s, e);
		}
		session = s;
		if (config.isLogMode()) {
			logger.info("已连接 {}", addr);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				s.read(bean.getRecvCharset(), bean.getRecvDelimiter(), false, bean.getReadBuffSize(), handler,
						new FilterChain());
				if (config.isLogMode()) {
					logger.info("连接已断开 {}", addr);
				}
			}
		}, "NioSocketClient-" + addr).start();
		if (bean.getHbTime() > 0) {
			Thread hb = new Thread(new Runnable() {
				@Override
				public void run() {
					heartbeat(s, bean);
				}
			}, "NioSocketClient-hb-" + addr);
			hb.setDaemon(true);
			hb.start();
		}
	}

	/**
	 * Every hbTime ms sends HEARTBEAT ended by the send delimiter while the session is open; a
	 * failed send closes the session.
	 */
	private static void heartbeat(Session s, SocketBean bean) {
		String msg = HEARTBEAT + (bean.getSendDelimiter() == null ? "" : bean.getSendDelimiter());
		while (!s.isClosed()) {
			try {
				Thread.sleep(bean.getHbTime());
				if (!s.isClosed()) {
					s.write(msg);
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				logger.warn("心跳发送失败, 关闭连接 {}:{}", bean.getIp(), bean.getPort());
				s.close();
			}
		}
	}

	/** the session once connected, null before */
	public ISession getSession() {
		return session;
	}
}
