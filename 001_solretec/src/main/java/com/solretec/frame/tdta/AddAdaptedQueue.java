/*
 * Test thread that never stops producing made-up text records and queues them for adapter
 * "testad1" through SyncAdaptedQueue. Each pass of the outer loop uses a new file name
 * testFileN.log. Every fifth record, the current fragment is closed with the first half of the
 * next record, cut just before "age", and queued. The rest of that record starts the next
 * fragment, and the thread then sleeps. Call setsInt and setsDate before start; otherwise "null"
 * is written into the age and date lines.
 */
package com.solretec.frame.tdta;

import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.service.SyncAdaptedQueue;

class AddAdaptedQueue extends Thread {
	private String adapterName = "testad1";
	private int count = 0;
	/**
	 * Records generated per file name before count moves to the next file.
	 */
	private int number = 100;
	/**
	 * Pause in milliseconds after each fragment is queued.
	 */
	private int sleep = 2000;
	private Object sInt,sDate;
	@SuppressWarnings("static-access")
	@Override
	public void run() {
		String fragment = "";
		long len = 0;
		long startlen = 0;
		long endlen = 0;
		while (true) {
			count++;
			FileLog fileLog = new FileLog("testFile"+count+".log",adapterName);
			// Because of the ++i below, the first fragment holds records 1–5 plus the head of 6,
			// the next holds the tail of 6 and records 7–10 plus the head of 11, and so on.
			for (int i = 1; i <= number; i++) {
				fragment += createContent(count, i);
				if(i%5==0){
					String temp = createContent(count, ++i);
					// The first "age" is always the age key, since the user and pwd values never
					// contain it.
					int index = temp.indexOf("age");
					String half = temp.substring(0,index);
					String lastText = temp.substring(index,temp.length());
					fragment += half;
					// The length covers the text carried over from the last fragment as well as
					// the new records.
					len = fragment.length();
					startlen = fileLog.getEndPointer();
					endlen = startlen +len;
					fileLog.setStartPointer(startlen);
					fileLog.setEndPointer(endlen);
					fileLog.setFragment(fragment);
					
					SyncAdaptedQueue.add(adapterName, fileLog);
					System.out.println("queues size:"+SyncAdaptedQueue.size(adapterName));
					//begin next data
					fragment = lastText;
					fileLog = new FileLog("testFile"+count+".log",adapterName);
					try {
						Thread.currentThread().sleep(sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private String createContent(int count , int i){
		String user = "姓名_" + count + "_" + i;
		String pwd = "密码_" + count + "_" + i;
		return "--start--\r\nuser=" + user + "\r\n" + "pwd="
				+ pwd + "\r\n" + "age=" + sInt + "\r\n" + "date=" + sDate + "\r\n" + "--end--" + "\r\n";
	}
	public void setsDate(Object sDate) {
		this.sDate = sDate;
	}
	public void setsInt(Object sInt) {
		this.sInt = sInt;
	}
}
