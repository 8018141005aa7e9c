/*
 * Holds the ISP settings read by Config. Each list setter also rebuilds a lookup map keyed by the
 * beans' enName field through ObjectUtils, and filters are grouped into lists per key.
 */
package com.solretec.frame.isp;

import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.FilterBean;
import com.solretec.frame.isp.bean.ServicesBean;
import com.solretec.frame.isp.bean.TranslateBean;
import com.solretec.frame.isp.bean.User;
import com.solretec.util.lang.ObjectUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 
 * @projName ：ISP
 * @className ：Param
 * @description ：ISP参数类
 *
 */
public class Param {

	/** IP键 */
	public static final String IP_KEY = "l_ip";
	/** 数据源ID */
	public static final String DS_ID = "PUB_ISP";

	/** 登录超时时间 */
	private int loginTimeOut = 20;
	/** 超级sessionId */
	private String superSessionId = "YOUR_SUPER_SESSION_ID";

	/** 控制类 */
	private String controClass = "com.solretec.frame.isp.services.manager.ISPControlImpl";

	/**
	 * Service definitions in the order Config built them.
	 */
	private List<ServicesBean> servers = null;

	/**
	 * Derived from adapters by setAdapters; setConf_adapters replaces only the map, so it can then
	 * differ from the list.
	 */
	private Map<String, AdapterBean> conf_adapters = null;

	/**
	 * Each key holds all filter beans with that enName.
	 */
	private Map<String, List<FilterBean>> conf_filters = null;

	/**
	 * Built from translates with one bean per enName key.
	 */
	private Map<String, TranslateBean> conf_translates = null;

	private List<AdapterBean> adapters = null;

	private List<FilterBean> filters = null;

	private List<TranslateBean> translates = null;

	private Map<String, User> loginUsers = null;

	public Param() {
		super();
	}

	/**
	 * Sets the maps directly and leaves the source lists null.
	 */
	public Param(List<ServicesBean> servers, Map<String, AdapterBean> conf_adapters,
			Map<String, List<FilterBean>> conf_filters, Map<String, TranslateBean> conf_translates) {
		super();
		this.servers = servers;
		this.conf_adapters = conf_adapters;
		this.conf_filters = conf_filters;
		this.conf_translates = conf_translates;
	}

	public int getLoginTimeOut() {
		return loginTimeOut;
	}

	public void setLoginTimeOut(int loginTimeOut) {
		this.loginTimeOut = loginTimeOut;
	}

	public String getSuperSessionId() {
		return superSessionId;
	}

	public void setSuperSessionId(String superSessionId) {
		this.superSessionId = superSessionId;
	}

	public String getControClass() {
		return controClass;
	}

	public void setControClass(String controClass) {
		this.controClass = controClass;
	}

	public List<ServicesBean> getServers() {
		return servers;
	}

	public void setServers(List<ServicesBean> servers) {
		this.servers = servers;
	}

	public Map<String, AdapterBean> getConf_adapters() {
		return conf_adapters;
	}

	public void setConf_adapters(Map<String, AdapterBean> conf_adapters) {
		this.conf_adapters = conf_adapters;
	}

	public Map<String, List<FilterBean>> getConf_filters() {
		return conf_filters;
	}

	public void setConf_filters(Map<String, List<FilterBean>> conf_filters) {
		this.conf_filters = conf_filters;
	}

	public Map<String, TranslateBean> getConf_translates() {
		return conf_translates;
	}

	public void setConf_translates(Map<String, TranslateBean> conf_translates) {
		this.conf_translates = conf_translates;
	}

	@Override
	public String toString() {
		// Prints every field by reflection, including both lists and maps.
		return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
	}

	public List<AdapterBean> getAdapters() {
		return adapters;
	}

	/**
	 * The list is stored before the map is built, so if building throws, the new list sits beside
	 * the old map.
	 */
	public void setAdapters(List<AdapterBean> adapters)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.adapters = adapters;
		this.conf_adapters = ObjectUtils.createMapForListAndKey(adapters, "enName", AdapterBean.class);
	}

	public List<FilterBean> getFilters() {
		return filters;
	}

	/**
	 * Same order as setAdapters, but the map groups all filters of one enName into a list.
	 */
	public void setFilters(List<FilterBean> filters)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {

		this.filters = filters;
		this.conf_filters = ObjectUtils.createMapListForListAndKey(filters, "enName", FilterBean.class);

	}

	public List<TranslateBean> getTranslates() {
		return translates;
	}

	/**
	 * Rebuilds conf_translates by enName after storing the list.
	 */
	public void setTranslates(List<TranslateBean> translates)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.translates = translates;
		this.conf_translates = ObjectUtils.createMapForListAndKey(translates, "enName", TranslateBean.class);
	}

	public Map<String, User> getLoginUsers() {
		return loginUsers;
	}

	public void setLoginUsers(Map<String, User> loginUsers) {
		this.loginUsers = loginUsers;
	}

}
