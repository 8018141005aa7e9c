/*
 * Opens JDBC connections from configured data sources and runs update statements, either singly or
 * in batches. getConnection looks the id up through MultipleUtilityConf.findDataSource. It then
 * loads the driver and connects either directly or through a proxool URL built from the same
 * settings. The close helpers accept null and only log errors, so they can sit in finally blocks.
 */
package com.solretec.pub.db;

import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.connector.bean.DataSourceBean;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接与执行。数据源按ID在所有已加载的配置中查找；pool为proxool时使用proxool连接池。
 */
public class DB {
	private static final Logger LOG = LoggerFactory.getLogger(DB.class);
	/**
	 * Statements per executeBatch call; setBatchNum keeps this value positive.
	 */
	private static int batchNum = 100;

	public static Connection getConnection(String dataSourceId) throws SQLException, ClassNotFoundException {
		// A null id yields the first datasource found in the oldest-first document order.
		DataSourceBean ds = MultipleUtilityConf.findDataSource(dataSourceId);
		if (ds == null) {
			throw new SQLException("数据源不存在：" + dataSourceId);
		}
		return getConnection(ds);
	}

	public static Connection getConnection(DataSourceBean ds) throws SQLException, ClassNotFoundException {
		Properties info = new Properties();
		if (ds.getUsername() != null) {
			info.setProperty("user", ds.getUsername());
		}
		if (ds.getPassword() != null) {
			info.setProperty("password", ds.getPassword());
		}
		Class.forName(ds.getDriver());
		if ("proxool".equalsIgnoreCase(ds.getPool())) {
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			// The alias is the id, or ds plus the url hash when there is no id; for example, id
			// main, driver D and url U give proxool.main:D:U.
			String alias = ds.getId() != null ? ds.getId() : "ds" + Math.abs(ds.getUrl().hashCode());
			if (ds.getMaxConnect() > 0) {
				info.setProperty("proxool.maximum-connection-count", String.valueOf(ds.getMaxConnect()));
			}
			if (ds.getMinConnect() > 0) {
				info.setProperty("proxool.minimum-connection-count", String.valueOf(ds.getMinConnect()));
			}
			return DriverManager.getConnection("proxool." + alias + ":" + ds.getDriver() + ":" + ds.getUrl(), info);
		}
		return DriverManager.getConnection(ds.getUrl(), info);
	}

	public static int update(Connection conn, String sql) throws SQLException {
		Statement stm = conn.createStatement();
		try {
			return stm.executeUpdate(sql);
		} finally {
			close(stm);
		}
	}

	public static void setBatchNum(int num) {
		if (num > 0) {
			batchNum = num;
		}
	}

	/**
	 * 按batchNum分批执行，返回每条语句的结果：执行成功为影响行数但至少为1（影响0行或驱动不报行数也是1），0表示该语句执行失败
	 */
	public static int[] batchUpdate(Connection conn, List<String> sqls) throws SQLException {
		int[] result = new int[sqls.size()];
		Statement stm = conn.createStatement();
		try {
			// With 250 statements and batchNum 100, the batches cover indexes 0-99, 100-199 and
			// 200-249.
			for (int start = 0; start < sqls.size(); start += batchNum) {
				int end = Math.min(start + batchNum, sqls.size());
				for (int i = start; i < end; i++) {
					stm.addBatch(sqls.get(i));
				}
				int[] counts;
				try {
					counts = stm.executeBatch();
				} catch (BatchUpdateException e) {
					LOG.warn("批量执行部分失败：{}", e.getMessage());
					counts = e.getUpdateCounts();
				}
				// Cleared first so that the one-by-one executions below do not carry old batch
				// entries.
				stm.clearBatch();
				for (int i = start; i < end; i++) {
					int k = i - start;
					if (k < counts.length) {
						// SUCCESS_NO_INFO (-2) and 0 both become 1, and EXECUTE_FAILED becomes 0.
						result[i] = counts[k] == Statement.EXECUTE_FAILED ? 0 : Math.max(counts[k], 1);
					} else {
						// 驱动在失败处停止：其余语句逐条执行
						try {
							// When a batch of 5 returns only 2 counts, statements 3 to 5 run one
							// at a time, including the one that stopped the batch.
							result[i] = Math.max(stm.executeUpdate(sqls.get(i)), 1);
						} catch (SQLException e) {
							result[i] = 0;
						}
					}
				}
			}
		} finally {
			close(stm);
		}
		return result;
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			LOG.warn("关闭连接异常", e);
		}
	}

	public static void close(Statement stm) {
		try {
			if (stm != null) {
				stm.close();
			}
		} catch (SQLException e) {
			LOG.warn("关闭Statement异常", e);
		}
	}

	public static void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			LOG.warn("关闭ResultSet异常", e);
		}
	}
}
