/*
 * Gathers, for one adapter name, the adapter row and the template, field, variable and report
 * rules its template name points to. All of them are fetched through ConfDao when the named
 * constructor runs. As a TimerTask it can be scheduled, and run only takes fileLock for a moment.
 * Getters and setters expose each loaded piece.
 */
package com.solretec.frame.tdta.entity;

import com.solretec.frame.tdta.dao.ConfDao;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 规则，聚合了跟这个适配器所有相关的规则对象。
 */
public class AllRule extends TimerTask {

	/** 适配器名称 */
	private String adapterName = null;

	/** 模板名称 */
	private String templateName = null;

	/** 适配器(数据源)配置规则 */
	private Adapter adapter = null;

	/** 日志模板配置规则对象 */
	private Template template = null;

	/** 字段规则 */
	private List<RuleField> ruleFields = null;

	/** 变量规则 */
	private List<RuleVariable> ruleVariables = null;

	/** 上报规则 */
	private List<Report> reports = null;

	/** 是否定时加载配置规则，外部可直接访问 */
	protected boolean reflash = false;

	/** 配置规则重新加载时间（秒） */
	protected long reflashPeriod = 60;

	/** 计时器 */
	protected Timer timer;

	/** 文件锁 */
	protected Object fileLock = new Object();

	/**
	 * Loads nothing; every rule field stays null until it is set through the setters.
	 */
	public AllRule(){
		
	}
	
	/**
	 * AllRule的构造
	 * 
	 * @param adapterName
	 */
	public AllRule(String adapterName) {
		super();
		this.adapterName = adapterName;
		// Loading runs inside the constructor, so the object is filled before the caller receives
		// it.
		init();
	}

	/**
	 * 初始化配置规则对象
	 */
	private void init() {
		// 1、数据源(适配器)配置规则
		adapter = ConfDao.getAdapter(adapterName);
		// When no adapter is found, the template name and all the rule objects stay null, so
		// callers check getAdapter first.
		if (null == adapter) {
			return;
		}

		// 2、日志模板配置规则对象
		this.templateName = adapter.getTemplateName();
		template = ConfDao.getTemplate(this.templateName);

		// 3、字段规则
		ruleFields = ConfDao.getRuleFields(this.templateName);

		// 4、变量规则
		ruleVariables = ConfDao.getRuleVariables(this.templateName);

		// 5、上报规则
		reports = ConfDao.getReports(this.templateName);
	}

	public String getAdapterName() {
		return adapterName;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public List<RuleField> getRuleFields() {
		return ruleFields;
	}

	public void setRuleFields(List<RuleField> ruleFields) {
		this.ruleFields = ruleFields;
	}

	public List<RuleVariable> getRuleVariables() {
		return ruleVariables;
	}

	public void setRuleVariables(List<RuleVariable> ruleVariables) {
		this.ruleVariables = ruleVariables;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public boolean isReflash() {
		return reflash;
	}

	public void setReflash(boolean reflash) {
		this.reflash = reflash;
	}

	public long getReflashPeriod() {
		return reflashPeriod;
	}

	public void setReflashPeriod(long reflashPeriod) {
		this.reflashPeriod = reflashPeriod;
	}

	@Override
	public void run() {
		// 定时任务体，目前只获取文件锁，不做任何处理
		synchronized (fileLock) {
		}
	}

	public List<Report> getReports() {
		return reports;
	}

	public void setReports(List<Report> reports) {
		this.reports = reports;
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
	}
	
	public static void main(String[] args) {
		// Loads the rules for adapter "ad1" and prints them through the reflective toString.
		AllRule a = new AllRule("ad1");
		System.out.println(a);
	}
}
