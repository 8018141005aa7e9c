/*
 * Builds the task table from the database once. Each active Task row becomes a TaskBean, which can
 * carry a linked collector config text and gets a parameter map merged from its JSON params and
 * its own fields. getInstn opens a connection, reads and closes it, and any failure logs, prints
 * and exits the JVM with status 1. Beans are kept in tasksMap by task ID.
 */
package com.solretec.frame.collect.config.sup;

import com.solretec.frame.collect.common.Params;
import com.solretec.frame.collect.common.StringTool;
import com.solretec.frame.collect.db.DBManager;
import com.solretec.frame.collect.db.entity.table.CollectorConfig;
import com.solretec.frame.collect.db.entity.table.Task;
import com.solretec.frame.collect.db.entity.virtual.TaskBean;
import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.db.DB;
import com.solretec.util.lang.EscapeUtils;
import com.solretec.util.lang.StringUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @describe 任务配置文件管理类
 */
public class TaskConfig {
	// 使用日志对象
	private static Logger logger = LoggerFactory.getLogger(Params.LOG_NAME);
	
	// 配置文件管理实例对象
	private MultipleUtilityConf mConf;
	
	// 处理任务的TaskBean对象集合，K为采集任务ID
	private Map<String, TaskBean> tasksMap = new HashMap<String, TaskBean>();
	
	// 配置文件管理实例化对象
	private static volatile TaskConfig instance = null;
	
	/**
	 * @describe 配置文件信息单例处理类构造函数
	 */
	protected TaskConfig() {
		mConf = new MultipleUtilityConf(Params.SPACE_BOX_NAME);
	}
	
	/**
	 * @describe 单例方式获取配置文件管理对象
	 * @return 返回单例化的配置文件管理对象
	 */
	public static TaskConfig getInstn() {
		if(instance == null) {
			synchronized(TaskConfig.class) {
				if(instance == null) {
					instance = new TaskConfig();
					// On success the connection is closed in finally.
					Connection conn = null;
					try {
						conn = DBManager.getConn();
						instance.readConfFromDB(conn);
					}
					catch(Exception e) {
						logger.error("从数据库获取任务配置失败，程序退出", e);
						
						System.err.println("从数据库获取任务配置失败，程序退出."+ e.getMessage());
						
						System.exit(1);
					}
					finally {
						DB.close(conn);
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * 从数据库中获取采集任务配置信息
	 * @param conn 数据库连接
	 * @throws Exception 单个任务配置信息错误抛出异常
	 */
	private void readConfFromDB(Connection conn) throws Exception {
		// 获取激活任务
		List<Task> tbTasks = Task.find(conn, "I_ACTIVATE = 1", 0);
		
		List<CollectorConfig> collectorConf = null;
		TaskBean tb = null;
		
		// Only rows with I_ACTIVATE = 1 reach this loop.
		for(Task dbTask : tbTasks) {
			// 获取任务配置信息
			tb = new TaskBean();
			tb.setId(dbTask.getTaskId());
			tb.setClientClass(dbTask.getClazz());
			tb.setCode(dbTask.getCode());
			tb.setIp(dbTask.getIp());
			tb.setPort(dbTask.getPort());
			tb.setTimer(dbTask.getTimer());
			tb.setUrl(dbTask.getUrl());
			// startConf stays empty unless a collector config is linked.
			tb.setStartConf("");
			
			if(dbTask.getCollectorConfId() != null) {
				collectorConf = CollectorConfig.find(conn,
						"I_ID = " + dbTask.getCollectorConfId(), 1);
				// If no CollectorConfig row matches the ID, get(0) throws and the whole load ends
				// in the exit path of getInstn.
				tb.setStartConf(collectorConf.get(0).getConfig());
			}
			// 设置任务执行过程中的传递参数
			tb.setParams(getParams(dbTask.getParams(), tb));
			
			// A repeated task ID replaces the earlier bean.
			addTask(tb.getId(), tb);
		}
	}
	
	/**
	 * 组合任务参数
	 * @param jsonStr 数据库中存储的json串
	 * @param task	任务配置
	 * @return 	返回组合后的任务参数
	 */
	private static Map<String, Object> getParams(String jsonStr, TaskBean task) {
		Map<String, Object> params = null;
		// An empty JSON string starts from an empty map; otherwise whitespace around keys and
		// values is removed before parsing into a HashMap.
		if(StringUtils.isEmpty(jsonStr))
			params = new HashMap<String, Object>();
		else {
			// 去除json字符串中的空白字符
			jsonStr = StringTool.delJsonBlankChars(jsonStr);
			// 生成传递参数集合
			params = (HashMap<String, Object>) EscapeUtils.unescapeJsonToObj(jsonStr, HashMap.class);
		}
		
		// The reserved underscore keys are written after the JSON is parsed, so they override JSON
		// keys of the same name. For example, params {"_id":"x","a":"1"} for task T1 end as _id=T1
		// and a=1, plus the other reserved keys.
		params.put("_id", task.getId());
		params.put("_clientClass", task.getClientClass());
		params.put("_startConf", task.getStartConf());
		params.put("_ip", task.getIp());
		params.put("_timer", task.getTimer());
		params.put("_port", task.getPort());
		params.put("_url", task.getUrl());
		params.put("_code", task.getCode());
		return params;
	}
	
	public Map<String, TaskBean> getTasksMap() {
		return tasksMap;
	}
	
	/**
	 * Replaces the whole map; later addTask calls write into the new one.
	 */
	public void setTasksMap(Map<String, TaskBean> tasksMap) {
		this.tasksMap = tasksMap;
	}
	
	/**
	 * @describe 添加采集任务对象至集合对象中
	 * @param key 集合对象K值
	 * @param value 添加的TaskBean对象
	 */
	public void addTask(String key, TaskBean value) {
		tasksMap.put(key, value);
	}
}
