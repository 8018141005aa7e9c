/*
 * Registers a job instance with TaskMgr. It checks that the scheduler fires that same object at
 * least twice and hands it the data map given to add.
 */
package com.solretec.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.impl.StdSchedulerFactory;

public class TaskMgrTest {

	public static class CountJob implements Job {
		/**
		 * Counted down on each run, so two firings release the await below.
		 */
		final CountDownLatch latch = new CountDownLatch(2);
		int runs = 0;
		Object conf;

		public void execute(JobExecutionContext jec) {
			runs++;
			conf = jec.getJobDetail().getJobDataMap().get("_startConf");
			latch.countDown();
		}
	}

	@Test
	public void registeredInstanceRunsAtEveryFiring() throws Exception {
		CountJob job = new CountJob();
		TaskMgr.add("t1", job, 1, Collections.singletonMap("_startConf", "{}"));
		// The assertions read this instance's fields, so they pass only if TaskMgr runs this
		// object rather than a fresh one.
		assertTrue(job.latch.await(5, TimeUnit.SECONDS));
		assertTrue(job.runs >= 2);
		assertEquals("{}", job.conf);
	}

	@AfterClass
	public static void shutdown() throws Exception {
		// Stops the scheduler named TaskMgr and waits for running jobs, so it does not outlive the
		// test class.
		new StdSchedulerFactory().getScheduler("TaskMgr").shutdown(true);
	}
}
