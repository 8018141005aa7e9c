package com.solretec.pub.net.socket.nio.common.filterchain.impl;

import com.solretec.pub.net.socket.nio.common.filter.finish.threadpool.ThreadPoolFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 责任链. A message task runs on the first ThreadPoolFilter of the chain, or in the reading
 * thread when the chain holds none. Filters are added before the server starts.
 */
public class FilterChain {

	private final Map<String, Object> filters = new LinkedHashMap<String, Object>();

	public void addFilter(String name, Object filter) {
		filters.put(name, filter);
	}

	public void execute(Runnable task) {
		for (Object filter : filters.values()) {
			if (filter instanceof ThreadPoolFilter) {
				((ThreadPoolFilter) filter).execute(task);
				return;
			}
		}
		task.run();
	}

	public void shutdown() {
		for (Object filter : filters.values()) {
			if (filter instanceof ThreadPoolFilter) {
				((ThreadPoolFilter) filter).shutdown();
			}
		}
	}
}
