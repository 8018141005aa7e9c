/*
 * Stand-in for the system that the collector's socket task (002_collect SocketClient) reads from:
 * a server on a local port that sends every line of a file, each ended by \n, to each client that
 * connects, then keeps the connection open and prints what the client sends (the heartbeats) until
 * the client goes away. The file is read as UTF-8.
 *
 * Usage: java stubs.socket.LineServer <port> <file>
 */
package stubs.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineServer extends Thread {

	private final ServerSocket server;
	private final List<String> lines;
	/** the lines received from the clients */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** listens on 127.0.0.1:port at once (port 0 takes a free port, see getPort) */
	public LineServer(int port, List<String> lines) throws IOException {
		super("LineServer");
		setDaemon(true);
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.lines = lines;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "LineServer-client").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		System.out.println("client connected: " + s.getRemoteSocketAddress());
		try {
			OutputStream out = s.getOutputStream();
			int n = 0;
			for (String line : lines) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				n++;
			}
			System.out.println("sent " + n + " messages");
			// keep the connection; print what the client sends
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String got;
			while ((got = in.readLine()) != null) {
				received.add(got);
				System.out.println("received: " + got);
			}
		} catch (Exception e) {
			System.out.println("connection ended: " + e.getMessage());
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
			System.out.println("client gone");
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java stubs.socket.LineServer <port> <file>");
			System.exit(2);
		}
		List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
		LineServer ls = new LineServer(Integer.parseInt(args[0]), lines);
		System.out.println("LineServer listening on 127.0.0.1:" + ls.getPort() + ", " + lines.size() + " lines of " + args[1]);
		ls.run();
	}
}
