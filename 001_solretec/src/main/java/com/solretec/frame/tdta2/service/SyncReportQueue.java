/*
 * Keeps a first-in, first-out list of FileLog entries for each task name in one static map shared
 * by all callers. Every method locks that map, and a task with no list counts as empty with size
 * 0.
 */
package com.solretec.frame.tdta2.service;

import com.solretec.frame.tdta2.entity.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncReportQueue {
	
	private static Map<String, List<FileLog>> queues = new HashMap<String, List<FileLog>>();;
	
	public SyncReportQueue() {
		super();
	}
	

	public static void add(String taskName, FileLog fileLog) {
		List<FileLog> list = null;
		// Writing the list back with put only matters the first time a task is seen; after that
		// the same list object is already stored.
		synchronized (queues) { // 先进队的 先出队
			if (queues.containsKey(taskName))
				list = queues.get(taskName);
			else
				list = new ArrayList<FileLog>();
			
			list.add(fileLog);
			queues.put(taskName, list);
		}
	}
	
	public static FileLog removeFrist(String taskName){
		// Java locks are reentrant, so the nested isEmpty and size calls still run under this
		// lock, and the check and the removal act as one step.
		synchronized (queues) {
			if (isEmpty(taskName) || size(taskName) <= 0)
				return null;
			return queues.get(taskName).remove(0);
		}
	}
	
	public static boolean isEmpty(String taskName) {

		synchronized (queues) {
			
			if (queues.containsKey(taskName))
				return queues.get(taskName).isEmpty();
			else
				return true;
		}
	}
	
	public static int size(String taskName) {
		
		synchronized (queues) {
			
			if (queues.containsKey(taskName))
				return queues.get(taskName).size();
			else
				return 0;
		}		
	}
}
