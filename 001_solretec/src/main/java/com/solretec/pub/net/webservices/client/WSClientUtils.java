/*
 * Calls one SOAP operation without generated stubs. It parses the WSDL to get its target namespace
 * and its first service and port, then builds a JAX-WS Dispatch for them. It sends a hand-built
 * message and returns the text of the first element in the response body.
 */
package com.solretec.pub.net.webservices.client;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Web Service 客户端工具 (SOAP 1.1, document/literal wrapped, JAX-WS Dispatch).
 */
public class WSClientUtils {

	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

	/**
	 * 调用 WSDL 所描述服务 (第一个 service 的第一个 port) 的一个操作.
	 *
	 * @param wsdl   WSDL 地址
	 * @param method 操作名
	 * @param params 参数名 -> 值, 每个参数作为一个同名子元素发送
	 * @return 返回元素的文本内容
	 */
	public static String callSendMethod(String wsdl, String method, Map<String, String> params) throws Exception {
		URL url = new URL(wsdl);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is what lets getElementsByTagNameNS below match the wsdl-namespace
		// service and port elements.
		dbf.setNamespaceAware(true);
		Document doc;
		InputStream in = url.openStream();
		try {
			doc = dbf.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		// Taken from the root element and used as the namespace of the service, port and operation
		// names.
		String tns = doc.getDocumentElement().getAttribute("targetNamespace");
		Element service = (Element) doc.getElementsByTagNameNS(WSDL_NS, "service").item(0);
		// A WSDL with no service element leaves service null, and this call throws
		// NullPointerException.
		Element port = (Element) service.getElementsByTagNameNS(WSDL_NS, "port").item(0);

		Service ws = Service.create(url, new QName(tns, service.getAttribute("name")));
		Dispatch<SOAPMessage> dispatch = ws.createDispatch(new QName(tns, port.getAttribute("name")),
				SOAPMessage.class, Service.Mode.MESSAGE);

		SOAPMessage request = MessageFactory.newInstance().createMessage();
		// The operation is the single body element, with the ns prefix. With params {a=1} the body
		// holds <ns:method><a>1</a></ns:method>.
		SOAPElement op = request.getSOAPBody().addChildElement(method, "ns", tns);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty element rather than skipped.
				Object value = e.getValue();
				op.addChildElement(e.getKey()).addTextNode(value == null ? "" : String.valueOf(value));
			}
		}
		request.saveChanges();

		SOAPBody body = dispatch.invoke(request).getSOAPBody();
		NodeList nodes = body.getChildNodes();
		// Whitespace text nodes are skipped. The first element's whole text content is returned,
		// so nested children's text is concatenated; null when the body holds no element.
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return nodes.item(i).getTextContent();
			}
		}
		return null;
	}
}
