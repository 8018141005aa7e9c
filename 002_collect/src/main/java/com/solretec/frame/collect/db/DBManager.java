/*
 * Writes collected SQL statements to the CollectMid database through a lazily created singleton.
 * Statements go in singly through insert, in groups through addToBatchList (which flushes through
 * batchInsert once batchNum statements are queued), or as stored-procedure calls through
 * callProcedure; each opens its own connection with getConn and closes it afterwards. Statements
 * that still fail are appended to the fail-SQL file named in BaseConfig, and clean drops the
 * singleton so the next getInstn rebuilds it from current configuration.
 */
package com.solretec.frame.collect.db;

import com.solretec.frame.collect.config.sup.BaseConfig;
import com.solretec.frame.collect.config.sup.DBConfig;
import com.solretec.frame.collect.monitor.Statistic;
import com.solretec.pub.db.DB;
import com.solretec.pub.db.DBUtils;
import com.solretec.util.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库管理类
 */
public class DBManager {
	private static Logger logger = LoggerFactory.getLogger("CollectFrame");
	/**
	 * Holds statements already transcoded by addToBatchList; batchInsert maps result index i back
	 * to entry i, so the list must not change during a flush.
	 */
	private List<String> batchList;         // 批量入库队列
	private int curBatchListSize = 0;       // 当前批量插入队列长度
	private int batchNum = 1;               // 批量入库报文数量阈值
	/**
	 * Total attempts, not extra retries: with 3, insert and callProcedure try at most three times;
	 * with 0 they never try and go straight to the fail file.
	 */
	private int redoTime = 3;               // 调用失败重试次数
	
	private static volatile DBManager instance = null;

	/**
	 * BaseConfig must be loaded before the first getInstn, since both limits are read only here.
	 */
	private DBManager() {
		this.batchList = new ArrayList<String>();
		this.curBatchListSize = 0;
		this.batchNum = BaseConfig.getInstn().getBatchNum();
		this.redoTime = BaseConfig.getInstn().getRedoNum();
	}

	public static DBManager getInstn() {
		if (instance == null) {
			synchronized (DBManager.class) {
				if (instance == null) {
					instance = new DBManager();
				}
			}
		}

		return instance;
	}
	
	/**
	 * 按连接名获取数据库连接 
	 * 
	 * @return Connection
	 */
	public static Connection getConn() {
		// Returns null instead of throwing when the connection cannot be opened; insert,
		// batchInsert and callProcedure check for that null.
		Connection midConn = null;
		
		try {
			midConn = DB.getConnection("CollectMid");
		} catch (SQLException e) {
			logger.error("\u83b7\u53d6\u6570\u636e\u5e93\u8fde\u63a5\u5931\u8d25", e);
		} catch (ClassNotFoundException e) {
			logger.error("\u83b7\u53d6\u6570\u636e\u5e93\u8fde\u63a5\u5931\u8d25", e);
		}
		
		return midConn;
	}

	/**
	 * 插入单条数据.(单条插入)
	 */
	public int insert(String insertSQL) {
		logger.info("\u62a5\u6587\u51c6\u5907\u5165\u5e93\uff0cSQL\u8bed\u53e5 [" + insertSQL + "]");
		
		insertSQL = transcodeToDBCharset(insertSQL);
		int rst = -1;
		int doTime = 0;
		
		// -1 marks failure, and any other DB.update result ends the loop. doTime counts attempts
		// from 1, so with redoTime 3 and every attempt failing it runs 1, 2, 3 and then stops.
		while (rst == -1 && doTime++ < redoTime) {
			Connection midConn = null;
			
			try {
				midConn = getConn();
				
				if (midConn != null){
					rst = DB.update(midConn, insertSQL);
				} else {
					rst = -1;
					logger.warn("\u83b7\u53d6\u6570\u636e\u5e93\u8fde\u63a5\u5931\u8d25\uff0c\u7b2c [" + doTime + "] \u6b21\u91cd\u505a");
				}
			} catch (SQLException e) {
				rst = -1;
				logger.error("\u62a5\u6587\u5165\u5e93\u5931\u8d25\uff0c\u7b2c [" + doTime + "] \u6b21\u91cd\u505a", e);
			} finally {
				DB.close(midConn);
			}
		}
		if(rst == -1) {
			logger.warn("\u62a5\u6587\u8fde\u7eed\u5165\u5e93 [" + redoTime + "] \u6b21\u5931\u8d25\uff0c\u76f8\u5173SQL\u8bed\u53e5 \u5df2\u8bb0\u5f55\u5230SQL\u5931\u8d25\u6587\u4ef6");
			appendSQLToFailFile(insertSQL);
		} else {
			logger.info("\u62a5\u6587\u5165\u5e93\u6210\u529f");
			Statistic.getInstn().add(Statistic.DB_MSG_IDX);
		}

		logger.info("++++++++++++++++++++++++++++++++++++\r\n");
		
		return rst;
	}

