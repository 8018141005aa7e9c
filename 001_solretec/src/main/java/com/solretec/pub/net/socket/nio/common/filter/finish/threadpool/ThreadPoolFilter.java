package com.solretec.pub.net.socket.nio.common.filter.finish.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池过滤器: messages run on a pool of maxClientLinkNum * maxEachClientTaskNum threads
 * (created when needed, ended after 60 s idle).
 */
public class ThreadPoolFilter {

	private final ThreadPoolExecutor pool;

	public ThreadPoolFilter(int maxClientLinkNum, int maxEachClientTaskNum) {
		int size = Math.max(1, maxClientLinkNum * maxEachClientTaskNum);
		pool = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}

	public void shutdown() {
		pool.shutdown();
	}
}
