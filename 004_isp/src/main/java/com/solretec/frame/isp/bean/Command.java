/*
 * Carries one request through the gateway and its reply. It holds the identifiers and result
 * fields of a BaseCommand, plus the input parameters parsed into a map, an output map, request and
 * response timestamps, the raw XML, and the XML messages exchanged with other systems.
 * ConvertUtils builds instances from XML or JSON and writes them back out. The maps and lists
 * start empty, but the maps can be swapped out or set to null through their setters.
 */
package com.solretec.frame.isp.bean;

import com.solretec.frame.isp.convert.JsonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Command extends BaseCommand {

	private static final long serialVersionUID = -84192363351350895L;

	/**
	 * Result codes for the inherited recode field. ConvertUtils writes recode to XML only when it
	 * is above -1, so every code here, 0 through 99, is emitted.
	 */
	public static final int RS_SUCCESS = 0;// 网关返回成功

	public static final int RS_INVALID_FORMAT = 1;// 错误的格式

	public static final int RS_CMD_NOACCEPT = 2;// 不接受此命令

	public static final int RS_INVALID_PARA = 3;// 无效的命令参数

	public static final int RS_INFC_ERROR = 4;// 接口错误

	public static final int RS_PERMISSION_LIMIT = 5;// 操作权限受限

	public static final int RS_TIME_OUT = 6;// HLR超时,网关返回

	public static final int RS_IF_RETURN_ERROR = 7;// 接口正常返回，记录错误信息

	public static final int RS_LOGIN_TIMEOUT = 8;// 登陆超时
	
	public static final int RS_LOGIN_FALSE = 9;// 登陆失败
	
	public static final int RS_LOGIN_NULL = 10;// 登陆参数为空

	public static final int RS_OHTER = 99;// 其他

	

	/**
	 * Replaced whole by the copy constructor and by setInMap. After
	 * ConvertUtils.commandToJsonString it is null, so getInMap can return null.
	 */
	private Map<String, Object> inMap = new HashMap<String, Object>();// 获取参数内容.

	private Map<String, Object> outMap = new HashMap<String, Object>();// 输出的OUT map参数

	private Date st = null;// 请求时间戳，精确到毫秒

	private Date et = null;// 响应时间戳，精确到毫秒

	private String xmlStr;// 原始的XML

	/**
	 * No setter exists, so callers add to the list returned by the getter in place.
	 */
	private List<String> requestXmls = new LinkedList<String>(); // 发送其他系统采用XML报文,即发送给其他系统时才有

	private List<String> responseXmls = new LinkedList<String>(); // 其他系统返回XML，即返回给调用方时才有

	public Command() {

	}

	/**
	 * Copies the identifier and result fields by reference, then fills inMap by parsing the in
	 * JSON string. outMap stays empty even when out holds data, and st and et stay null.
	 */
	public Command(BaseCommand cmd) {
		this.aid = cmd.aid;
		this.cmd = cmd.cmd;
		this.sid = cmd.sid;
		this.in = cmd.in;
		this.out = cmd.out;
		this.recode = cmd.recode;
		this.redesc = cmd.redesc;
		// get inMap from inJson
		this.inMap = JsonUtil.getMapFromSimpleJson(cmd.in);

	}

	public Date getEt() {
		return et;
	}

	public Map<String, Object> getInMap() {
		return inMap;
	}

	public Map<String, Object> getOutMap() {
		return outMap;
	}

	public Date getSt() {
		return st;
	}

	public String getXmlStr() {
		return xmlStr;
	}

	public void setEt(Date et) {
		this.et = et;
	}

	public void setInMap(Map<String, Object> inMap) {
		this.inMap = inMap;
	}

	public void setOutMap(Map<String, Object> outMap) {
		this.outMap = outMap;
	}

	public void setSt(Date st) {
		this.st = st;
	}

	public void setXmlStr(String xmlStr) {
		this.xmlStr = xmlStr;
	}

	public List<String> getRequestXmls() {
		return requestXmls;
	}

	public List<String> getResponseXmls() {
		return responseXmls;
	}

	/**
	 * Leaves out xmlStr and both XML lists.
	 */
	@Override
	public String toString() {
		return "Command [inMap=" + inMap + ", outMap=" + outMap + ", aid=" + this.aid + ", cmd=" + this.cmd + ", sid=" + this.sid + ", in="
				+ this.in + ", out=" + this.out + ", redesc=" + redesc + ", recode=" + recode + ", st=" + st + ", et=" + et + "]";
	}

}