	/**
	 * 添加报文到批量入库队列.(批量插入) 当队列当前长度等于批量插入阈值时，调用批量插入
	 */
	public synchronized void addToBatchList(String insertSQL) {
		insertSQL = transcodeToDBCharset(insertSQL);
		
		batchList.add(insertSQL);
		
		// E.g. with batchNum 5, the fifth queued statement triggers the flush; with batchNum 1
		// every call flushes at once. The list is cleared only after batchInsert has used it to
		// report failures.
		if (++curBatchListSize >= batchNum) {
			batchInsert();
			batchList.clear();
			curBatchListSize = 0;
		}
	}

	/**
	 * 执行批量入库
	 */
	public void batchInsert() {
		logger.info("\u62a5\u6587\u51c6\u5907\u6279\u91cf\u5165\u5e93");
		
		// Starts as zeros. If no connection is obtained or batchUpdate throws, it stays that way,
		// and the loop below sends every queued statement to the fail file.
		int[] rsts = new int[batchList.size()];
		Connection midConn = null;

		try {
			midConn = getConn();
			
			if (midConn != null) {
				DB.setBatchNum(batchNum);
				rsts = DB.batchUpdate(midConn, batchList);
			} else {
				logger.error("\u83b7\u53d6\u6570\u636e\u5e93\u8fde\u63a5\u5931\u8d25");
			}
		} catch (SQLException e) {
			logger.error("\u62a5\u6587\u6279\u91cf\u5165\u5e93\u5931\u8d25", e);
		} finally {
			DB.close(midConn);
		}

		boolean existFail = false;
		
		for (int i = 0; i < rsts.length; i++) {
			// Only a count of 0 is treated as failure; any other value is passed to Statistic.add
			// as a stored message.
			if (rsts[i] == 0) {// 失败
				appendSQLToFailFile(batchList.get(i));
				existFail = true;
			} else {
				Statistic.getInstn().add(Statistic.DB_MSG_IDX);
			}
		}

		if (!existFail) {
			logger.info("\u62a5\u6587\u6279\u91cf\u5165\u5e93\u5168\u90e8\u6210\u529f.");
		} else {
			logger.warn("\u62a5\u6587\u6279\u91cf\u5165\u5e93\u5b8c\u6210.\u4f46\u90e8\u5206\u62a5\u6587\u5165\u5e93\u5931\u8d25.\u76f8\u5173SQL\u8bed\u53e5 \u5df2\u8bb0\u5f55\u5230SQL\u5931\u8d25\u6587\u4ef6");
		}
		
		logger.info("++++++++++++++++++++++++++++++++++++\r\n");
	}
	
	/**
	 * 查询指定表指定字段已有最大值
	 * 
	 * @param tableName 表名
	 * @param colName 字段名
	 * @return int 指定表指定字段已有最大值
	 */
	public int queryColMax(String tableName, String colName) {
		int maxNum = 0;
		String queryMaxSQL = "SELECT MAX(" + colName + ") as " + colName + " FROM " + tableName;
		Connection conn = null;
		
		try {
			conn = getConn();
			List list = DBUtils.query(conn, queryMaxSQL);
			
			// Zero is returned unless the query yields exactly one row whose value is a digit-only
			// String or an Integer. Other types, such as Long or BigDecimal, and SQL failures also
			// give 0.
			if (null != list && 1 == list.size()) {
				HashMap colValMap = (HashMap) list.get(0);
				Object colVal = colValMap.get(colName);
				
				if (null != colVal) {
					if (colVal instanceof String) {
						if (((String) colVal).matches("^([\\d]*)$")) {
							maxNum = Integer.parseInt((String) colVal);
						}
					} else if (colVal instanceof Integer) {
						maxNum = (Integer) colVal;
					}
				}
			}
		} catch (SQLException e) {
			logger.error("\u6267\u884cSQL\u8bed\u53e5\u5931\u8d25: [" + queryMaxSQL + "].", e);
		} finally {
			DB.close(conn);
		}
		
		return maxNum;
	}
	
