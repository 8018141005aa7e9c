/*
 * Entry point that loads the configuration and starts the adapters named in it. Each adapter gets
 * three threads: collect, adapt and report. All three share one AllRule loaded for that adapter.
 * Each set is recorded in three static maps keyed by adapter name. stopAdapter and both shutdown
 * paths use those maps to stop the threads.
 */
package com.solretec.frame.tdta;

import com.solretec.frame.tdta.entity.AllRule;
import com.solretec.frame.tdta.entity.Report;
import com.solretec.frame.tdta.entity.RuleField;
import com.solretec.frame.tdta.entity.RuleVariable;
import com.solretec.frame.tdta.entity.Template;
import com.solretec.frame.tdta.service.DataReport;
import com.solretec.frame.tdta.service.FileCollect;
import com.solretec.frame.tdta.service.TextAdapted;
import com.solretec.pub.connector.log.LogUtils;
import com.solretec.util.lang.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 程序启动主类
 * 1、启用日志系统，加载log配置文件
 * 2、程序启动时的入参为配置文件路径，需要启动的接口从配置文件读取
 *
 */
public class Main{
	private static final Logger LOG = LoggerFactory.getLogger(Main.class);
	
	/**
	 * Keyed by adapter name; the threads are named after it plus "_co", "_ad" or "_re".
	 */
	public static Map<String,FileCollect> collectThreads = new HashMap<String,FileCollect>();
	public static Map<String,TextAdapted> adaptedThreads = new HashMap<String,TextAdapted>();
	public static Map<String,DataReport>  reportThreads = new HashMap<String,DataReport>();
	
	static {
		// Runs when the class loads, so logging is set up before main writes its first log line.
		LogUtils.loadLogConfig();
	}
	/**
	 * Builds Conf first, because the static adapterNames it fills is read on the next line.
	 */
	public static void tdta(String[] args) {
		LOG.debug("启动入参：{}", ArrayUtils.toString(args));
		
		//加载配置信息
		new Conf(args);
		
		String[] adapterNames = Conf.adapterNames.split(",");
		for (String adapterName : adapterNames) {
			// One adapter that cannot start stops every adapter started so far and exits the
			// process.
			if(!startAdapter(adapterName)){
				shutDownHook();
			}
			try {
				// Starts the adapters one second apart.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}

	public static boolean startAdapter(String adapterName) {
		//启动线程
		LOG.info("启动适配任务{} 线程",adapterName);
		// Loads the rule for this adapter. A null adapter record means no database entry exists
		// for the name.
		AllRule rule = new AllRule(adapterName);
		//适配器配置为空说明缺少数据库配置，不能启用
		if(rule.getAdapter()==null){
			LOG.warn("{}缺少数据库配置，无法启动线程！",adapterName);
			return false;
		}else{
			// Only an enable value of exactly 1 starts the threads.
			if(rule.getAdapter().getEnable()!=1){
				LOG.info("{}数据库配置的I_ENABLE不等于1，适配任务不启动！",adapterName);
				return false;
			}
		}
		
		// 采集线程
		FileCollect collect = new FileCollect(adapterName,rule);
		// The suffixes _co, _ad and _re tell the three threads apart in logs.
		collect.setName(adapterName+"_co");
		collect.start();
		collectThreads.put(adapterName, collect);
		
		// 适配线程
		TextAdapted textAdapted = new TextAdapted(adapterName,rule);
		textAdapted.setName(adapterName+"_ad");
		textAdapted.start();
		adaptedThreads.put(adapterName, textAdapted);
		
		// 上报线程
		DataReport dataReport = new DataReport(adapterName,rule);
		dataReport.setName(adapterName+"_re");
		dataReport.start();
		reportThreads.put(adapterName, dataReport);
		return true;
	}
	
	/**
	 * 对从数据库拉下来的所有规则进行一个检查，如果发现有问题，则这个接口不能启动。
	 * 1、模板不能为空，模板头尾不能为空
	 * 2、规则字段不能为空
	 * 3、规则变量不能为空
	 * 4、上报字段不能为空
	 * @param allRule
	 * @return boolean
	 */
	public static boolean  checkAllRule(AllRule allRule){
		// Checks run in order and stop at the first failure. The template must exist with a head
		// and a tail, and the field, variable and report lists must each be non-empty.
		Template template = allRule.getTemplate();
		if(template==null){
			return false;
		}
		if(StringUtils.isEmpty(template.getRuleHead())||StringUtils.isEmpty(template.getRuleTail())){
			return false;
		}
		List<RuleField> ruleFields = allRule.getRuleFields();
		if(ruleFields==null||ruleFields.size()==0){
			return false;
		}
		List<RuleVariable> ruleVariables = allRule.getRuleVariables();
		if(ruleVariables==null||ruleVariables.size()==0){
			return false;
		}
		List<Report> reports = allRule.getReports();
		if(reports==null||reports.size()==0){
			return false;
		}
		return true;
	}

	public static boolean stopAdapter(String adapterName) {
		LOG.info("关闭{}相关线程",adapterName);
		// The flag is false if any of the three threads was not found, but the others are still
		// stopped.
		boolean flag = true;
		// 关闭采集线程
		if(collectThreads.containsKey(adapterName)){
			FileCollect collect = collectThreads.get(adapterName);
			// Thread.stop ends the thread wherever it is, so work in progress is not finished.
			collect.stop();
		}else{
			LOG.warn("{}的采集线程不存在！",adapterName);
			flag = false;
		}
		// 关闭适配线程
		if(adaptedThreads.containsKey(adapterName)){
			TextAdapted adapted = adaptedThreads.get(adapterName);
			adapted.stop();
		}else{
			LOG.warn("{}的适配线程不存在！",adapterName);
			flag = false;
		}
		// 关闭上报线程
		if(reportThreads.containsKey(adapterName)){
			DataReport report = reportThreads.get(adapterName);
			report.stop();
			
		}else{
			LOG.warn("{}的上报线程不存在！",adapterName);
			flag = false;
		}
		return flag;
	}
	
	public static void main(String[] args) {
		LOG.info("程序启动");
	    // If tdta exits through shutDownHook, the process ends before the hook below is
	    // registered.
	    tdta(args);
	    //关闭虚拟机时执行
	    Runtime.getRuntime().addShutdownHook(new Thread(){

	        @Override
	        public void run() {
                try {
                	// Walks collectThreads only, so an adapter missing from that map is not
                	// stopped here.
                	Iterator<String> it = collectThreads.keySet().iterator();
                	while(it.hasNext()){
                		stopAdapter(it.next());
                	}
                    System.out.println("等待3秒退出！");
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
	        }
	    });
	}
	
	/**
	 * Stops every recorded adapter, waits 3 seconds, then exits with status 0.
	 */
	public static void shutDownHook(){
		try {
        	Iterator<String> it = collectThreads.keySet().iterator();
        	while(it.hasNext()){
        		stopAdapter(it.next());
        	}
            System.out.println("等待3秒退出！");
            Thread.sleep(3000);
            System.exit(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
	
}
