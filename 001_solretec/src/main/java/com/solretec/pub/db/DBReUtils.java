/*
 * Wraps DB.getConnection in a retry loop that sleeps between failed attempts.
 */
package com.solretec.pub.db;

import com.solretec.pub.connector.bean.DataSourceBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带重连的数据库连接：失败后每隔reConnTime毫秒重试，最多reConnCount次
 */
public class DBReUtils {
	private static final Logger LOG = LoggerFactory.getLogger(DBReUtils.class);
	private int reConnCount;
	private int reConnTime;

	public DBReUtils(int reConnCount, int reConnTime, int reExecuteCount) {
		this.reConnCount = reConnCount;
		this.reConnTime = reConnTime;
	}

	public Connection getConnection(DataSourceBean ds) throws SQLException, ClassNotFoundException {
		// Up to reConnCount + 1 attempts: with 3 and 60000 that is four tries and three one-minute
		// waits, and 0 or less means a single try.
		for (int i = 0;; i++) {
			try {
				return DB.getConnection(ds);
			} catch (SQLException e) {
				if (i >= reConnCount) {
					throw e;
				}
				LOG.warn("获取连接失败，{}毫秒后第{}次重连：{}", reConnTime, i + 1, e.getMessage());
				try {
					Thread.sleep(reConnTime);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}
}
