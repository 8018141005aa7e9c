/*
 * Holds one communication-service command and converts it between an XML message, its in-memory
 * parameter maps and JSON strings. parseXml reads the header, result fields, times and the
 * inParaList and outParaList sections into maps. toXml writes the same fields back, with toParaXml
 * rendering nested maps and lists. The JSON methods keep the inherited JSON string fields and the
 * two maps in step, and the copy constructor uses them to rebuild the maps.
 */
package com.solretec.frame.isp.bean;

import com.solretec.frame.isp.convert.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * <p>
 * 描述：通信服务命令具体实体
 * </p>
 * <p>
 * 功能：实现XML协议的解析和生成
 * </p>
 */

public class Command_bak extends BaseCommand_bak {

	/** 结果码的常量定义 */
	public final static int RS_SUCCESS = 0; // 业务正确
	public final static int RS_INVALID_FORMAT = 1; // 协议格式错
	public final static int RS_CMD_NOACCEPT = 2; // 命令码不接收不支持
	public final static int RS_INVALID_PARA = 3; // 业务参数错
	public final static int RS_INFC_ERROR = 4; // WhoAmI或bean形态检验不通过
	public final static int RS_PERMISSION_LIMIT = 5; // 没有权限
	public final static int RS_TIME_OUT = 6; // 访问底层服务时出现的问题
	public final static int RS_IF_RETURN_ERROR = 7; // 返回的消息格式错误
	public final static int RS_LOGIN_TIMEOUT = 8; // 登陆超时，需要重新登陆
	public final static int RS_LOGIN_FALSE = 9; // 用户ID和密码不匹配
	public final static int RS_OHTER= 99; // 其它未定义错误

	/** 输入参数的Map集合描述 */
	private Map inParaMap = new HashMap();

	/** 返回参数的Map集合描述 */
	private Map outParaMap = new HashMap();

	/** 操作的启动时间 */
	private Date startTime;

	/** 操作的结束时间 */
	private Date endTime;

	/** 日期格式化对象 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Command_bak() {

	}

	/**
	 * Copies only the command code, session id and the two JSON strings, then decodes each string
	 * into its map. A null string leaves that map as the empty HashMap from the field initializer.
	 * resultCode, resultDesc and the times are not copied.
	 */
	public Command_bak(BaseCommand_bak cmd) {
		this.cmdCode = cmd.cmdCode;
		this.sessionId = cmd.sessionId;
		this.inParaListJsonStr = cmd.inParaListJsonStr;
		this.outParaListJsonStr = cmd.outParaListJsonStr;
		deCodeInParaListJson();
		deCodeOutParaListJson();
	}

