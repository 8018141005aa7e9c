package stubs.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the system that the collector's socket task (002_collect SocketClient) reads from:
 * a server on a local port that sends the lines of a file to each client that connects, each line
 * ended by the delimiter, then keeps the connection open and prints what the client sends (the
 * heartbeats) until the client goes away. Empty lines are skipped.
 * <p>
 * Usage: {@code java stubs.socket.LineServer <port> <file> [delimiter] [charset] [pauseMs]};
 * the delimiter understands \n, \r, \t (default \n), the charset defaults to UTF-8, pauseMs is the
 * pause between two lines (default 0).
 */
public class LineServer extends Thread {

	private final ServerSocket server;
	private final List<String> lines;
	private final String delimiter;
	private final Charset charset;
	private final long pauseMs;
	/** the lines received from the clients */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** listens on 127.0.0.1:port at once (port 0 takes a free port, see getPort) */
	public LineServer(int port, List<String> lines, String delimiter, String charset, long pauseMs) throws IOException {
		super("LineServer");
		setDaemon(true);
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.lines = lines;
		this.delimiter = delimiter;
		this.charset = Charset.forName(charset);
		this.pauseMs = pauseMs;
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
				if (line.isEmpty()) {
					continue;
				}
				out.write((line + delimiter).getBytes(charset));
				out.flush();
				n++;
				if (pauseMs > 0) {
					Thread.sleep(pauseMs);
				}
			}
			System.out.println("sent " + n + " messages");
			// keep the connection; print what the client sends
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), charset));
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

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java stubs.socket.LineServer <port> <file> [delimiter] [charset] [pauseMs]");
			System.exit(2);
		}
		String delimiter = args.length > 2 ? args[2].replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t") : "\n";
		String charset = args.length > 3 ? args[3] : "UTF-8";
		long pause = args.length > 4 ? Long.parseLong(args[4]) : 0L;
		List<String> lines = Files.readAllLines(Paths.get(args[1]), Charset.forName(charset));
		LineServer ls = new LineServer(Integer.parseInt(args[0]), lines, delimiter, charset, pause);
		System.out.println("LineServer listening on 127.0.0.1:" + ls.getPort() + ", " + lines.size() + " lines of " + args[1]);
		ls.run();
	}
}
