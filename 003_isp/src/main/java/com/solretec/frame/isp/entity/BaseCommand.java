/*
 * Holds one command's request and reply: adapter id, command, session id, input, output, return
 * code and description. The values are public fields with plain accessors. Field-level XML access
 * binds each value through its field only. recode starts at -1, a negative value that the field's
 * comment reads as not yet handled.
 */
package com.solretec.frame.isp.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 命令基类：适配器ID、命令、会话ID、输入、输出及返回码、返回描述
 */
// web service (WebservicesService) binds the public fields only, not the same-named getters too
@XmlAccessorType(XmlAccessType.FIELD)
public class BaseCommand {
	/** 适配器ID */
	public String aid;
	/** 命令 */
	public String cmd;
	/** 会话ID */
	public String sid;
	/** 输入参数 */
	public String in;
	/** 输出参数 */
	public String out;
	/** 返回码，小于0表示尚未处理 */
	public Integer recode = -1;
	/** 返回描述 */
	public String redesc;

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