	/**
	 * <p>
	 * 将XML格式的命令字符串解析为命令对象
	 * </p>
	 * 
	 * @param str
	 * @return
	 */
	public boolean parseXml(String str) {
		// Stays false unless every step succeeds. Malformed XML, a non-numeric resultCode or a
		// time not in yyyy-MM-dd HH:mm:ss is printed and gives false, leaving any fields already
		// set.
		boolean result = false;
		InputStreamReader reader = null;
		try {
			// Input must be a bare command element; a string that already has its own XML
			// declaration would then carry a second one and fail to parse.
			str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + str;
			reader = new InputStreamReader(new ByteArrayInputStream(str
					.getBytes()));
			SAXBuilder builder = new SAXBuilder();
			// 禁止加载外部实体和外部DTD
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(reader);
			Element rootElm = doc.getRootElement();
			this.cmdCode = rootElm.getChildTextTrim("cmdCode");
			this.sessionId = rootElm.getChildTextTrim("sessionId");
			if (rootElm.getChild("inParaList") != null) {
				// inParaList goes through parserParaMap2, so repeated child names keep only the
				// last one, while outParaList uses parserParaMap, which gathers repeats into
				// lists.
				inParaMap = parserParaMap2(rootElm.getChild("inParaList"));
			}
			if (rootElm.getChild("resultCode") != null) {
				String s = rootElm.getChildTextTrim("resultCode");
				// An empty resultCode element keeps the previous value instead of failing
				// Integer.parseInt.
				if (!s.equals("")) {
					this.resultCode = Integer.parseInt(s);
				}
			}
			this.resultDesc = rootElm.getChildTextTrim("resultDesc");
			if (rootElm.getChild("startTime") != null) {
				String s = rootElm.getChildTextTrim("startTime");
				if (!s.equals("")) {
					this.startTime = sdf.parse(s);
				}
			}
			if (rootElm.getChild("endTime") != null) {
				String s = rootElm.getChildTextTrim("endTime");
				if (!s.equals("")) {
					this.endTime = sdf.parse(s);
				}
			}
			if (rootElm.getChild("outParaList") != null) {
				outParaMap = parserParaMap(rootElm.getChild("outParaList"));
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
		return result;
	}

	/**
	 * 解析Map的数据模型
	 * @param mapE
	 * @return
	 */
	private Map parserParaMap(Element mapE) {
		// A leaf maps its name to trimmed text. An element with children is parsed recursively and
		// appended to a List under its name. For example, two row elements holding id 1 and id 2
		// give {row=[{id=1},{id=2}]}, and a single row still gives a one-item list. Repeated leaf
		// names overwrite, keeping the last.
		Map m = new HashMap();
		List<Element> l = mapE.getChildren();
		for (int i = 0; i < l.size(); i++) {
			Element e = l.get(i);
			if (e.getChildren().size() == 0) {
				m.put(e.getName(), e.getTextTrim());
			} else {
				List subl = (List) m.get(e.getName());
				if (subl == null) {
					subl = new ArrayList();
					m.put(e.getName(), subl);
				}
				subl.add(parserParaMap(e));
			}
		}
		return m;
	}

	private Map parserParaMap2(Element mapE) {
		// A branch element is stored directly as a nested Map, so the sample in main gives
		// {array1={group1-key1=value1, group1-key2=value2}, array2={...}}.
		Map m = new HashMap();
		List<Element> l = mapE.getChildren();
		for (int i = 0; i < l.size(); i++) {
			Element e = l.get(i);
			if (e.getChildren().size() == 0) {
				m.put(e.getName(), e.getTextTrim());
			} else {
				m.put(e.getName(), parserParaMap2(e));
			}
		}
		return m;
	}

	/**
	 * 将命令对象转换为XML格式的字符串
	 * 
	 * @return
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<command>\n");
		sb.append(" <cmdCode>" + this.cmdCode + "</cmdCode>\n");
		sb.append(" <sessionId>" + this.sessionId + "</sessionId>\n");
		sb.append(" <inParaList>\n");
		sb.append(toParaXml("  ", this.inParaMap));
		sb.append(" </inParaList>\n");
		// resultCode and resultDesc are written only when resultCode is not -1, and a null
		// resultDesc becomes an empty element. cmdCode and sessionId are concatenated unescaped,
		// so a null one is written as the text null.
		if (this.resultCode != -1) {
			sb.append(" <resultCode>" + this.resultCode + "</resultCode>\n");
			if (this.resultDesc != null) {
				sb.append(" <resultDesc>" + new XMLOutputter().escapeElementEntities(this.resultDesc) + "</resultDesc>\n");
			} else {
				sb.append(" <resultDesc></resultDesc>\n");
			}
		}
		sb.append(" <outParaList>\n");
		sb.append(toParaXml("  ", this.outParaMap));
		sb.append(" </outParaList>\n");

		// The times use the same pattern parseXml reads, so they survive a round trip; null times
		// are omitted.
		if (startTime != null) {
			sb.append(" <startTime>" + sdf.format(startTime) + "</startTime>\n");
		}
		if (endTime != null) {
			sb.append(" <endTime>" + sdf.format(endTime) + "</endTime>\n");
		}
		sb.append("</command>\n");
		return sb.toString();
	}

	/**
	 * 将Map格式的多维数据模型还原成XML格式的多维数据模型描述
	 * @param prex
	 * @param m
	 * @return
	 */
	public String toParaXml(String prex, Map m) {
		// Each entry becomes an element named by its key, and nested levels double prex ("  ",
		// then "    ", then "        "). Keys are not escaped, and element order follows the map's
		// iteration order.
		StringBuffer sb = new StringBuffer();
		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			Object o = m.get(key);
			// A null value becomes an empty element, which parses back as an empty string.
			if (o == null) {
				sb.append(prex + "<" + key + ">");
				sb.append("");
				sb.append("</" + key + ">\n");
			} else if (o instanceof String) {
				sb.append(prex + "<" + key + ">");
				sb.append(new XMLOutputter().escapeElementEntities((String) o));
				sb.append("</" + key + ">\n");
			} else if (o instanceof Integer) {
				sb.append(prex + "<" + key + ">");
				sb.append(o);
				sb.append("</" + key + ">\n");
			} else if (o instanceof Double) {
				sb.append(prex + "<" + key + ">");
				sb.append(o);
				sb.append("</" + key + ">\n");
			} else if (o instanceof Float) {
				sb.append(prex + "<" + key + ">");
				sb.append(o);
				sb.append("</" + key + ">\n");
			} else if (o instanceof Long) {
				sb.append(prex + "<" + key + ">");
				sb.append(o);
				sb.append("</" + key + ">\n");
			} else if (o instanceof Date) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateStr = format.format(o);
				sb.append(prex + "<" + key + ">");
				sb.append(dateStr);
				sb.append("</" + key + ">\n");
			} else if (o instanceof Map) {
				sb.append(prex + "<" + key + ">");
				sb.append("\n" + toParaXml(prex + prex, (Map) o));
				sb.append(prex + "</" + key + ">\n");
			} else if (o instanceof List) {
				// Each item is written as its own element under the same key, the shape
				// parserParaMap reads back as a list; parserParaMap2 would keep only the last.
				// Every item must be a Map, and an empty list writes nothing.
				List l = (List) o;
				for (int i = 0; i < l.size(); i++) {
					sb.append(prex + "<" + key + ">\n");
					sb.append(toParaXml(prex + prex, (Map) l.get(i)) + "\n");
					sb.append(prex + "</" + key + ">\n");
				}
			} else {
				// Values of any other type are reported on standard error and dropped from the
				// output.
				System.err
						.println("com.solretec.frame.permises.server.bean.Command：不可识别的参数："
								+ o);
			}
		}
		return sb.toString();
	}

