/*
 * Carries one interface command between callers and the framework: adapter id, command code,
 * session id, input and output as JSON strings, and the return code and description. The web
 * service takes and returns this type, so its getter and setter pairs become the aid, cmd, sid,
 * in, out, recode and redesc elements of the SOAP message.
 */
package com.solretec.frame.isp.bean;

import java.io.Serializable;

/**
 * 命令基类：接口间传递的命令字段（in/out 为 JSON 串），Command 在此之上加入解析后的 Map。
 * recode 为 -1 表示尚未设置返回码。
 */
public class BaseCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String aid;// 适配器ID

	protected String cmd;// 命令码

	protected String sid;// sessionId

	protected String in;// 输入参数

	protected String out;// 输出参数

	protected Integer recode = -1;// 返回码

	protected String redesc;// 返回描述

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
	}

	public Integer getRecode() {
		return recode;
	}

	public void setRecode(Integer recode) {
		this.recode = recode;
	}

	public String getRedesc() {
		return redesc;
	}

	public void setRedesc(String redesc) {
		this.redesc = redesc;
	}

}
