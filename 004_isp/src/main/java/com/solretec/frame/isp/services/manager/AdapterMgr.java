/*
 * A process-wide singleton that holds the runtime maps of adapters, translators and filter chains,
 * plus the list of interface servers, all built from the Param configuration. start runs the init
 * steps in a fixed order: initAdapter looks up filters and translators by adapter name, so both
 * must already exist. execute sends a command to the adapter named by its aid and stamps start and
 * end times on it. AdapterControl works on the same adapters map through getAdapters.
 */
package com.solretec.frame.isp.services.manager;

import com.solretec.frame.isp.Config;
import com.solretec.frame.isp.Param;
import com.solretec.frame.isp.adapter.TopAdapter;
import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.bean.FilterBean;
import com.solretec.frame.isp.bean.ServicesBean;
import com.solretec.frame.isp.bean.TranslateBean;
import com.solretec.frame.isp.server.IServer;
import com.solretec.frame.isp.services.filter.IFilter;
import com.solretec.frame.isp.services.translate.ITranslate;
import com.solretec.util.lang.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ISP管理模块
 */
public class AdapterMgr {
	private static final Logger LOG = LoggerFactory.getLogger(AdapterMgr.class);

	/**
	 * 获取主函数类实例
	 * 
	 * @return
	 */
	public static AdapterMgr getInstance() {
		// Creates the instance lazily. The second check inside the lock stops two threads that
		// both saw null from each creating an instance.
		if (mgr == null) {
			synchronized (AdapterMgr.class) {
				if (mgr == null) {
					mgr = new AdapterMgr();
				}
			}
		}
		return mgr;
	}

	private Map<String, TopAdapter> adapters = null;
	private Map<String, ITranslate> translates = null;
	private Map<String, List<IFilter>> filters = null;
	private List<IServer> servers = null;

	/** 主函数类实例 */
	public static AdapterMgr mgr = null;

	/** 全局参数类 */
	private Param param = null;

	/**
	 * 执行本地命令
	 * 
	 * @param cmd
	 * @return
	 */
	public boolean execute(Command cmd) {
		// Returns false only when no adapter exists for the aid. Otherwise it returns true even if
		// the adapter failed, and the failure is carried in the return code.
		cmd.setSt(new Date());
		TopAdapter adapter = adapters.get(cmd.getAid());
		if (adapter == null) {
			cmd.setRecode(Command.RS_CMD_NOACCEPT);
			cmd.setRedesc("适配器不存在或者适配器已经关闭！");
			cmd.setEt(new Date());
			return false;
		}
		if (!adapter.execute(cmd)) {
			// A timeout code set by the adapter is kept as it is; any other failure is replaced
			// with RS_OHTER.
			if (Command.RS_TIME_OUT == cmd.getRecode().intValue()) {
				// 返回码为6时保留原结果，不作处理
			} else {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("命令执行失败！");
			}
		}
		cmd.setEt(new Date());
		return true;
	}

	/**
	 * 取适配器
	 * 
	 * @return
	 */
	public Map<String, TopAdapter> getAdapters() {
		return adapters;
	}

	/**
	 * 取过滤器
	 * 
	 * @return
	 */
	public Map<String, List<IFilter>> getFilters() {
		return filters;
	}

	/**
	 * 取配置参数
	 * 
	 * @return
	 */
	public Param getParam() {
		return param;
	}

