/*
 * Stands in for a stored procedure of the collector's middle database (002_collect, conf
 * <procedures>): H2 has no SQL procedures, so 002_collect/script/CollectFrame.sql declares
 * this method as P_CF_STAT with CREATE ALIAS ... FOR, and the collector calls it with
 * {call P_CF_STAT()} (H2 hands the connection in as the first argument).
 */
package stubs.h2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class CollectProcedures {

	/** writes the time and the row counts of the sample tables T_CF_ALARM and T_CF_PERF to T_CF_PROC_LOG */
	public static void stat(Connection conn) throws SQLException {
		Statement stm = conn.createStatement();
		try {
			stm.executeUpdate("INSERT INTO T_CF_PROC_LOG (D_RUN_TIME, I_ALARM_NUM, I_PERF_NUM) SELECT CURRENT_TIMESTAMP, "
					+ "(SELECT COUNT(*) FROM T_CF_ALARM), (SELECT COUNT(*) FROM T_CF_PERF)");
		} finally {
			stm.close();
		}
	}
}
