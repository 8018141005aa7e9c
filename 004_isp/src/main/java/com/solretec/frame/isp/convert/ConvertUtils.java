/*
 * Converts Command objects to and from XML and JSON text. For XML input, getRootElement adds a
 * declaration when one is missing and parses with dom4j, with external entities and DTD loading
 * turned off. xmlStringToCommand then reads aid, cmd, sid and the children of in.
 * commandToXmlString writes a c element and lets toParaXml render the maps recursively.
 * commandToJsonString moves the maps into the in and out strings before serializing, which changes
 * the Command passed in.
 */
package com.solretec.frame.isp.convert;

import com.solretec.frame.isp.bean.Command;
import com.solretec.util.lang.EscapeUtils;
import com.solretec.util.lang.StringUtils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ConvertUtils {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";

	private static final String HEAD_GBK = "<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n";

	/**
	 * The input must contain an in element. Without one, root.element returns null and createInMap
	 * fails on it.
	 */
	public static Command xmlStringToCommand(String xmlStr) throws DocumentException {
		Command command = new Command();
		Element root = getRootElement(xmlStr);
		String aid = root.elementTextTrim("aid");
		String cmd = root.elementTextTrim("cmd");
		String sid = root.elementTextTrim("sid");

		command.setAid(aid);
		command.setCmd(cmd);
		command.setSid(sid);

		Map<String, Object> inMap = createInMap(root.element("in"));
		command.setInMap(inMap);

		command.setXmlStr(xmlStr);
		return command;
	}
	
	/**
	 * Each child element becomes one entry. A later child with the same name overwrites an earlier
	 * one. A child with no text of its own, such as b in <b><x>2</x></b>, is stored as its own XML
	 * with tabs turned into two spaces. toParaXml later writes such a string back unwrapped.
	 */
	private static Map<String, Object> createInMap(Element element) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator it = element.elementIterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();
			String value = node.getText().trim();
			if (StringUtils.isEmpty(value)) {
				value = node.asXML().replace("\t", "  ").trim();
			}
			map.put(node.getName(), value);
		}
		return map;
	}

	public static Element getRootElement(String xmlStr) throws DocumentException {
		return getRootElement(xmlStr, "UTF-8");
	}

	/**
	 * The declaration check matches "<?xml" anywhere in the text. The encoding argument only
	 * chooses which declaration gets added, since the text is read as already-decoded characters.
	 */
	public static Element getRootElement(String xmlStr, String encondig) throws DocumentException {
		if (!xmlStr.contains("<?xml")) {
			if ("gbk".equalsIgnoreCase(encondig))
				xmlStr = HEAD_GBK + xmlStr;
			else
				xmlStr = HEAD + xmlStr;
		}
		Document doc = null;
		Element root = null;
		SAXReader reader = new SAXReader();
		try {
			// do not resolve external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		doc = reader.read(new StringReader(xmlStr));
		root = doc.getRootElement();
		doc = null;
		return root;
	}

	/**
	 * An instance method, unlike the rest. It first parses the JSON into a Command, then parses
	 * that Command's in string into inMap.
	 */
	public Command jsonStringToCommand(String jsonString) {
		Command command = (Command) EscapeUtils.unescapeJsonToObj(jsonString, Command.class);

		Map<String, Object> inMap = EscapeUtils.unescapeJsonToMap(command.getIn());
		command.setInMap(inMap);

		return command;
	}

	/**
	 * Changes cmd: in and out are overwritten, and both maps are null afterwards. The replace
	 * calls remove a null map entry only where a comma follows it.
	 */
	public static String commandToJsonString(Command cmd) {
		cmd.setIn(EscapeUtils.escapeJson(cmd.getInMap()));
		cmd.setOut(EscapeUtils.escapeJson(cmd.getOutMap()));
		cmd.setInMap(null);
		cmd.setOutMap(null);

		String jsonString = EscapeUtils.escapeJson(cmd);
		return jsonString.replace("\"inMap\":null,", "").replace("\"outMap\":null,", "");
	}

	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance.
	 */
	public static final ThreadLocal<SimpleDateFormat> SDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

	/**
	 * Empty or null fields are left out. recode is written only when it is above -1, so a recode
	 * of -1 gives no recode element, while 0 gives <recode>0</recode>.
	 */
	public static String commandToXmlString(Command cmd) {
		StringBuffer sb = new StringBuffer();

		sb.append("<c>\n");
		if (!StringUtils.isEmpty(cmd.getAid()))
			sb.append("<aid>" + EscapeUtils.escapeXml(cmd.getAid()) + "</aid>\n");
		if (!StringUtils.isEmpty(cmd.getCmd()))
			sb.append("<cmd>" + EscapeUtils.escapeXml(cmd.getCmd()) + "</cmd>\n");
		if (!StringUtils.isEmpty(cmd.getSid()))
			sb.append("<sid>" + EscapeUtils.escapeXml(cmd.getSid()) + "</sid>\n");
		if (cmd.getInMap() != null && cmd.getInMap().size() > 0) {
			sb.append("<in>\n");
			sb.append(toParaXml("  ", cmd.getInMap()));
			sb.append("</in>\n");
		}
		if (cmd.getOutMap() != null && cmd.getOutMap().size() > 0) {
			sb.append("<out>\n");
			sb.append(toParaXml("  ", cmd.getOutMap()));
			sb.append("</out>\n");
		}

		if (cmd.getRecode() > -1)
			sb.append("<recode>" + cmd.getRecode() + "</recode>\n");
		if (!StringUtils.isEmpty(cmd.getRedesc()))
			sb.append("<redesc>" + EscapeUtils.escapeXml(cmd.getRedesc()) + "</redesc>\n");
		if (cmd.getSt() != null)
			sb.append("<st>" + SDF.get().format(cmd.getSt()) + "</st>\n");
		if (cmd.getEt() != null)
			sb.append("<et>" + SDF.get().format(cmd.getEt()) + "</et>\n");

		sb.append("</c>");

		return sb.toString();
	}

	/**
	 * Renders each map entry with the prefix as its indent. Nesting doubles the prefix, going from
	 * 2 spaces to 4, then 8. Keys are not escaped, and the entry order follows the map.
	 */
	private static String toParaXml(String prex, Map m) {
		StringBuffer sb = new StringBuffer();
		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			Object o = m.get(key);
			// A null value becomes an empty element.
			if (o == null) {
				sb.append(prex + "<" + key + ">");
				sb.append("");
				sb.append("</" + key + ">\r\n");
			} else if (o instanceof String) {
				// A string that starts with < and ends with > is written raw, without a wrapper.
				// This matches the raw XML that createInMap stores.
				if (((String) o).matches("<[\\S\\s]+>"))
					sb.append(prex).append(o).append("\r\n");
				else {
					sb.append(prex + "<" + key + ">");
					sb.append(EscapeUtils.escapeXml((String) o));
					sb.append("</" + key + ">\r\n");
				}
			} else if (o instanceof Integer) {
				sb.append(prex + "<" + key + ">");
				sb.append(o);
				sb.append("</" + key + ">\r\n");
			} else if (o instanceof Map) {
				sb.append(prex + "<" + key + ">");
				sb.append("\r\n" + toParaXml(prex + prex, (Map) o));
				sb.append(prex + "</" + key + ">\r\n");
			} else if (o instanceof List) {
				List l = (List) o;
				for (int i = 0; i < l.size(); i++) {
					sb.append(prex + "<" + key + ">\r\n");
					sb.append(toParaXml(prex + prex, (Map) l.get(i)) + "\r\n");
					sb.append(prex + "</" + key + ">\r\n");
				}
			} else {
				System.err.println("不可识别参数：" + o);
			}
		}
		return sb.toString();
	}
}
