/*
 * Holds one interface call and converts it between JSON, an XML <c> element and in/out parameter
 * maps. jsonStringToCommand or xmlStringToCommand fill inMap from incoming text; an adapter puts
 * results in outMap and sets recode, redesc and et; toXmlString or toJsonString renders the reply.
 */
package com.solretec.frame.isp.entity;

import com.solretec.util.lang.EscapeUtils;
import com.solretec.util.lang.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Command extends BaseCommand {
	private Logger logger=LoggerFactory.getLogger("ISP");
	/******命令响应结果**********/
	public static final int RS_SUCCESS = 0;
	public static final int RS_INVALID_FORMAT = 1;
	public static final int RS_CMD_NOACCEPT = 2;
	public static final int RS_INVALID_PARA = 3;
	public static final int RS_INFC_ERROR = 4;
	public static final int RS_Permission_Limit = 5;
	public static final int RS_TIME_OUT = 6;
	public static final int RS_IF_RETURN_ERROR = 7;
	public static final int RS_LOGIN_TIMEOUT = 8;
	public static final int RS_LOGIN_FALSE = 9;
	public static final int RS_LOGIN_NULL = 10;
	public static final int RS_OHTER = 99;

	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Both maps start empty so adapters can put into getOutMap() at once; after toJsonString or a
	 * null setter they are null and toXmlString drops <in> or <out>.
	 */
	public Map<String, Object> inMap = new HashMap<String, Object>();
	public Map<String, Object> outMap = new HashMap<String, Object>();
	public Date st;
	// 适配器执行最终结束时间
	public Date et;

	public void setEt(Date et) {
		this.et = et;
	}

	public Command() {
	}

	/**
	 * Copies only the BaseCommand fields; in and out stay strings, inMap and outMap stay empty,
	 * and st and et stay null.
	 */
	public Command(BaseCommand cmd) {
		this.aid = cmd.aid;
		this.cmd = cmd.cmd;
		this.sid = cmd.sid;
		this.in = cmd.in;
		this.out = cmd.out;
		this.recode = cmd.recode;
		this.redesc = cmd.redesc;
	}

	/**
	 * Returns a new Command and leaves this one untouched; only the in string is parsed into
	 * inMap, and outMap is not built from out.
	 */
	public Command jsonStringToCommand(String jsonString) {
		Command command = (Command) EscapeUtils.unescapeJsonToObj(jsonString, Command.class);
		Map<String, Object> inMap = EscapeUtils.unescapeJsonToMap(command.in);
		command.setInMap(inMap);
		return command;
	}

	/**
	 * Changes this object: in and out receive the maps as JSON, then both maps are nulled so they
	 * leave the text, and getInMap and getOutMap return null afterwards, so call toXmlString first
	 * when both forms are needed.
	 */
	public String toJsonString() {
		Command cmd = this;
		cmd.setIn(EscapeUtils.escapeJson(this.inMap));
		cmd.setOut(EscapeUtils.escapeJson(this.outMap));
		cmd.setInMap(null);
		cmd.setOutMap(null);

		String jsonString = EscapeUtils.escapeJson(cmd);
		jsonString = jsonString.replace("\"inMap\":null,", "");
		jsonString = jsonString.replace("\"outMap\":null,", "");
		return jsonString;
	}

	/**
	 * The <config> wrapper lets a bare <c> fragment parse; a missing <c> or <in> child makes
	 * element() return null and the next call throw NullPointerException, and outMap, recode and
	 * redesc are not set here.
	 */
	public void xmlStringToCommand(String str) throws DocumentException {
		str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>" + str + "\n</config>";
		Element c = DocumentHelper.parseText(str).getRootElement().element("c");
		this.setAid(c.elementTextTrim("aid"));
		this.setSid(c.elementTextTrim("sid"));
		this.setCmd(c.elementTextTrim("cmd"));
		Element e = c.element("in");
		Map<String, Object> inMap = getMapForElement(e);
		this.setInMap(inMap);

	}

	/**
	 * Flattens direct children to name and trimmed text, so values are always Strings and a
	 * repeated name keeps the last one: <a> 1 </a><b>2</b> gives {a=1, b=2}.
	 */
	private Map<String, Object> getMapForElement(Element e) {
		Map<String, Object> inMap = new HashMap<String, Object>();
		List<Element> list = e.elements();
		for (Element element : list) {
			inMap.put(element.getName(), element.getTextTrim());
		}
		return inMap;
	}

	/**
	 * aid, cmd and sid appear only when non-empty, <in> and <out> only when the map is non-null,
	 * recode and redesc always, so a null redesc prints as null.
	 */
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<c>\n");
		if (!StringUtils.isEmpty(aid))
			sb.append("<aid>" + EscapeUtils.escapeXml(aid) + "</aid>\n");
		if (!StringUtils.isEmpty(cmd))
			sb.append("<cmd>" + EscapeUtils.escapeXml(cmd) + "</cmd>\n");
		if (!StringUtils.isEmpty(sid))
			sb.append("<sid>" + EscapeUtils.escapeXml(sid) + "</sid>\n");
		if (inMap != null) {
			sb.append("<in>\n");
			sb.append(toParaXml("", inMap));
			sb.append("</in>\n");
		}

		if (outMap != null) {
			sb.append("<out>\n");
			sb.append(toParaXml("", outMap));
			sb.append("</out>\n");
		}
		sb.append("<recode>" + this.recode + "</recode>\n");
		sb.append("<redesc>" + this.redesc + "</redesc>\n");
		// sdf is shared by every thread, so it is used by one at a time
		synchronized (sdf) {
			if (st != null)
				sb.append("<st>" + sdf.format(st) + "</st>\n");
			if (et != null)
				sb.append("<et>" + sdf.format(et) + "</et>\n");
		}

		sb.append("</c>");
		return sb.toString();
	}

	/**
	 * 参数转换成XML文档
	 * 
	 * @param prex
	 *            前缀
	 * @param m
	 *            参数Map
	 */
	private String toParaXml(String prex, Map m) {
		// Entries come out in the map's iteration order: null gives an empty element, Strings are
		// escaped, Integers are written as is, a Map recurses, a List writes one <key> per item
		// cast to Map, and other types are logged and dropped; with prex "" nesting is not
		// indented, so {b={c=1}} gives <b>, <c>1</c>, </b> on three lines.
		StringBuffer sb = new StringBuffer();

		Set<String> keySet = m.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			String key = it.next().toString();
			Object o = m.get(key);
			if (o == null) {
				sb.append(prex + "<" + key + ">");
				sb.append("");
				sb.append("</" + key + ">\n");
			} else if (o instanceof String) {				
				sb.append(prex + "<" + key + ">");
				sb.append(EscapeUtils.escapeXml((String) o));
				sb.append("</" + key + ">\n");
			} else if (o instanceof Integer) {
				sb.append(prex + "<" + key + ">");
				sb.append(o);
				sb.append("</" + key + ">\n");
			} else if (o instanceof Map) {
				sb.append(prex + "<" + key + ">");
				sb.append("\n" + this.toParaXml(prex + prex, (Map) o));
				sb.append(prex + "</" + key + ">\n");
			} else if (o instanceof List) {
				List l = (List) o;
				for (int i = 0; i < l.size(); i++) {
					sb.append(prex + "<" + key + ">\n");
					sb.append(this.toParaXml(prex + prex, (Map) l.get(i)) + "\n");
					sb.append(prex + "</" + key + ">\n");
				}
			} else {
				logger.error("不可识别参数：" + o);
			}
		}

		return sb.toString();
	}

	public Date getSt() {
		return st;
	}

	public void setSt(Date st) {
		this.st = st;
	}

	public Date getEt() {
		return et;
	}

	public Map<String, Object> getInMap() {
		return inMap;
	}

	public void setInMap(Map<String, Object> inMap) {
		this.inMap = inMap;
	}

	public Map<String, Object> getOutMap() {
		return outMap;
	}

	public void setOutMap(Map<String, Object> outMap) {
		this.outMap = outMap;
	}

	@Override
	public String toString() {
		return "Command [inMap=" + inMap + ", outMap=" + outMap + ", aid=" + aid + ", cmd=" + cmd + ", sid=" + sid
				+ ", in=" + in + ", out=" + out + ", redesc=" + redesc + ", recode=" + recode + ", st=" + st + ", et="
				+ et + "]";
	}
}