	/**
	 * 将输入参数的Map结构转换为这但的Json字符表示
	 * 
	 * @return
	 */
	public boolean codeInParaListJson() {
		// The code methods overwrite the JSON strings from the current maps and always return
		// true. Call them after changing a map and before reading the JSON fields.
		this.inParaListJsonStr = JsonUtil.getBasetJsonData(inParaMap);
		return true;
	}

	public boolean deCodeInParaListJson() {
		// A null JSON string leaves the current map untouched rather than clearing it.
		if (this.inParaListJsonStr != null) {
			this.inParaMap = JsonUtil.getMapFromSimpleJson(inParaListJsonStr);
		}
		return true;
	}

	public boolean codeOutParaListJson() {
		this.outParaListJsonStr = JsonUtil.getBasetJsonData(this.outParaMap);
		return true;
	}

	public boolean deCodeOutParaListJson() {
		if (this.outParaListJsonStr != null) {
			this.outParaMap = JsonUtil
					.getMapFromSimpleJson(this.outParaListJsonStr);
		}
		return true;
	}

	@Override
	public String toString() {
		return toXml();
	}

	/**
	 * 测试方法
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		String str = "";
		str += "<command>\n";
		str += "  <cmdCode>demo</cmdCode>\n";
		str += "  <sessionId>ktest</sessionId>\n";
		str += "  <inParaList>\n";
		str += "    <paramInt><a>ay</a><b>by</b></paramInt>\n";
		str += "    <paramString>do something</paramString>\n";
		str += "  </inParaList>\n";
		str += "</command>\n";

		/* 数组的写法 */
		str = "";
		str += "<command>\n";
		str += "  <cmdCode>demo</cmdCode>\n";
		str += "  <sessionId>ktest</sessionId>\n";
		str += "  <inParaList>\n";
		str += "    <array1>\n";
		str += "      <group1-key1>value1</group1-key1>\n";
		str += "      <group1-key2>value2</group1-key2>\n";
		str += "    </array1>\n";
		str += "    <array2>\n";
		str += "      <group2-key2>value2</group2-key2>\n";
		str += "      <group2-key1>value1</group2-key1>\n";
		str += "    </array2>\n";
		str += "  </inParaList>\n";
		str += "</command>\n";

		/* 输出表达方式 */
		Command_bak cmd = new Command_bak();
		// Only the second sample is parsed; array1 comes back as a nested Map, which the cast
		// below relies on.
		cmd.parseXml(str);
		System.out.println("Map：" + cmd.inParaMap);
		Object obj = cmd.inParaMap.get("array1");
		System.out.println("array1：" + obj);
		Map map = (Map) cmd.inParaMap.get("array1");
		System.out.println("map.get(group1-key1)：" + map.get("group1-key1"));
	}

	// ------------------------------------- get、set方法
	// -------------------------------------------------

	public Map getInParaMap() {
		return inParaMap;
	}

	public void setInParaMap(Map inParaMap) {
		this.inParaMap = inParaMap;
	}

	public Map getOutParaMap() {
		return outParaMap;
	}

	public void setOutParaMap(Map outParaMap) {
		this.outParaMap = outParaMap;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
