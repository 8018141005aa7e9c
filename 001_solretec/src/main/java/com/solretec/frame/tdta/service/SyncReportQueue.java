/*
 * Same per-adapter first-in, first-out store of FileLog entries as the adapted queue, kept in a
 * private static map and guarded by locking that map on each call.
 */
package com.solretec.frame.tdta.service;

import com.solretec.frame.tdta.entity.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncReportQueue {
	/**
	 * key是应用名(采集规则名),value是FileLog列表
	 * */
	private static Map<String,List<FileLog>> queues = new HashMap<>();
	
	public static void add(String adapterName,FileLog o) {
		List<FileLog> list = null;
		synchronized (queues) {
			if(queues.containsKey(adapterName))
				list = queues.get(adapterName);
			else
				list=new ArrayList<FileLog>();
			list.add(o);
			// put matters only for a newly created list; an existing one was already changed in
			// place.
			queues.put(adapterName, list);
		}
	}

	public static FileLog removeFrist(String adapterName) {
		synchronized (queues) {
			// An unknown adapter or an empty list gives null rather than an exception.
			if (isEmpty(adapterName)||size(adapterName)<=0)
				return null;
			return queues.get(adapterName).remove(0);
		}
	}
	
	public static boolean isEmpty(String adapterName) {
		synchronized (queues) {
			if(queues.containsKey(adapterName)){
				return queues.get(adapterName).isEmpty();
			}
		}
		return true;
	}
	
	public static int size(String adapterName){
		synchronized (queues) {
			if(queues.containsKey(adapterName)){
				return queues.get(adapterName).size();
			}
		}
		return 0;
	}
}