	/**
	 * 调用指定的存储过程, 失败时按配置的重试次数重新调用
	 * 
	 * @param procedureSql
	 * @return
	 */
	public boolean callProcedure(String procedureSql) {
		logger.info("\u51c6\u5907\u8c03\u7528\u5b58\u50a8\u8fc7\u7a0b, SQL: [" + procedureSql + "]");
		
		boolean rst = false;
		int doTime = 0;
		
		// Same attempt counting as insert. A missing connection or an SQLException leaves rst
		// false and moves on to the next attempt.
		while (!rst && doTime++ < redoTime) {
			Connection midConn = null;
			CallableStatement cs = null;
			try {
				midConn = getConn();
				
				if (midConn != null) {
					cs = midConn.prepareCall(procedureSql);
					// execute() 的返回值只表示是否有结果集, 未抛异常即视为调用成功
					cs.execute();
					rst = true;
					logger.info("\u5b58\u50a8\u8fc7\u7a0b [" + procedureSql + "] \u8c03\u7528\u6210\u529f");
				} else {
					logger.info("\u5b58\u50a8\u8fc7\u7a0b [" + procedureSql + "] \u8c03\u7528\u5931\u8d25\uff0c\u7b2c [" + doTime + "] \u6b21\u91cd\u505a");
				}
			} catch (SQLException e) {
				logger.error("\u5b58\u50a8\u8fc7\u7a0b [" + procedureSql + "] \u8c03\u7528\u5931\u8d25\uff0c\u7b2c [" + doTime + "] \u6b21\u91cd\u505a", e);
			} finally {
				// The statement is closed before its connection, and a failure while closing it is
				// only logged, so the connection is still closed.
				try {
					if (cs != null) {
						cs.close();
					}
				} catch (SQLException e) {
					logger.error("\u5173\u95ed\u5b58\u50a8\u8fc7\u7a0b\u7684\u8c03\u7528\u5bf9\u8c61\u5931\u8d25", e);
				}
				DB.close(midConn);
			}
		}
		if(!rst) {
			logger.warn("\u5b58\u50a8\u8fc7\u7a0b\u8fde\u7eed\u8c03\u7528 [" + redoTime + "] \u6b21\u5931\u8d25\uff0c\u76f8\u5173SQL\u8bed\u53e5 \u5df2\u8bb0\u5f55\u5230SQL\u5931\u8d25\u6587\u4ef6");
			appendSQLToFailFile(procedureSql);
		}
		logger.info("++++++++++++++++++++++++++++++++++++\r\n");
		
		return rst;
	}
	
	/**
	 * 将SQL的报文转成目标数据库的编码
	 * 
	 * @param sql
	 * @return String
	 */
	private String transcodeToDBCharset(String sql) {
		String dbCharset = DBConfig.getInstn().getMidDBCharset();
		
		try {// 插入前转码
			// Encoding and decoding with the same charset keeps representable characters and
			// replaces the rest with the charset's substitute. An unsupported charset returns the
			// statement unchanged.
			byte[] byteSql = sql.getBytes(dbCharset);
			sql = new String(byteSql, dbCharset);
		} catch (UnsupportedEncodingException e) {
			logger.error("SQL\u8bed\u53e5\u8f6c\u7801\u4e3a [" + dbCharset + "] \u7f16\u7801\u5931\u8d25", e);
		}
		
		return sql;
	}
	
	/**
	 * 将失败SQL写入到文件
	 * @param failSql
	 */
	public synchronized void appendSQLToFailFile(String failSql) {
		// Synchronized so that statements failing on different threads are written one at a time.
		String filePath = BaseConfig.getInstn().getFailSqlFile();
		File file = new File(filePath);
		file.setWritable(true, false);
		boolean isExist = true;
		
		try {
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()){
					isExist = parent.mkdirs();
				}
				// isExist ends up true when the file already existed or createNewFile made it;
				// otherwise the statement is dropped without a log entry.
				isExist = file.createNewFile();
			}
			
			if (isExist) {
				failSql = failSql + System.getProperty("line.separator");
				FileUtils.writeStringToFile(file, failSql, true);
			}
		} catch (IOException e) {
			logger.error("SQL\u8bed\u53e5 [" + failSql + "] \u5199\u5165\u6587\u4ef6 [" + filePath + "] \u5931\u8d25", e);
		}
	}
	
	/**
	 * 释放数据库管理类
	 */
	public void clean() {
		// After clean, this object's batchList is null, so it must not be used again; the next
		// getInstn builds a new instance.
		batchList.clear();
		batchList = null;
		curBatchListSize = 0;
		instance = null;	
	}
}
