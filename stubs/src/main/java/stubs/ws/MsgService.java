/*
 * Stand-in for the SOAP service that the collector's web-service task (WebservicesClient) polls.
 * Published with javax.xml.ws.Endpoint (JAX-WS RI) at http://127.0.0.1:<port>/msg, WSDL at
 * http://127.0.0.1:<port>/msg?wsdl. Its operation getMsg returns the next line of a text file at
 * each call, and an empty text once the file is used up.
 */
package stubs.ws;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;

@WebService(serviceName = "MsgService", targetNamespace = "http://stubs/ws")
public class MsgService {

	private final List<String> lines;
	private int next = 0;

	public MsgService(String file) throws IOException {
		lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
	}

	/**
	 * @param client the caller's name (only printed)
	 * @return the next line of the file, "" when none is left
	 */
	@WebMethod
	public synchronized String getMsg(@WebParam(name = "client") String client) {
		String msg = next < lines.size() ? lines.get(next++) : "";
		System.out.println("getMsg(client=" + client + ") -> " + msg);
		return msg;
	}

	/**
	 * Publishes the service on http://127.0.0.1:port/msg.
	 */
	public static Endpoint publish(int port, String file) throws IOException {
		return Endpoint.publish("http://127.0.0.1:" + port + "/msg", new MsgService(file));
	}

	/** args: port file */
	public static void main(String[] args) throws IOException {
		publish(Integer.parseInt(args[0]), args[1]);
		System.out.println("MsgService: WSDL at http://127.0.0.1:" + args[0] + "/msg?wsdl, lines of " + args[1]);
	}
}
