package com.solretec.util.task;

import java.text.ParseException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务管理 (Quartz 1.8).<br>
 * One in-memory scheduler named "TaskMgr" (10 threads). The Job instance handed to add() is the
 * one that runs at every firing of that task (a JobFactory returns it by job name), so a job may
 * keep state in its fields. The params become the job's JobDataMap
 * (context.getJobDetail().getJobDataMap()). A task id may be added only once.
 */
public class TaskMgr {

	private static final Logger LOG = LoggerFactory.getLogger(TaskMgr.class);

	private static final String SCHEDULER_NAME = "TaskMgr";
	private static final String GROUP = "TaskMgr";

	/** 任务ID -> 注册的任务实例 */
	private static final Map<String, Job> JOBS = new ConcurrentHashMap<String, Job>();

	private static Scheduler scheduler = null;

	/**
	 * 按固定间隔执行任务, 立即开始第一次
	 *
	 * @param id      任务ID (任务名)
	 * @param job     任务实例, 每次执行的都是该实例
	 * @param seconds 间隔秒数
	 * @param params  任务参数, 放入 JobDataMap
	 */
	public static void add(String id, Job job, int seconds, Map<String, ?> params) throws SchedulerException {
		Trigger trigger = new SimpleTrigger(id, GROUP, SimpleTrigger.REPEAT_INDEFINITELY, seconds * 1000L);
		schedule(id, job, trigger, params);
		LOG.info("任务[{}]已注册, 间隔{}秒", id, seconds);
	}

	/**
	 * 按 cron 表达式执行任务
	 *
	 * @param id     任务ID (任务名)
	 * @param job    任务实例, 每次执行的都是该实例
	 * @param cron   Quartz cron 表达式, 如 "0 0/5 * * * ?"
	 * @param params 任务参数, 放入 JobDataMap
	 */
	public static void add(String id, Job job, String cron, Map<String, ?> params)
			throws SchedulerException, ParseException {
		Trigger trigger = new CronTrigger(id, GROUP, cron);
		schedule(id, job, trigger, params);
		LOG.info("任务[{}]已注册, 定时表达式{}", id, cron);
	}

	private static synchronized void schedule(String id, Job job, Trigger trigger, Map<String, ?> params)
			throws SchedulerException {
		Scheduler s = getScheduler();
		JobDetail detail = new JobDetail(id, GROUP, job.getClass());
		if (params != null) {
			detail.setJobDataMap(new JobDataMap(params));
		}
		JOBS.put(id, job);
		try {
			s.scheduleJob(detail, trigger);
		} catch (SchedulerException e) {
			JOBS.remove(id);
			throw e;
		}
		if (!s.isStarted()) {
			s.start();
		}
	}

	private static Scheduler getScheduler() throws SchedulerException {
		if (scheduler == null || scheduler.isShutdown()) {
			Properties props = new Properties();
			props.setProperty("org.quartz.scheduler.instanceName", SCHEDULER_NAME);
			props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
			props.setProperty("org.quartz.threadPool.threadCount", "10");
			props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			Scheduler s = new StdSchedulerFactory(props).getScheduler();
			s.setJobFactory(new JobFactory() {
				@Override
				public Job newJob(TriggerFiredBundle bundle) throws SchedulerException {
					String name = bundle.getJobDetail().getName();
					Job job = JOBS.get(name);
					if (job == null) {
						throw new SchedulerException("任务[" + name + "]没有注册实例");
					}
					return job;
				}
			});
			scheduler = s;
		}
		return scheduler;
	}
}
