/*
 * Keeps one FIFO list of file records per task name in a shared static map, with every access
 * synchronized on that map; add appends at the tail and removeFrist takes from the head.
 */
package com.solretec.frame.tdta2.service;

import com.solretec.frame.tdta2.entity.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适配队列。
 */
public class SyncAdaptedQueue {

	public static Map<String, List<FileLog>> queues = new HashMap<String, List<FileLog>>();

	public static void add(String taskName, FileLog fileLog) {
		List<FileLog> list = null;
		synchronized (queues) {//修改队列前加锁
			if (queues.containsKey(taskName)) {
				list = queues.get(taskName);
			} else {
				// A task's list is created by its first add and is never taken out of the map,
				// even when empty.
				list = new ArrayList<FileLog>();
			}
			list.add(fileLog);
			queues.put(taskName, list);
		}
	}

	public static FileLog removeFrist(String taskName) {
		synchronized (queues) {
			// isEmpty and size lock the same map again, which Java monitors allow for the owning
			// thread; null means either no list or an empty one.
			if (isEmpty(taskName) || size(taskName) <= 0) {
				// 如果队列为空，或者没队列
				return null;
			} else {
				return queues.get(taskName).remove(0);
			}
		}
	}

	public static boolean isEmpty(String taskName) {
		synchronized (queues) {
			if (queues.containsKey(taskName)) {
				return queues.get(taskName).isEmpty();
			} else {
				return true;
			}
		}
	}

	public static int size(String taskName) {
		synchronized (queues) {
			if (queues.containsKey(taskName)) {
				return queues.get(taskName).size();
			} else {
				return 0;
			}
		}
	}

}
