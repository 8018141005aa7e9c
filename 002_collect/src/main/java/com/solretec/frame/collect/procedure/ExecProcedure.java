/*
 * Runs the configured stored procedures on a single background thread, shared through a lazily
 * created singleton. Each procedure is called once at start. Afterwards, only those still listed
 * (looping, with a positive cycleMinute) are called again whenever a new cycle of cycleMinute
 * minutes since start has begun. The check repeats once a minute until stopped.
 */
package com.solretec.frame.collect.procedure;

import com.solretec.frame.collect.config.sup.DBConfig;
import com.solretec.frame.collect.db.DBManager;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: 执行存储过程
 */
@SuppressWarnings("all")
public class ExecProcedure extends Thread {
	private static Logger logger = LoggerFactory.getLogger("CollectFrame");

	/**
	 * Volatile so the double-checked creation in getInstn publishes a fully built instance.
	 */
	private static volatile ExecProcedure instance = null;

	private boolean isStop = false;
	private List<Element> procedureList;

	private ExecProcedure() {
		isStop = false;
		procedureList = DBConfig.getInstn().getProcedureList();
	}

	public static ExecProcedure getInstn() {
		if (instance == null) {
			synchronized (ExecProcedure.class) {
				if (instance == null) {
					instance = new ExecProcedure();
				}
			}
		}
		return instance;
	}

	@Override
	public void run() {
		logger.info("执行存储过程的循环线程启动.");

		long bgnTime = System.currentTimeMillis();
		long curTime = bgnTime;
		String procedure = "";
		Element elm = null;

		// Run every procedure once; keep only the ones that repeat with a positive cycle
		Iterator<Element> its = procedureList.iterator();
		while (its.hasNext()) {
			elm = its.next();
			procedure = elm.getTextTrim();
			if (procedure == null || "".equals(procedure)) {
				its.remove();
				continue;
			}

			DBManager.getInstn().callProcedure(procedure);
			if ("false".equals(elm.attributeValue("loop"))) {
				its.remove();
				continue;
			}

			if (0 >= Integer.parseInt(elm.attributeValue("cycleMinute"))) {
				its.remove();
			}
		}

		// execCnt[i] is the last cycle number run for procedureList index i; starting at 0 means
		// the first repeat comes after one full cycle.
		long[] execCnt = new long[procedureList.size()];
		for (int i = 0; i < procedureList.size(); i++) {
			execCnt[i] = 0;
		}

		long tmpCnt = 0;

		while (!isStop) {
			logger.info("执行存储过程的循环线程正常...");

			curTime = System.currentTimeMillis();
			for (int i = 0; i < execCnt.length; i++) {
				elm = procedureList.get(i);
				// Cycles elapsed since start, e.g. cycleMinute 5 after 11 minutes gives
				// 660000/300000 = 2; missed cycles run only once.
				tmpCnt = (curTime - bgnTime)
						/ (Integer.parseInt(elm.attributeValue("cycleMinute"))
								* 60 * 1000);
				// Each cycle number runs at most once, checked about every minute.
				if (tmpCnt > execCnt[i]) {
					execCnt[i] = tmpCnt;

					procedure = elm.getTextTrim();

					DBManager.getInstn().callProcedure(procedure);
				}
			}

			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				logger.error("执行存储过程的循环线程异常, 线程停止.", e);
				isStop = true;
			}
		}
	}

	/**
	 * The loop reads the flag only after each sleep, so stopping can take up to a minute.
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

}
