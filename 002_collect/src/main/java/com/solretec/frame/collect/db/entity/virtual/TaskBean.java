/*
 * Carries one collection task's settings as plain fields, with getters and setters and no logic.
 * The start configuration is kept as text and the job parameters as a map.
 */
package com.solretec.frame.collect.db.entity.virtual;

import java.util.Map;

/**
 * 采集任务: a T_CF_TASK row with its collector start config and the parameters handed to the job.
 */
public class TaskBean {
	private String id;
	private String clientClass;
	private String code;
	private String ip;
	private Integer port;
	private String timer;
	private String url;
	/**
	 * The start configuration as a single unparsed text.
	 */
	private String startConf;
	private Map<String, Object> params;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientClass() {
		return clientClass;
	}

	public void setClientClass(String clientClass) {
		this.clientClass = clientClass;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStartConf() {
		return startConf;
	}

	public void setStartConf(String startConf) {
		this.startConf = startConf;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		// Stores the caller's map itself, so later changes to it show through getParams.
		this.params = params;
	}
}
