/*
 * Database collector run as a Quartz job; its execute method is empty, so a trigger firing does no
 * work.
 */
package com.solretec.frame.collect.connect.client;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * @描述 : 数据库采集器
 */
public class DBClient implements Job {

	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {

	}

}
