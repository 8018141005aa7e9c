/*
 * Holds the state every adapter shares and declares the lifecycle each subclass implements. init
 * copies the name and enabled flag from the AdapterBean and keeps the filters and translator. It
 * also creates the send and return lists sized to maxConnection plus 2, so it must run before
 * those lists are used.
 */
package com.solretec.frame.isp.adapter;

import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.services.filter.IFilter;
import com.solretec.frame.isp.services.translate.ITranslate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TopAdapter {
	private Logger logger = LoggerFactory.getLogger(TopAdapter.class);
	protected ThreadPoolExecutor workPool;
	protected Thread dispenseThread;
	protected String adapterName;
	/**
	 * Volatile so the dispatch thread sees a change made from another thread; init sets it true
	 * only when the bean's enable value is above zero.
	 */
	protected volatile boolean enable = true;
	protected List<Command> cmdSendList;// 待分发命令
	protected List<Command> cmdReturnList;// 已执行返回的命令
	protected AdapterBean confs; // 配置参数
	protected List<IFilter> filters; // 过滤器
	protected ITranslate translate; // 翻译器

	public void init(AdapterBean confs, List<IFilter> filters,
			ITranslate translate) {
		this.confs = confs;
		this.adapterName = confs.getEnName();
		this.enable = confs.getEnable() > 0;
		this.filters = filters;
		this.translate = translate;
		// The capacity is only an initial size; ArrayList grows past it.
		cmdSendList = new ArrayList<Command>(confs.getMaxConnection() + 2);
		cmdReturnList = new ArrayList<Command>(confs.getMaxConnection() + 2);
	}

	/**
	 * Only logs the concrete class; fields stay unset until init.
	 */
	public TopAdapter() {
		logger.debug("适配器实例化成功：" + this.getClass().getName());
	}

	public List<IFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<IFilter> filters) {
		this.filters = filters;
	}

	public ITranslate getTranslate() {
		return translate;
	}

	public void setTranslate(ITranslate translate) {
		this.translate = translate;
	}

	public abstract boolean beforeStart();

	/**
	 * In ThreadPoolAdapter this combines sendCmd and waitCmd, so the caller blocks until the
	 * result or a timeout.
	 */
	public abstract boolean execute(Command cmd);

	public abstract boolean startAdapter();

	public abstract boolean stopAdapter();

	public abstract boolean sendCmd(Command cmd);

	public abstract boolean waitCmd(Command cmd);

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public AdapterBean getConfs() {
		return confs;
	}

	public void setConfs(AdapterBean confs) {
		this.confs = confs;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public List<Command> getCmdSendList() {
		return cmdSendList;
	}

	public void setCmdSendList(List<Command> cmdSendList) {
		this.cmdSendList = cmdSendList;
	}

	public List<Command> getCmdReturnList() {
		return cmdReturnList;
	}

	public void setCmdReturnList(List<Command> cmdReturnList) {
		this.cmdReturnList = cmdReturnList;
	}

}