	/**
	 * 取翻译器
	 * 
	 * @return
	 */
	public Map<String, ITranslate> getTranslates() {
		return translates;
	}

	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		LOG.info("初始化适配器。");
		// A fresh map replaces the old one on each call, so adapters added at runtime are dropped.
		adapters = new HashMap<String, TopAdapter>();
		List<AdapterBean> ad = param.getAdapters();
		for (AdapterBean confA : ad) {
			String _class = confA.getAdapterClass();
			TopAdapter ta = null;
			try {
				ta = (TopAdapter) ObjectUtils.instanceClass(_class);
				// The lookups return null for adapters that have no filter chain or translator.
				// Only the three reflection exceptions are caught, so a runtime exception from
				// init or start ends the loop and propagates.
				ta.init(confA, filters.get(confA.getEnName()), translates.get(confA.getEnName()));
				adapters.put(confA.getEnName(), ta);
				ta.beforeStart();
				ta.startAdapter();
			} catch (ClassNotFoundException e) {
				LOG.error("找不到【适配器】类路径，请确认【适配器】类路径配置！", e);
			} catch (InstantiationException e) {
				LOG.error("实例化异常!", e);
			} catch (IllegalAccessException e) {
				LOG.error("反射调用异常!", e);
			}
		}
		LOG.info("初始化适配器完成。");
	}

	/**
	 * 初始化过滤器
	 */
	public void initFilter() {
		LOG.info("初始化过滤器。");
		filters = new HashMap<String, List<IFilter>>();
		List<FilterBean> fs = param.getFilters();
		// Sorts Param's own list in place.
		Collections.sort(fs);// 这里需要根据sort进行排序，sort为过滤器链的执行顺序
		List<IFilter> lfs = null;
		Map<String, IFilter> uniqueness = new HashMap<String, IFilter>();
		for (FilterBean confF : fs) {
			String _class = confF.getFilterClass();
			IFilter ft = null;
			try {
				// Each filter class is created once and shared by every adapter that lists it.
				// init still runs for each config entry, so a shared instance is initialized more
				// than once.
				if (uniqueness.containsKey(_class)) {
					ft = uniqueness.get(_class);
				} else {
					ft = (IFilter) ObjectUtils.instanceClass(_class);
					uniqueness.put(_class, ft);
				}
				ft.init();
				// Chains are keyed by adapter name and keep the sorted order; for example filters
				// A (sort 2) and B (sort 1) on adapter x give x → [B, A].
				if (filters.containsKey(confF.getEnName())) {
					lfs = filters.get(confF.getEnName());
				} else {
					lfs = new ArrayList<IFilter>();
				}
				lfs.add(ft);
				filters.put(confF.getEnName(), lfs);
			} catch (ClassNotFoundException e) {
				LOG.error("找不到【过滤器】类路径，请确认【过滤器】类路径配置！", e);
			} catch (InstantiationException e) {
				LOG.error("实例化异常!", e);
			} catch (IllegalAccessException e) {
				LOG.error("反射调用异常!", e);
			}
		}
		uniqueness = null;
		LOG.info("初始化过滤器完成。");
	}

	/**
	 * 初始化和启动接口服务
	 * 
	 * @throws ClassNotFoundException
	 */
	public void initServer() throws ClassNotFoundException {
		LOG.info("初始化接口服务。");
		List<ServicesBean> ss = param.getServers();
		servers = new LinkedList<IServer>();

		for (ServicesBean confS : ss) {// 实例化并启动已启用的服务类
			if (confS.getI_ENABLE().intValue() == 0) {
				continue;
			}
			String _class = confS.getS_CLASS();
			IServer service = null;
			try {
				service = (IServer) ObjectUtils.instanceClass(_class);
				// The service is added before start, so a service whose start throws stays in the
				// list.
				servers.add(service);
				service.start(confS);
			} catch (ClassNotFoundException e) {
				// A missing class aborts the remaining services and start itself; any other
				// exception is logged and the loop continues.
				throw new ClassNotFoundException("找不到【接口服务】类路径，请确认【接口服务】类路径配置！");
			} catch (Exception e) {
				LOG.error("初始化异常", e);
			}
		}

		LOG.info("初始化接口服务完成。");
	}

	/**
	 * 初始化翻译器
	 */
	public void initTranslate() {
		LOG.info("初始化翻译器。");
		translates = new HashMap<String, ITranslate>();
		List<TranslateBean> ts = param.getTranslates();
		for (TranslateBean confT : ts) {
			String _class = confT.getTranslateClass();
			ITranslate tr = null;
			try {
				tr = (ITranslate) ObjectUtils.instanceClass(_class);
				// One translator per adapter name: a later entry with the same name replaces an
				// earlier one.
				translates.put(confT.getEnName(), tr);
			} catch (ClassNotFoundException e) {
				LOG.error("找不到【翻译类】类路径，请确认【翻译类】类路径配置！", e);
			} catch (InstantiationException e) {
				LOG.error("实例化异常!", e);
			} catch (IllegalAccessException e) {
				LOG.error("反射调用异常!", e);
			}
		}
		LOG.info("初始化翻译器完成。");
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapters
	 */
	public void setAdapters(Map<String, TopAdapter> adapters) {
		this.adapters = adapters;
	}

	/**
	 * 设置过滤器
	 * 
	 * @param filters
	 */
	public void setFilters(Map<String, List<IFilter>> filters) {
		this.filters = filters;
	}

	/**
	 * 设置配置类实例
	 * 
	 * @param param
	 */
	public void setParam(Param param) {
		this.param = param;
	}

	/**
	 * 设置翻译器
	 * 
	 * @param translates
	 */
	public void setTranslates(Map<String, ITranslate> translates) {
		this.translates = translates;
	}

	public List<IServer> getServers() {
		return servers;
	}

	public void setServers(List<IServer> servers) {
		this.servers = servers;
	}

	public void start() throws Exception {
		LOG.info("启动ISP管理器。");
		Config.getInstance();

		// Filters and translators must be built before adapters, since initAdapter dereferences
		// both maps; servers come last.
		initFilter();
		initTranslate();
		initAdapter();
		initServer();

		LOG.info("启动ISP管理器完成。");
	}
}
