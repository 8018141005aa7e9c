package com.solretec.pub.net.socket.nio.server.session;

import com.solretec.pub.net.socket.nio.common.filterchain.impl.FilterChain;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个socket连接的会话 (used by the server and the client).
 */
public class Session implements ISession {
	private static Logger logger = LoggerFactory.getLogger(Session.class);

	private final Socket socket;
	private final Charset sendCharset;
	private volatile boolean closed = false;

	public Session(Socket socket, String sendCharset) {
		this.socket = socket;
		this.sendCharset = Charset.forName(sendCharset);
	}

	/** 对端IP */
	public String getIp() {
		return socket.getInetAddress().getHostAddress();
	}

	/** Sends the text as it is (no delimiter is added), encoded in the send charset. */
	public void write(String msg) throws IOException {
		byte[] bytes = msg.getBytes(sendCharset);
		synchronized (this) {
			OutputStream out = socket.getOutputStream();
			out.write(bytes);
			out.flush();
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/**
	 * Reads until the connection ends, splits the text on the delimiter and hands every message to
	 * handler.onMessageReceived through the chain. keepDelimiter leaves the delimiter at the end of
	 * each message. The session is closed at the end; an error that ended it goes to
	 * onExceptionCaught.
	 */
	public void read(String recvCharset, String delimiter, boolean keepDelimiter, int buffSize,
			final IHandler handler, FilterChain chain) {
		StringBuilder buf = new StringBuilder();
		char[] cbuf = new char[buffSize > 0 ? buffSize : 1024];
		try {
			Reader in = new InputStreamReader(socket.getInputStream(), Charset.forName(recvCharset));
			int n;
			while ((n = in.read(cbuf)) != -1) {
				buf.append(cbuf, 0, n);
				int idx;
				while ((idx = buf.indexOf(delimiter)) >= 0) {
					int end = idx + delimiter.length();
					final String msg = buf.substring(0, keepDelimiter ? end : idx);
					buf.delete(0, end);
					logger.debug("{} 接收: {}", getIp(), msg);
					chain.execute(new Runnable() {
						@Override
						public void run() {
							try {
								handler.onMessageReceived(Session.this, msg);
							} catch (Exception e) {
								logger.debug("消息处理异常", e);
								handler.onExceptionCaught(Session.this, e);
							}
						}
					});
				}
			}
		} catch (IOException e) {
			if (!closed) {
				handler.onExceptionCaught(this, e);
			}
		} finally {
			close();
		}
	}
}
