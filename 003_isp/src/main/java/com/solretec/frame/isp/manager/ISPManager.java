/*
 * Builds the ISP components from configuration and routes commands to them. start runs its steps
 * in a fixed order: filters and translators are loaded into static maps keyed by adapter name,
 * then each enabled adapter is created and given its filter list and translator from those maps,
 * and finally the interface services start. Reflection errors are logged and that entry is
 * skipped, except a missing interface-service class, which ends start. execute then sends each
 * command to the adapter whose name equals the command's aid.
 */
package com.solretec.frame.isp.manager;

import com.solretec.frame.isp.InitConf;
import com.solretec.frame.isp.adapter.TopAdapter;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.T_ISP_ADAPTER;
import com.solretec.frame.isp.entity.T_ISP_FILTER;
import com.solretec.frame.isp.entity.T_ISP_SERVICES;
import com.solretec.frame.isp.entity.T_ISP_TRANSLATE;
import com.solretec.frame.isp.filter.Filter;
import com.solretec.frame.isp.services.InterfaceServices;
import com.solretec.frame.isp.translate.Translate;
import com.solretec.util.lang.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ISP系统管理器
 * <li>负责ISP组件（过滤器、翻译器、适配器、接口服务）的初始化，提供命令执行的入口</li>
 */
public class ISPManager {
	private Logger logger = LoggerFactory.getLogger("ISP");
	
	/**
	 * 已经启动的适配器集合
	 */
	public static Map<String,TopAdapter> adapters = null;
	
	/**
	 * 接口服务集合
	 */
	public static List<T_ISP_SERVICES> services = null;
	
	/**
	 * 已经加载的翻译器
	 */
	public static Map<String,Translate> translates = null;
	
	/**
	 * 已经加载的过滤器列表
	 */
	public static Map<String,List<Filter>> filters = null;
	
	/**
	 * 管理器单例
	 */
	public static ISPManager mgr;
	/**
	 * 启动ISP管理器
	 */
	public void start() throws Exception{
		logger.info("启动ISP管理器。");
		/* 实例化全局 */
		initFilter();
		initTranslate();
		// initAdapter reads the filters and translates maps, so it has to follow the two steps
		// above; run first, it would hit null maps.
		initAdapter();
		// Runs last, so a ClassNotFoundException thrown from it leaves start after the adapters
		// are already running.
		initInterfaceServices();
		logger.info("启动ISP管理器完成。");
	}
	
	/**
	 * 获取ISPManager的单例模式的实例对象。
	 * 
	 * @return ISP管理器的实例
	 */
	public static synchronized ISPManager getInstance() {
		// Creates the instance lazily under the class lock; start is not called here, so callers
		// start the instance themselves.
		if (mgr == null) {
			mgr = new ISPManager();
		}
		return mgr;
	}
	
	/**
	 * 初始化翻译器
	 * 
	 */
	public void initTranslate(){
		logger.info("初始化翻译器。");
		// Each call replaces the map, dropping translators from an earlier run.
		translates = new HashMap<String,Translate>();
		List<T_ISP_TRANSLATE> ts = InitConf.t_isp_translates;
		for(T_ISP_TRANSLATE confT:ts){
			String _class = confT.getS_TRANSLATE_CLASS();
			Translate tr = null;
			try {
				tr = (Translate)ObjectUtils.instanceClass(_class);
				// Keyed by S_EN_NAME, the name adapters look up; a later row with the same name
				// replaces an earlier one.
				translates.put(confT.getS_EN_NAME(), tr);
			} catch (ClassNotFoundException e) {
				logger.error("找不到【翻译类】类路径，请确认【翻译类】类路径配置！",e);
			} catch (InstantiationException e) {
				logger.error("实例化异常!",e);
			} catch (IllegalAccessException e) {
				logger.error("反射调用异常!",e);
			}
		}
		logger.info("初始化翻译器完成。");
	}
	
