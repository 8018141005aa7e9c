/*
 * Test thread that never stops producing rows as maps and queues them in batches of five for
 * adapter "testad1" through SyncReportQueue. Each batch is a FileLog tagged with a line range.
 * After each batch, the thread sleeps five seconds. The values given to setsInt and setsDate
 * become the I_AGE and D_DATE of every row.
 */
package com.solretec.frame.tdta;

import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.service.SyncReportQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AddReportQueue extends Thread {
	private String adapterName = "testad1";
	private int count = 0;
	private int number = 100;
	private int sleep = 5000;
	private Object sDate, sInt;

	public void setsInt(Object sInt) {
		this.sInt = sInt;
	}

	public void setsDate(Object sDate) {
		this.sDate = sDate;
	}

	@SuppressWarnings("static-access")
	@Override
	public void run() {
		while (true) {
			count++;
			FileLog fileLog = new FileLog("testFile" + count + ".log",
					adapterName);
			List<Map<String, Object>> list = new ArrayList<>();
			for (int i = 1; i <= number; i++) {
				Map<String, Object> map = createData(count, i);
				list.add(map);
				// At i=5 the batch holding rows 1 to 5 is tagged startLine 5 and endLine 10.
				if (i % 5 == 0) {
					fileLog.setStartLine(i);
					fileLog.setEndLine(i + 5);
					fileLog.setDatas(list);
					SyncReportQueue.add(adapterName, fileLog);
					System.out.println("queues size:"
							+ SyncReportQueue.size(adapterName));
					// Fresh list and FileLog objects, so the batch already queued is not changed
					// by later rows.
					list = new ArrayList<>();
					fileLog = new FileLog("testFile" + count + ".log",
							adapterName);
					try {
						Thread.currentThread().sleep(sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Builds one row keyed by column name, with user and password values made unique by count and
	 * i.
	 */
	private Map<String, Object> createData(int count, int i) {
		Map<String, Object> map = new HashMap<>();
		map.put("S_USER", "姓名_" + count + "_" + i);
		map.put("S_PWD", "密码_" + count + "_" + i);
		map.put("I_AGE", sInt);
		map.put("D_DATE", sDate);
		map.put("S_DEPT", "研发部");
		return map;
	}
}
