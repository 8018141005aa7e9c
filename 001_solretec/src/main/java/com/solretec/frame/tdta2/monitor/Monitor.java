/*
 * Keeps per-task counters for collected texts, adapted content and reports, each with an error
 * count, and logs them as tables on a timer. Static add methods update six shared maps keyed by
 * task name. The single instance from getInstance turns the periodic printing on and off through
 * setReflash, which schedules run every reflashPeriod seconds. The shared lock array keeps
 * counting and printing apart.
 */
package com.solretec.frame.tdta2.monitor;

import com.solretec.frame.tdta2.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态文本监控.
 *
 */
public class Monitor extends TimerTask {



	protected static final Logger LOG = LoggerFactory.getLogger(Monitor.class);

	/**
	 * The add methods also lock Monitor.class through static synchronized, but printing does not.
	 * This array is therefore what stops a print from reading a map in the middle of an update.
	 */
	protected static byte[] lock = new byte[1];

	protected Timer timer;

	//防止被new出来
	private Monitor(){
	};

	/**
	 * Read in seconds when a timer is started, so a later setReflashPeriod only affects timers
	 * started after that call.
	 */
	private int reflashPeriod = Config.monitorTime; //刷新频率，单位秒

	private boolean reflash = true; //是否刷新


	//以下用来收集各个上报内容
	private static Map<String,Long> adaptedContentNumMap = new HashMap<String,Long>();//适配内容数量
	private static Map<String,Long> collectTextNumMap = new HashMap<String,Long>(); //收集到的报文数量
	private static Map<String,Long> reportNumMap = new HashMap<String,Long>();//上报内容
	private static Map<String,Long> errAdaptedContentNumMap = new HashMap<String,Long>();//适配异常数量
	private static Map<String,Long> errCollectTextNumMap = new HashMap<String,Long>(); //收集异常的报文数量
	private static Map<String,Long> errReportNumMap = new HashMap<String,Long>();//上报异常数量

	private static Monitor mir = null;

	public static Monitor getInstance(){
		if(mir == null){
			synchronized(Monitor.class){
				if(mir == null){
					mir = new Monitor();
				}
			}
		}
		return mir;
	}

	/**
	 * 收集信息
	 * @param map
	 * @param taskName
	 * @param size
	 */
	private static void addNum(Map<String,Long> map, String taskName,int size){
		long s=0;
		// A task not yet in the map starts at size, and otherwise size is added, so adding 10 then
		// 20 for task1 stores 30. Callers must hold lock, because HashMap is not thread-safe.
		if(map.containsKey(taskName)){
			s = map.get(taskName) + size ;
		}else{
			s = size;
		}
		map.put(taskName, s);
	}

	public static synchronized void addReportNum(String taskName,int size) {
		synchronized(lock){
			addNum(reportNumMap, taskName, size);
		}
	}

	public static synchronized void addErrReportNum(String taskName,int size) {
		synchronized(lock){
			addNum(errReportNumMap, taskName, size);
		}
	}

	public static synchronized void addAdaptedContentNum(String taskName,int size) {
		synchronized(lock){
			addNum(adaptedContentNumMap, taskName, size);
		}
	}

	public static synchronized void addErrAdaptedContentNum(String taskName,int size) {
		synchronized(lock){
			addNum(errAdaptedContentNumMap, taskName, size);
		}
	}

	public static synchronized void addErrCollectTextNum(String taskName,int size) {
		synchronized(lock){
			addNum(errCollectTextNumMap, taskName, size);
		}
	}

	public static synchronized void addCollectTextNum(String taskName,int size) {
		synchronized(lock){
			addNum(collectTextNumMap, taskName, size);
		}
	}

	/**
	 * 数据采集监控信息输出
	 */
	public void printMonitor(){
		String str = createPrint();
		LOG.info("\n{}",str);
	}

	/**
	 * In this demo run the collect table shows task1:20 and task2:20, the adapted and report
	 * tables show task1:30 and task2:10, and the report-error table shows only its title.
	 */
	public static void main(String[] args) {
		addReportNum("task1", 10);
		addReportNum("task1", 20);
		addReportNum("task2", 10);

		addAdaptedContentNum("task1", 10);
		addAdaptedContentNum("task1", 20);
		addAdaptedContentNum("task2", 10);

		addCollectTextNum("task2", 10);
		addCollectTextNum("task1", 20);
		addCollectTextNum("task2", 10);

		Monitor.getInstance().printMonitor();
	}

	//创建打印的字符串内容
	private String createPrint(){
		StringBuffer buf = new StringBuffer();
		synchronized(lock){
			// Four of the six maps are printed: collected, adapted, reported and report errors.
			buf.append(createMapPrint(collectTextNumMap,"采集报文数")).append("\n");
			buf.append(createMapPrint(adaptedContentNumMap,"适配正文数")).append("\n");
			buf.append(createMapPrint(reportNumMap,"上报数")).append("\n");
			buf.append(createMapPrint(errReportNumMap,"上报异常数"));
		}
		return buf.toString();
	}

	//按 任务名:数量 输出一个统计表
	private String createMapPrint(Map<String,Long> map,String title){
		// Writes the title on its own line, then key:count entries separated by tabs, such as
		// "task1:30\ttask2:10\t". The order follows HashMap iteration and is not fixed. An empty
		// map gives just the title.
		StringBuffer buf = new StringBuffer();
		buf.append(title).append("\n");
		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			long num = map.get(key);
			buf.append(key).append(":").append(num).append("\t");
		}
		return buf.toString();
	}

	@Override
	public void run() {
		printMonitor();
	}

	public void setReflash(boolean reflash){
		// Turning printing on does nothing when a timer already exists. The first print runs at
		// once with delay 0, then every reflashPeriod*1000 milliseconds, so 60 seconds gives
		// 60000.
		this.reflash = reflash;
		if(reflash){
			if(this.timer == null){
				this.timer = new Timer() ;
				// A TimerTask is scheduled once only, so each new timer gets its own task.
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Monitor.this.run();
					}
				}, 0, reflashPeriod*1000);
			}
		}else if(this.timer != null){
			// Turning printing off cancels the Timer and clears it, so the next setReflash(true)
			// builds a new Timer and task.
			this.cancel();
			this.timer.cancel();
			this.timer = null;
		}
	}

	public int getReflashPeriod() {
  		return reflashPeriod;
  	}

	public void setReflashPeriod(int reflashPeriod) {
  		this.reflashPeriod = reflashPeriod;
  	}


	public boolean isReflash() {
  		return reflash;
  	}

}
