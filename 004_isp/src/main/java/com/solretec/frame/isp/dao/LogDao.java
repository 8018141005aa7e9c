/*
 * Stores one audit record per Command in a single Oracle transaction. First it takes two ids from
 * sequences. It then inserts a T_ISP_LOG row with the adapter id, command, result code and request
 * and response times, plus a linked T_ISP_LOG_IO row. Finally it writes the request and response
 * text into that row's CLOB columns. The data source comes from the shared Config under
 * Param.DS_ID. SQL and class-loading errors are logged rather than thrown.
 */
package com.solretec.frame.isp.dao;

import com.solretec.frame.isp.Config;
import com.solretec.frame.isp.Param;
import com.solretec.frame.isp.bean.Command;
import com.solretec.pub.connector.bean.DataSourceBean;
import com.solretec.pub.db.DB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import oracle.sql.CLOB;

import org.apache.commons.dbutils.DbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDao {
	private static final Logger LOG = LoggerFactory.getLogger(LogDao.class);
	public static void createLog(Command cmd){
		// getInstance is called before Config.muc is read; its return value is not used.
		Config.getInstance();
		DataSourceBean dataSource = Config.muc.getDataSource(Param.DS_ID);

		String getLogId = "SELECT SEQ_ISP_LOG_ID.NEXTVAL FROM DUAL";
		String getLogIOId =  "SELECT SEQ_ISP_LOG_IO_ID.NEXTVAL FROM DUAL";
		String saveLog = "INSERT INTO T_ISP_LOG(I_ID, S_ADAPTER_ID, S_CMD, S_SESSION_ID, I_RECODE, S_REDESC, D_REQUEST_TIME, D_RESPONSE_TIME) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
		String saveLogIO = "INSERT INTO T_ISP_LOG_IO(I_ID, I_LOG_ID, S_IN, S_OUT) VALUES(?, ?, EMPTY_CLOB(),EMPTY_CLOB())";
		String getLogIOInAndOut = "SELECT S_IN, S_OUT FROM T_ISP_LOG_IO WHERE I_ID = ? FOR UPDATE";
		String setLogIOInAndOut = "UPDATE T_ISP_LOG_IO SET S_IN = ? , S_OUT = ? WHERE I_ID = ?";
		Connection conn = null;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn =  DB.getConnection(dataSource);
			// Auto-commit is turned off so that both inserts and the CLOB update take effect
			// together at the single commit below.
			if( conn.getAutoCommit() ){
				conn.setAutoCommit(false);
			}
			// Integer.MIN_VALUE remains as the id only if the sequence query returns no row.
			int iLogId = Integer.MIN_VALUE;
			ps = conn.prepareStatement(getLogId);
			rs = ps.executeQuery();
			if (rs.next()){
				iLogId = rs.getInt(1);
			}
			DbUtils.close(rs);
			DbUtils.close(ps);
			int iLogIOId = Integer.MIN_VALUE;
			ps = conn.prepareStatement(getLogIOId);
			rs = ps.executeQuery();
			if (rs.next()){
				iLogIOId = rs.getInt(1);
			}
			DbUtils.close(rs);
			DbUtils.close(ps);
			ps = conn.prepareStatement(saveLog);
			ps.setInt(1, iLogId);
			ps.setString(2, cmd.getAid());
			ps.setString(3, cmd.getCmd());
			// The session id column is always written as NULL.
			ps.setNull(4, java.sql.Types.VARCHAR);
			ps.setInt(5, cmd.getRecode());
			ps.setString(6, cmd.getRedesc());
			// A Timestamp keeps the time of day of the start and end times, which a java.sql.Date
			// would drop.
			ps.setTimestamp(7, new Timestamp( cmd.getSt().getTime()));
			ps.setTimestamp(8, new Timestamp( cmd.getEt().getTime()));
			ps.executeUpdate();
			DbUtils.close(ps);
			
			// The row is inserted with EMPTY_CLOB() so that each column holds a locator the text
			// can be written into; a NULL column would have none.
			ps = conn.prepareStatement(saveLogIO);
			ps.setInt(1, iLogIOId);
			ps.setInt(2, iLogId);
			ps.executeUpdate();
			DbUtils.close(ps);
			// FOR UPDATE locks the new row, so the CLOB locators returned can be written inside
			// this transaction.
			ps = conn.prepareStatement(getLogIOInAndOut);
			ps.setInt(1, iLogIOId);
			rs = ps.executeQuery(); 
	        CLOB inClob = null; 
	        CLOB outClob = null;
	        if (rs.next()){
		        inClob = (CLOB)rs.getClob("S_IN");
		    	outClob = (CLOB)rs.getClob("S_OUT");
		    	// Null text becomes "" and is trimmed. putString at length()+1 appends after the
		    	// existing content; for the fresh empty CLOB that is position 1, because CLOB
		    	// offsets start at 1.
		    	String inStr = cmd.getIn();
		    	if( inStr == null ) inStr = "";
		    	inStr = inStr.trim();
		    	inClob.putString(inClob.length()+1, inStr);
		    	
		    	String outStr = cmd.getOut();
		    	if( outStr == null ) outStr = "";
		    	outStr = outStr.trim();
		    	outClob.putString(outClob.length()+1, outStr);
		    	
		    }
	        DbUtils.close(rs);
	        DbUtils.close(ps);
	        // Writes the filled locators back to the row. If the SELECT found no row, both values
	        // here are null.
	        ps = conn.prepareStatement(setLogIOInAndOut);
	        ps.setClob(1, inClob);
	        ps.setClob(2, outClob);
	        ps.setInt(3, iLogIOId);
	        ps.executeUpdate();
	        conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			LOG.error("[数据库出错]", e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.error("[数据库出错]", e);
		} finally{
			try {
				DbUtils.close(rs);
				DbUtils.close(ps);
				DbUtils.close(conn);
			} catch (SQLException e) {
				e.printStackTrace();
				LOG.error("[数据库出错]", e);
			}
		}
		return;
	}
	
	/**
	 * Prints the current time as a Timestamp and plays no part in createLog.
	 */
	public static void main(String[] args){
		System.out.println("ST:" + new Timestamp(new Date().getTime()));
	}
}
