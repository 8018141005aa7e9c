/*
 * Reports a FileLog's rows to the datasource named by a Report and keeps one JDBC connection per
 * datasource string in an instance map for reuse. sendData calls handle and turns any exception
 * into a false result. handle takes the FileLog as data and a Report as the first auxiliary
 * parameter. It splits the datasource string on "##" into driver, URL, user and password, opens
 * and caches a connection when none is stored, and then logs the rows at debug level.
 */
package com.solretec.frame.tdta.report.impl;

import com.solretec.frame.tdta.ReportException;
import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.entity.Report;
import com.solretec.frame.tdta.report.IReport;
import com.solretec.pub.connector.bean.DataSourceBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertDbByLongConn implements IReport {
	private static final Logger LOG = LoggerFactory.getLogger(InsertDbByLongConn.class);
	
	/**
	 * Keys are whole datasource strings, so two strings that differ only in spacing get separate
	 * connections.
	 */
	private Map<String, Connection> conns = new HashMap<String, Connection>();
	
	public boolean sendData(FileLog fileLog, Report report) {
		boolean isSent = true;
		try {
			handle(fileLog, report);
		} catch (Exception e) {
			isSent = false;
			e.printStackTrace();
		}
		return isSent;
	}

	@Override
	public void handle(Object datas, Object... auxParams) throws Exception {
		// Returns without doing anything when the data or the aux array is null. An empty aux
		// array still fails at auxParams[0].
		if(datas == null || auxParams == null){
			return;
		}
		FileLog fileLog = (FileLog) datas;
		Report report = (Report) auxParams[0];
		
		Connection longConn = null;
		String rpDs = report.getDatasource();
		if(conns.containsKey(rpDs)){
			longConn = conns.get(rpDs);
		}
		if(longConn == null){
			String[] connParams = rpDs.split("##");
			// Needs exactly four parts, for example "driver##url##user##pass". Five parts are
			// rejected here, whereas DataReport accepts them.
			if(connParams.length != 4){
				throw new ReportException("数据源配置异常！"+rpDs);
			}
			
			DataSourceBean bean = getDataSourceBean(connParams);
			try {
				// getConnection returns null on failure. The failure is thrown, so sendData reports
				// it, and nothing is stored, so the next call tries again.
				longConn = getConnection(bean);
				if(longConn == null){
					throw new ReportException("获取报告数据库连接失败！");
				}
				conns.put(rpDs, longConn);
			} catch (Exception e) {
				LOG.error("获取报告数据库连接异常", e);
				LOG.error("数据库配置：{}，数据源：\n{}", rpDs, bean);
				// Rethrown after logging, so sendData returns false for this record.
				throw e;
			}
		}
		
		List<Map<String, Object>> rpDatas = fileLog.getDatas();
		
		LOG.debug("上报数据源{},上报数据:{}", rpDs, rpDatas);
	}
	
	private DataSourceBean getDataSourceBean(String[] connParams){
		DataSourceBean bean = new DataSourceBean();
		bean.setDriver(connParams[0]);
		bean.setUrl(connParams[1]);
		bean.setUsername(connParams[2]);
		bean.setPassword(connParams[3]);
		return bean;
	}
	
	/**
	 * Returns null, after printing the stack trace, when the driver class is missing or the
	 * connection attempt fails.
	 */
	private Connection getConnection(DataSourceBean bean){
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
}
