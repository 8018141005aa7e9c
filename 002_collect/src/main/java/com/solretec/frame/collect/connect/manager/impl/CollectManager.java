/*
 * Registers every task in TaskConfig's task map with the scheduler when started: start calls
 * doTask, which builds each TaskBean's client class as a Quartz Job by reflection and hands it to
 * TaskMgr under the task id, together with the task's params. One shared instance is reached
 * through getInstance.
 */
package com.solretec.frame.collect.connect.manager.impl;

import com.solretec.frame.collect.config.sup.TaskConfig;
import com.solretec.frame.collect.connect.manager.Manager;
import com.solretec.frame.collect.db.entity.virtual.TaskBean;
import com.solretec.util.lang.ObjectUtils;
import com.solretec.util.regex.ValidateUtils;
import com.solretec.util.task.TaskMgr;

import java.util.Iterator;
import java.util.Set;

import org.quartz.Job;

/**
 * 数据采集管理类<br>
 * 管理数据采集主程序逻辑
 */
public class CollectManager implements Manager {
	public static volatile CollectManager mgr = null;
	
	private CollectManager() {
		
	}
	
	/**
	 * 获取数据采集主类单例
	 * 
	 * @return CollectManager
	 */
	public static CollectManager getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized first check see a
		// fully built instance.
		if (null == mgr) {
			synchronized (CollectManager.class) {
				if (null == mgr) {
					mgr = new CollectManager();
				}
			}
		}
		
		return mgr;
	}

	@Override
	public void start() throws Exception {
		doTask();
	}

	@Override
	public void stop() throws Exception {
	}
	
	/**
	 * 根据配置项定时执行采集任务
	 * 
	 * @throws Exception
	 */
	public void doTask() throws Exception {
		Set<String> set = TaskConfig.getInstn().getTasksMap().keySet();
		Iterator<String> it = set.iterator();
		
		while (it.hasNext()) {
			String key = it.next();
			TaskBean task = TaskConfig.getInstn().getTasksMap().get(key);
			
			// If building the job or registering it throws, the exception is printed and rethrown,
			// so doTask stops there: tasks earlier in the map stay registered and later ones are
			// skipped.
			try {
				Job job = (Job) ObjectUtils.instanceClass(task.getClientClass());
				String timer = task.getTimer();
				
				// 纯数字按间隔注册, 否则按定时表达式注册
				if (ValidateUtils.isInteger(timer)) {
					// E.g. a timer of "30" is handed to TaskMgr as the int 30.
					int time = Integer.parseInt(timer);
					TaskMgr.add(task.getId(), job, time, task.getParams());
				} else {
					TaskMgr.add(task.getId(), job, timer, task.getParams());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

}
