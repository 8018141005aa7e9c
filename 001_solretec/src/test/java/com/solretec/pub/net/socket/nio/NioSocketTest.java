package com.solretec.pub.net.socket.nio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solretec.pub.connector.bean.SocketBean;
import com.solretec.pub.net.socket.nio.client.NioClientConfig;
import com.solretec.pub.net.socket.nio.client.NioSocketClient;
import com.solretec.pub.net.socket.nio.common.envm.Charsets;
import com.solretec.pub.net.socket.nio.common.filter.finish.threadpool.ThreadPoolFilter;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.pub.net.socket.nio.server.NioServerConfig;
import com.solretec.pub.net.socket.nio.server.NioSocketServer;
import com.solretec.pub.net.socket.nio.server.session.Session;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NioSocketTest {

	/** collects what it receives; the echo flag makes it write each message back */
	static class Handler implements IHandler {
		final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		final boolean echo;

		Handler(boolean echo) { this.echo = echo; }

		public void onSessionCreated(ISession session) {}

		public void onMessageReceived(ISession session, Object message) throws Exception {
			got.add(message);
			if (echo) {
				((Session) session).write(message.toString());
			}
		}

		public void onExceptionCaught(ISession session, Throwable cause) {}
	}

	@Test
	public void echoSplitsOnDelimiter() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();

		NioServerConfig sc = new NioServerConfig();
		sc.setIp("127.0.0.1");
		sc.setPort(port);
		sc.setRecvCharset(Charsets.UTF_8);
		sc.setRecvDelimiter("</c>");
		sc.getFilterChain().addFilter("ThreadPoolFilter", new ThreadPoolFilter(1, 1));
		Handler serverHandler = new Handler(true);
		sc.setHandler(serverHandler);
		NioSocketServer server = new NioSocketServer("test", sc);
		server.start();

		SocketBean sb = new SocketBean();
		sb.setIp("127.0.0.1");
		sb.setPort(port);
		sb.setOverTime(5000L);
		sb.setRecvCharset("UTF-8");
		sb.setSendCharset("UTF-8");
		sb.setReadBuffSize(4);
		sb.setRecvDelimiter("</c>");
		NioClientConfig cc = new NioClientConfig(sb);
		Handler clientHandler = new Handler(false);
		cc.setHandler(clientHandler);
		NioSocketClient client = new NioSocketClient(cc);
		assertNull(client.getSession());
		client.start();

		((Session) client.getSession()).write("<c>中文</c>");
		assertEquals("<c>中文</c>", serverHandler.got.poll(5, TimeUnit.SECONDS));
		assertEquals("<c>中文", clientHandler.got.poll(5, TimeUnit.SECONDS));
		((Session) client.getSession()).write("<c>a</c><c>b</c>");
		assertEquals("<c>a", clientHandler.got.poll(5, TimeUnit.SECONDS));
		assertEquals("<c>b", clientHandler.got.poll(5, TimeUnit.SECONDS));

		server.stop();
		for (int i = 0; i < 50 && !client.getSession().isClosed(); i++) {
			Thread.sleep(100);
		}
		assertTrue(client.getSession().isClosed());
	}
}
