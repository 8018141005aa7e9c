/*
 * Keeps a first-in, first-out list of FileLog chunks per adapter name in one static map, locking
 * the map for every access; FileCollect.sendFragment adds here and checks size to hold back
 * reading.
 */
package com.solretec.frame.tdta.service;

import com.solretec.frame.tdta.entity.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncAdaptedQueue {
	public static Map<String, List<FileLog>> queues = new HashMap<>();

	public static void add(String adapterName, FileLog o) {
		List<FileLog> list = null;
		synchronized (queues) {
			if (queues.containsKey(adapterName)) {
				list = queues.get(adapterName);
			} else {
				list = new ArrayList<FileLog>();
			}
			list.add(o);
			queues.put(adapterName, list);
		}
	}

	public static FileLog removeFrist(String adapterName) {
		synchronized (queues) {
			// Returns null when the adapter has no list or an empty one; the inner calls take the
			// same lock again, which Java allows because its locks are reentrant.
			if (isEmpty(adapterName)||size(adapterName)<=0)
				return null;
			return queues.get(adapterName).remove(0);
		}
	}

	public static boolean isEmpty(String adapterName) {
		synchronized (queues) {
			if (queues.containsKey(adapterName)) {
				return queues.get(adapterName).isEmpty();
			}
		}
		return true;
	}

	public static int size(String adapterName) {
		synchronized (queues) {
			if (queues.containsKey(adapterName)) {
				return queues.get(adapterName).size();
			}
		}
		return 0;
	}
}