	/**
	 * 初始化过滤器
	 */
	public void initFilter(){
		logger.info("初始化过滤器。");
		filters = new HashMap<String,List<Filter>>();
		List<T_ISP_FILTER> fs = InitConf.t_isp_filters;
		// Sorts the shared configuration list in place, which fixes the order of each adapter's
		// filter list.
		Collections.sort(fs);
		List<Filter> lfs = null;
		//过滤器唯一性集合
		Map<String,Filter> uniqueness = new HashMap<String,Filter>();
		for(T_ISP_FILTER confF:fs){
			String _class = confF.getS_FILTER_CLASS();
			Filter ft = null;
			try {
				// Keeps one instance per filter class, so adapters that name the same class share
				// one object and its static or instance state.
				if(uniqueness.containsKey(_class)){
					ft = uniqueness.get(_class);
				}else{
					ft = (Filter)ObjectUtils.instanceClass(_class);
					uniqueness.put(_class, ft);	
				}
				// init runs each time a class appears in the configuration, so a shared filter is
				// initialised once per row; LoginFilter would reload its users each time.
				ft.init();
				// Appends to the adapter's existing list or starts a new one; put is repeated so a
				// new list gets registered.
				if(filters.containsKey(confF.getS_EN_NAME())){
					lfs = filters.get(confF.getS_EN_NAME());
				}else{
					lfs = new ArrayList<Filter>();
				}
				lfs.add(ft);
				filters.put(confF.getS_EN_NAME(), lfs);
			} catch (ClassNotFoundException e) {
				logger.error("找不到【过滤器】类路径，请确认【过滤器】类路径配置！",e);
			} catch (InstantiationException e) {
				logger.error("实例化异常!",e);
			} catch (IllegalAccessException e) {
				logger.error("反射调用异常!",e);
			}
		}
		uniqueness = null;
		logger.info("初始化过滤器完成。");
	}
	
	/**
	 * 初始化适配器
	 */
	public void initAdapter(){
		logger.info("初始化适配器。");
		adapters = new HashMap<String,TopAdapter>();
		List<T_ISP_ADAPTER> ad = InitConf.t_isp_adapters;
		for(T_ISP_ADAPTER confA:ad){
			//是否启用该适配器
			if(0==confA.getI_ENABLE()){
				// Disabled adapters never enter the map, so execute treats their commands as sent
				// to an unknown adapter.
				continue;
			}
			String _class = confA.getS_CLASS();
			TopAdapter ta = null;
			try {
				ta = (TopAdapter)ObjectUtils.instanceClass(_class);
				
				// Either lookup is null when no filter or translator is configured under this
				// adapter name.
				ta.init(confA,filters.get(confA.getS_EN_NAME()),translates.get(confA.getS_EN_NAME()));
				adapters.put(confA.getS_EN_NAME(), ta);
				ta.beforeStart();
				ta.startAdapter();
			} catch (ClassNotFoundException e) {
				logger.error("找不到【适配器】类路径，请确认【适配器】类路径配置！",e);
			} catch (InstantiationException e) {
				logger.error("实例化异常!",e);
			} catch (IllegalAccessException e) {
				logger.error("反射调用异常!",e);
			}
		}
		logger.info("初始化适配器完成。");
	}
	
	/**
	 * 初始化服务接口
	 */
	public void initInterfaceServices()throws ClassNotFoundException{
		logger.info("初始化接口服务。");
		services = new ArrayList<T_ISP_SERVICES>();
		List<T_ISP_SERVICES> ss = InitConf.conf_services;
		for(T_ISP_SERVICES confS:ss){
			if(confS.getI_ENABLE()==0)continue;
			// The entry is added before instantiation, so an enabled service whose class fails to
			// instantiate still appears in services.
			services.add(confS);
			String _class = confS.getS_CLASS();
			InterfaceServices service = null;
			try {
				service = (InterfaceServices)ObjectUtils.instanceClass(_class);
				service.start(confS);
			} catch (ClassNotFoundException e) {
				// Unlike the other init methods, a missing class here stops the loop, and the
				// services after it are not started.
				throw new ClassNotFoundException("找不到【接口服务】类路径，请确认【接口服务】类路径配置！");
			} catch (InstantiationException e) {
				logger.error("实例化异常!",e);
			} catch (IllegalAccessException e) {
				logger.error("反射调用异常!",e);
			}
		}
		logger.info("初始化接口服务完成。");
	}
	
	/**
	 * 执行命令
	 * 
	 * @param cmd 命令对象
	 * @return 是否执行成功
	 */
	public boolean execute(Command cmd) {
		// St and Et bracket the whole call, including the rejected case.
		cmd.setSt(new Date());
		// A null or unknown aid, or an adapter that was disabled or failed at start, all lead to
		// the branch below.
		TopAdapter adapter = adapters.get(cmd.getAid());
		if (adapter == null) {
			cmd.setRecode(Command.RS_CMD_NOACCEPT);
			cmd.setRedesc("适配器不存在或者适配器已经关闭！");
			cmd.setEt(new Date());
			return false;
		}
		// Once an adapter is found the method returns true; a failed adapter run shows only in the
		// RS_OHTER code and the message on cmd.
		if (!adapter.execute(cmd)) {
			cmd.setRecode(Command.RS_OHTER);
			cmd.setRedesc("命令执行失败！");
		}
		cmd.setEt(new Date());
		return true;
	}
}
