/*
 * Runs one parameterized SQL statement once per parameter row through JDBC batching, sending the
 * batch every batchNum rows and joining the per-row update counts into one array in input order.
 * The list overload converts to an array, and the timed overload wraps batchUpdate2 to log elapsed
 * milliseconds and row count. setParams binds each row by position, and close releases the
 * statement. batchNum is a shared static, so changing it affects every caller.
 */
package com.solretec.util.db;

import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.MD5Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DtaDBUtils {

	protected static Logger logger = LoggerFactory.getLogger("sql");
	/**
	 * Rows per executeBatch call; this bounds how many rows the driver holds at once.
	 */
	protected static int batchNum = 500;

	public static int[] batchUpdate(Connection conn, String sql, List<Object[]> params) throws Exception {
		Object[][] objects = new Object[params.size()][];
		params.toArray(objects);
		return batchUpdate(conn, sql, objects);
	}
	
	public static int[] batchUpdate(Connection conn, String sql, Object[][] params) throws Exception {
		long startTime = System.currentTimeMillis();
		int[] array = batchUpdate2(conn, sql, params);
		long endTime = System.currentTimeMillis(); 
		long time = endTime - startTime;
		// The MD5 of the end timestamp serves only as a tag that groups the log lines from one
		// call.
		String md5String = MD5Utils.md5(endTime+"");
		// A null params yields a logged count of 0; a null SQL argument suppresses the SQL log
		// line.
		printExecInfo(md5String, time, null, (params == null) ? 0 : params.length);
		return array;
    }
	
	// 每 batchNum 条执行一次批处理，结果依次拼接到 allResult 中
	public static int[] batchUpdate2(Connection conn, String sql, Object[][] params) throws Exception {
		
		// A null connection or parameter array returns null rather than an empty array.
		if (conn == null || params == null) {
            return null;
        }
		
		int[] allResult = null;
		int[] updateResult= null;
		int[] batchResult= null;
		PreparedStatement pstmt = null;
		int num = 0;
		int cnt = 0;
        try {
            pstmt = conn.prepareStatement(sql);
            allResult = new int[params.length];
            for (Object[] p : params) {
                setParams(pstmt, p);
                pstmt.addBatch();
                cnt++;
                // With 1200 rows, flushes at rows 500 and 1000 copy counts to offsets 0 and 500,
                // and the final executeBatch below copies the last 200 to offset 1000.
                if(cnt == batchNum){
                	cnt = 0;
                	batchResult = pstmt.executeBatch();
                	pstmt.clearBatch();
                	System.arraycopy(batchResult, 0, allResult, num, batchResult.length);
                	num += batchResult.length;
                }
            }
            // Sends whatever is left after the last full chunk.
            updateResult = pstmt.executeBatch();
            pstmt.clearBatch();
            // A non-null batchResult means at least one full chunk was sent, so num holds the
            // offset.
            if(batchResult != null){
            	System.arraycopy(updateResult, 0, allResult, num, updateResult.length);
            } else {
            	System.arraycopy(updateResult, 0, allResult, 0, updateResult.length);
            }
		} catch (Exception e) {
			throw e;
		} finally {
		    // Only the statement is closed; the connection stays open and the caller remains
		    // responsible for it.
		    close(pstmt);
		}
		return allResult;
	}
	
	private static void printExecInfo(String md5, long time, String sql, int size) {
		if(DBTools.checkNotNull(sql)){
			logger.info(md5+"执行的SQL：" + sql);
		}
		logger.info(md5+"已成功执行，耗时："+time+"毫秒");
		logger.info(md5+"成功执行SQL的数量共:"+size+"条");
	}

	protected static void setParams(PreparedStatement pstmt, Object[] o) throws SQLException {
        if (o != null){
	        // JDBC parameter indexes start at 1, so slot i takes array element i - 1.
	        for (int i = 1; i <= o.length; i++) {
	        	if(o[i - 1] == null){
	        		if(o[i - 1] instanceof String){
	        			pstmt.setString(i,null);
	        		} else if(o[i - 1] instanceof Date){
	        			pstmt.setNull(i,Types.DATE);
	        		} else if(o[i - 1] instanceof Integer){
	        			pstmt.setNull(i,Types.INTEGER);
	        		} else {
	        			pstmt.setString(i,null);
	        		}
	        	} else {
	        		pstmt.setObject(i, o[i - 1]);
	        	}
	        }
        }
    }
	
	public static void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
