/*
 * Holds one adapter's configuration as read from or written to T_ISP_ADAPTER, with plain getters
 * and setters and no checks of its own. Every field uses a wrapper type, so a value never set
 * reads as null rather than zero, and code that unboxes it must check first. The run-folder test
 * builds one directly to drive an adapter without the database: enabled, one connection and a
 * three-second timeout.
 */
package com.solretec.frame.isp.bean;

import java.util.Date;

/**
 * T_ISP_ADAPTER：适配器配置
 */
public class AdapterBean {

	private Integer id;

	private String enName;// 英文名（适配器ID）

	private String cnName;// 中文名

	private String adapterClass;// 适配器类

	private Integer timeOut;// 超时时间（秒）

	private String timeQuantum;// 时间段

	private Date editTime;// 修改时间

	/**
	 * 1 enables the adapter and 0 disables it. The run-folder test reads the same value back from
	 * the I_ENABLE column after registering and after cancelling.
	 */
	private Integer enable;// 是否启用：1启用，0停用

	private Integer maxConnection;// 最大连接数

	private Integer interval;// 时间间隔

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getAdapterClass() {
		return adapterClass;
	}

	public void setAdapterClass(String adapterClass) {
		this.adapterClass = adapterClass;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public String getTimeQuantum() {
		return timeQuantum;
	}

	public void setTimeQuantum(String timeQuantum) {
		this.timeQuantum = timeQuantum;
	}

	public Date getEditTime() {
		return editTime;
	}

	public void setEditTime(Date editTime) {
		this.editTime = editTime;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public Integer getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(Integer maxConnection) {
		this.maxConnection = maxConnection;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

}
