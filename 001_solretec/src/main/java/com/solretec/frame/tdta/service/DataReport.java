/*
 * A worker thread that drains one adapter's FileLog records from SyncReportQueue and writes each
 * record's data rows to every enabled report datasource in the AllRule. init stores the reports
 * and builds variableTypes and dateFormats from the rule variables. run keeps calling reportData
 * while enable and initState are set, and reportData takes records until the queue is empty or
 * enable is cleared. insertDB turns each row into a parameter array, converting values by variable
 * type and dbType, and batch-inserts them over a connection from the static per-datasource cache.
 * stopRun clears enable and blocks until run has reached its idle branch.
 */
package com.solretec.frame.tdta.service;

import com.solretec.frame.tdta.ReportException;
import com.solretec.frame.tdta.dao.ConfDao;
import com.solretec.frame.tdta.entity.AllRule;
import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.entity.Report;
import com.solretec.frame.tdta.entity.RuleVariable;
import com.solretec.pub.connector.bean.DataSourceBean;
import com.solretec.util.db.DtaDBUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReport extends Thread {

	private static final Logger LOG = LoggerFactory.getLogger(DataReport.class);
	
	/**
	 * Counts the processing passes of run and only appears in the logs.
	 */
	private int count = 0;
	private boolean initState = false;
	private String adapterName = null;
	private FileLog fileLog = null;//上报文件记录
	/**
	 * The file name "null" is a start marker, so the first record never triggers the finish update
	 * of a previous file.
	 */
	private FileLog lastFileLog = new FileLog("null", "null");//上一次上报的文件记录
	private AllRule allRule = null;
	private List<Report> reports ;
	
	/**
	 * Both flags are volatile because stopRun and startRun write them from another thread while
	 * run reads them.
	 */
	private volatile boolean enable = true;//线程启用标志
	private volatile boolean isStop = true;//线程已停止标志

	private Map<String, Integer> variableTypes = new HashMap<String, Integer>();//文件中出现的变量和类型
    private Map<String, String> dateFormats = new HashMap<String, String>();//时间格式
    
    /**
     * Static, so every DataReport shares these connections. getConn reads and changes the map only
     * while holding its lock.
     */
    private static Map<String, Connection> conns = new HashMap<String, Connection>();

	public DataReport(String adapterName, AllRule allRule) {
		init(adapterName, allRule);
	}

	/**
	 * Calling init again does not clear variableTypes or dateFormats, so names from an earlier
	 * rule set remain unless the same name overwrites them.
	 */
	public boolean init(String adapterName, AllRule allRule) {
		initState = false;
		LOG.info("初始化上报配置");
		this.adapterName = adapterName;
		this.setAllRule(allRule);
		reports = allRule.getReports();
		
		initVariableTypes(allRule.getRuleVariables());
		initState = true;
		
		LOG.info("初始化上报配置完成");
		LOG.debug("上报配置：{}", ArrayUtils.toString(reports));
		
		return initState;
	}
	
	public void initVariableTypes(List<RuleVariable> ruleVariables){
		for(RuleVariable var : ruleVariables){
			String variableName = var.getVariableName();
			int type = var.getVariableType();
			variableTypes.put(variableName, type);
			
			//时间类型变量设置默认时间格式
			if(type == 3){
				String format = var.getDefaultValue();
				if(format == null || format.length() == 0){
					format = "yyyy-MM-dd HH:mm:ss";
				}
				dateFormats.put(variableName, format);
			}
		}
	}

	@Override
	public void run() {
		try{
			// The loop ends only when the idle branch's sleep is interrupted.
			while (true) {
				//判断当前适配器是否启用,如果未启用直接进入线程沉睡
				if(enable && initState){
					// isStop stays false while records are processed, which is what stopRun waits
					// on.
					isStop = false;
					count ++;
					LOG.info("第{}次上报开始", count);
					//进入数据处理
					this.reportData();
					
					// No sleep happens in this branch, and the pause comes from reportData when
					// the queue is empty.
					LOG.info("第{}次上报结束，数据上报线程{}休眠5秒", count, Thread.currentThread().getName());
				}else{
					isStop = true;
					
					LOG.info("{} {}线程状态为停止！", adapterName, Thread.currentThread().getName());
					Thread.sleep(5000);
				}
			}
		}catch(InterruptedException e){
			LOG.error("线程休眠异常", e);
			LOG.error("异常文件：{}", fileLog);
		}
	}
	
	/**
	 * 上报过程
	 */
	private void reportData(){
		int re = 0;
		while(enable){
			// Returns null when the adapter's queue is empty. The loop then sleeps 5 seconds and
			// returns to run, as it does at once when stopRun clears enable.
			fileLog = SyncReportQueue.removeFrist(adapterName);
			if(fileLog == null){//当处理数据为空时，睡眠5秒在进行处理
				LOG.info("上报队列为空,线程休眠5秒");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}else{
				// The result comes from the last enabled insert report alone. With two such
				// reports, a failed first and a successful second still give 1.
				re = reportData(fileLog, reports);
				// A new file name marks the previous file's log finished and saves it. Consecutive
				// records of the same file only replace lastFileLog.
				if(!lastFileLog.getFileName().equals("null") && !lastFileLog.getFileName().equals(fileLog.getFileName())){
					//更新上一个文件日志状态
					lastFileLog.setFinish(1);
					ConfDao.updateFileLog(lastFileLog);
					LOG.info("{}已处理完成！", lastFileLog.getFileName());
					LOG.debug("文件记录{}", lastFileLog);
				}
				// Only successful records are written back, and a failed record is still stored as
				// lastFileLog.
				if(re == 1){
					//上报成功时更新文件记录
					ConfDao.updateFileLog(fileLog);
				}
				lastFileLog = fileLog;
			}
		}
	}
	
	public int reportData(FileLog fileLog, List<Report> reports){
		int re = 0;
		// Reports with enable 0 are skipped and types other than 1 are ignored. With no enabled
		// type-1 report the result stays 0.
		for(Report report : reports){
			
			//未启用直接跳过
			if(report.getEnable() == 0){
				continue;
			}
			
			LOG.debug("报告的方式：{}", report);
			int type = report.getReportType();
			switch(type){
			case 1://入库上报
				re = insertDB(fileLog.getDatas(), report);
				break;
			}
		}
		return re;
	}
	
	/**
	 * 将数据批量插入报告数据源
	 */
	public int insertDB(List<Map<String, Object>> datas, Report report){
		LOG.debug("上报数据源{},上报数据:{}", report.getDatasource(), datas);
		int re = 0;
		Connection conn = null;
		try{
			conn = getConn(report.getDatasource());
			List<Object[]> params = new ArrayList<Object[]>();
			for(Map<String, Object> data : datas){
				// The order of insertVariable's comma-separated names must match the placeholders
				// of report.getInsert().
				String[] objs = report.getInsertVariable().split(",");
				Object[] values = getValues(data, objs, report.getDbType());
				params.add(values);
			}
			DtaDBUtils.batchUpdate(conn, report.getInsert(), params);
			// Reached only after the batch returns, and any exception leaves re at 0.
			re = 1;
		}catch(ReportException e){
			// A ReportException means bad datasource text or a failed connection and is logged
			// without its stack trace.
			LOG.error("数据源配置错误:{},上报数据:{}", report.getDatasource(), datas );
		}catch(Exception e){
			LOG.error("数据上报异常,上报数据:{}", datas, e);
		}
		return re;
	}
	
	//获取缓存的连接，连接已关闭时重新创建
	public static Connection getConn(String datasource) throws ReportException{
		Connection conn = null;
		// The recursive call below re-enters this monitor, since Java locks are reentrant, and
		// after a stale entry is removed it reaches the creation branch.
		synchronized (conns) {
			if(conns.containsKey(datasource)){
				conn = conns.get(datasource);
				try {
					if(conn == null || conn.isClosed()){
						conns.remove(datasource);
					}else{
						return conn;
					}
				}catch (SQLException e) {
					e.printStackTrace();
					return null;
				}
				
				return getConn(datasource);
			}else{
				String[] datas = datasource.split("##");
				// Fewer than four parts are rejected, and parts beyond the fourth are ignored, so
				// "d##u##n##p##x" uses only the first four.
				if(datas.length < 4){
					throw new ReportException("数据源配置异常！"+datasource);
				}
				
				DataSourceBean bean = getDataSourceBean(datas);
				try {
					conn = getConnection(bean);
					// A null connection is stored too. The next call finds the null entry, removes
					// it and tries to connect again.
					conns.put(datasource, conn);
				} catch (Exception e) {
					LOG.error("获取报告数据库连接异常", e);
					LOG.error("数据库配置：{}，数据源：\n{}", datasource, bean);
					return null;
				}
				// A failed connection is a failed report, not an empty batch.
				if(conn == null){
					throw new ReportException("获取报告数据库连接失败！");
				}
				return conn;
			}
			
		}
	}
	
	/**
	 * Returns null, after printing the stack trace, when the driver class is missing or connecting
	 * fails.
	 */
	private static Connection getConnection(DataSourceBean bean){
		Connection conn = null;
		try {
			Class.forName(bean.getDriver());
			conn = DriverManager.getConnection(bean.getUrl(), bean.getUsername(), bean.getPassword());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	private static DataSourceBean getDataSourceBean(String[] confs){
		DataSourceBean bean = new DataSourceBean();
		bean.setDriver(confs[0]);
		bean.setUrl(confs[1]);
		bean.setUsername(confs[2]);
		bean.setPassword(confs[3]);
		return bean;
	}
	
	private Object[] getValues(Map<String, Object> data, String[] objs, int dbType){
		int len = objs.length;
		Object[] values = new Object[len];
		for(int i=0; i<len; i++){
			String obj = objs[i];
			// A key missing from the row becomes an empty string without conversion. With insert
			// variables "a,b", row {a:"5"}, a numeric and dbType 1, the array is [5, ""].
			if(data.containsKey(obj)){
				// Every listed key found in the row must be a rule variable, because the Integer
				// from variableTypes is unboxed to int. A missing one throws NullPointerException,
				// which insertDB reports as a failure.
				values[i] = changeVariabledType(variableTypes.get(obj), data.get(obj), dbType, obj);
			}else{
				values[i] = "";
			}
		}
		return values;
	}
	
	/**
	 * 上传类型转换
	 */
	private Object changeVariabledType(int variableType, Object value, int dbType, String variableName){
		// Only types 2 and 3 are converted, each for its two listed dbType values, and all other
		// values pass through unchanged.
		switch(variableType){
		
		case 2://数值类型
			if((dbType == 3 || dbType == 1)){
				value = changIntType(value);
			}
			break;
		case 3://时间类型
			if((dbType == 2 || dbType == 1)){
				value = changDateType(value, variableName);
			}
			break;
		}
		
		return value;
	}
	
	/**
	 * 字符串转数值，在字符串有小数点时，设置为浮点类型
	 * @param value
	 * @return
	 */
	private Object changIntType(Object value){
		// Null, blank and unparsable text all give 0. For example, ".5" has its dot at index 0, so
		// it goes to Integer.valueOf, which throws, and the result is 0.
		if(value == null){
			return 0;
		}
		String str = value.toString().trim();
		if(!str.equals("")){
			try{
				if(str.indexOf(".") > 0){
					// "3.14" and "1234567.89" become a Double. "12345678" becomes an Integer and
					// "123456789" a Long.
					return Double.valueOf(str);
				}else{
					if(str.length() > 8){
						return Long.valueOf(str);
					}else{
						return Integer.valueOf(str);
					}
				}
			}catch(Exception e){
				LOG.error("字符转换数值错误："+str, e);
			}
		}
		LOG.debug("数值为空值赋默认值0");
		return 0;
	}
	
	private Object changDateType(Object value, String variableName){
		if(value == null){
			return null;
		}
		Object obj = null;
		// Empty text is replaced by a fixed default timestamp, which parses only when the
		// variable's pattern fits it.
		if(value.toString().equals("")){
			LOG.debug("时间为空值赋默认值2014-01-01 00:00:00");
			value = "2014-01-01 00:00:00";
		}
		    
		// A pattern is always present here, because only type-3 variables reach this method and
		// init stores one for each. A value that is not a String throws ClassCastException, which
		// insertDB catches.
		SimpleDateFormat df = new SimpleDateFormat(dateFormats.get(variableName));
		Date date = null; 
		try {
			date = df.parse((String)value);
			Timestamp ts = new Timestamp(date.getTime());
			obj = ts;
		} catch (ParseException e) {
			LOG.error("时间转换错误{}", value, e);
		}
		// Null when parsing fails, so setObject then binds SQL NULL.
		return obj;
	}

	/**
	 * Blocks the caller, polling every 500 ms, until run sets isStop. Before the thread has ever
	 * run, isStop starts true and this returns at once.
	 */
	public void stopRun() {
		enable = false;
		//等待线程 置位
		while(!isStop){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void startRun(){
		// run notices the change within one 5-second idle sleep.
		enable = true;
	}

	public AllRule getAllRule() {
		return allRule;
	}

	public void setAllRule(AllRule allRule) {
		this.allRule = allRule;
	}

	public Map<String, Integer> getVariableTypes() {
		return variableTypes;
	}

	/**
	 * Replacing this map leaves dateFormats as it is.
	 */
	public void setVariableTypes(Map<String, Integer> variableTypes) {
		this.variableTypes = variableTypes;
	}
}
