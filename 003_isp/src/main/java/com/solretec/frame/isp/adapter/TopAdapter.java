/*
 * Base class holding the state every adapter shares. This covers its configuration row, filter
 * list, translator, dispatcher thread and worker pool, plus two command lists: one hands commands
 * to workers and one hands results back to callers. init copies the name and enabled flag from the
 * configuration row and creates fresh empty lists, so it must run before any command is sent or
 * waited for. Subclasses supply the lifecycle (beforeStart, startAdapter, stopAdapter) and the
 * send/wait pair that execute builds on.
 */
package com.solretec.frame.isp.adapter;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.T_ISP_ADAPTER;
import com.solretec.frame.isp.filter.Filter;
import com.solretec.frame.isp.translate.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 适配器顶级类，定义适配器的规范
 * 
 */
public abstract class TopAdapter {

	private Logger logger = LoggerFactory.getLogger("ISP");

	public ThreadPoolExecutor workPool;

	public Thread dispenseThread;

	protected String adapterName;

	/**
	 * volatile so the dispatcher thread sees a change made by stopAdapter or setEnable. It is true
	 * before init, which sets it from I_ENABLE being greater than zero.
	 */
	protected volatile boolean enable = true;

	/**
	 * Its monitor guards both access and the signal for new commands, so code touching it must
	 * synchronize on the list itself.
	 */
	protected List<Command> cmdSendList; // 待发送命令列表

	protected List<Command> cmdReturnList; // 返回结果命令列表

	protected T_ISP_ADAPTER confs;

	protected List<Filter> filters;

	protected Translate translate;

	public void init(T_ISP_ADAPTER confs, List<Filter> filters, Translate translate) {
		this.confs = confs;
		this.adapterName = confs.getS_EN_NAME();
		this.enable = (confs.getI_ENABLE() > 0);
		this.filters = filters;
		this.translate = translate;

		// Both lists are replaced, so calling init again drops any queued commands and unclaimed
		// results.
		cmdSendList = new ArrayList<Command>();
		cmdReturnList = new ArrayList<Command>();
	}

	public TopAdapter() {
		logger.debug("适配器实例化成功：" + this.getClass().getName());
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public Translate getTranslate() {
		return translate;
	}

	public void setTranslate(Translate translate) {
		this.translate = translate;
	}

	public abstract boolean beforeStart();

	/**
	 * 客户端命令执行
	 * 
	 * @param cmd
	 * @return
	 */
	public abstract boolean execute(Command cmd);

	/**
	 * 适配器启动
	 */
	public abstract boolean startAdapter();

	/**
	 * 适配器停止
	 */
	public abstract boolean stopAdapter();

	/**
	 * 命令发送
	 * 
	 * @param cmd
	 * @return
	 */
	public abstract boolean sendCmd(Command cmd);

	/**
	 * 命令等待接受
	 * 
	 * @param cmd
	 * @return
	 */
	public abstract boolean waitCmd(Command cmd);

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public T_ISP_ADAPTER getConfs() {
		return confs;
	}

	public void setConfs(T_ISP_ADAPTER confs) {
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
