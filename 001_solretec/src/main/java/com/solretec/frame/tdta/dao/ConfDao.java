/*
 * Reads and writes the configuration and file-progress tables for the tdta frame, using the
 * connection returned by Conf.getConn(). Adapter, template, rule-variable, rule-field and report
 * lookups build a WHERE fragment, with single quotes doubled by quote, and hand it to each
 * entity's find method. The file-log methods run prepared statements against T_TDTA_FILE_LOG and
 * map each row with createFileLog. Enum values pass through the static cache in maps, which only
 * two synchronized helpers touch. Failures are logged or printed and returned as null, 0 or an
 * empty list rather than thrown.
 */
package com.solretec.frame.tdta.dao;

import com.solretec.frame.tdta.Conf;
import com.solretec.frame.tdta.entity.Adapter;
import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.frame.tdta.entity.Report;
import com.solretec.frame.tdta.entity.RuleField;
import com.solretec.frame.tdta.entity.RuleVariable;
import com.solretec.frame.tdta.entity.Template;
import com.solretec.pub.db.DB;
import com.solretec.pub.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfDao {
	/**
	 * The logger is looked up by the name "SQL", not by this class, so its output follows whatever
	 * configuration that name has.
	 */
	private static final Logger LOG = LoggerFactory.getLogger("SQL");
	/**
	 * Two-level cache: enum name to a map of enum key to value. Null values are stored too, but
	 * the read helper cannot tell a cached null from a miss.
	 */
	public static Map<String, Map<String, String>> maps = new HashMap<>();
	
	/**
	 * Returns the first adapter that find yields for the quoted name. It returns null when find
	 * throws or returns an empty list.
	 */
	public static Adapter getAdapter(final String adapterName) {
		String where = "S_ADAPTER_NAME = '" + quote(adapterName) + "'";
		
		List<Adapter> tmps = null;
		try {
			tmps = Adapter.find(Conf.getConn(), where, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(tmps.size()==0)
			return null;
		
		return tmps.get(0);
	}
	
	/**
	 * 获取枚举值
	 * @param enumName
	 * @param enumKey
	 * @return
	 */
	public static String getEnumValue(final String enumName, final String enumKey) {
		String value = null;
		// A null here means either an uncached key or a cached null, so both cases fall through to
		// the query.
		value = getEnumValueCache(enumName, enumKey);
		if (value != null)
			return value;
		
		String sql = "SELECT S_ENUM_VALUE FROM T_TDTA_ENUM"
				+ " WHERE S_ENUM_NAME = ?"
				+ " AND S_ENUM_KEY = ?";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = Conf.getConn();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, enumName);
			pstmt.setString(2, enumKey);
			rs = pstmt.executeQuery();
			// Only the first matching row is used. If duplicate name/key rows exist, the row
			// chosen depends on database order.
			if (rs.next())
				value = rs.getString("S_ENUM_VALUE");
		} catch (SQLException e) {
			LOG.error("获取枚举值异常", e);
			LOG.error("枚举名称：{}， 枚举键：{}", enumName, enumKey);
		} finally {
			DB.close(rs);
			DB.close(pstmt);
		}
		// Runs even after an SQLException or an empty result. For example, a missing ("A","k")
		// stores A → {k: null}; the next call reads null, queries again and stores null again, so
		// absent keys are never answered from the cache.
		addEnumValueCache(enumName, enumKey, value);
		return value;
	}
	
	/**
	 * Being static synchronized, this locks on ConfDao.class, the same monitor as
	 * addEnumValueCache.
	 */
	private synchronized static String getEnumValueCache(final String enumName, final String enumKey) {
		Map<String, String> map = null;
		if (maps.containsKey(enumName)) {
			map = maps.get(enumName);
			if (map.containsKey(enumKey)) {
				return map.get(enumKey);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Creates the inner map on the first key of a new enum name. Putting an existing map back
	 * under its name leaves maps unchanged.
	 */
	private synchronized static void addEnumValueCache(final String enumName, final String enumKey, final String value) {
		Map<String, String> map = null;
		if (maps.containsKey(enumName)) {
			map = maps.get(enumName);
		} else {
			map = new HashMap<>();
		}
		map.put(enumKey, value);
		maps.put(enumName, map);
	}

	public static Template getTemplate(final String templateName) {
		String where = "S_TEMPLATE_NAME = '" + quote(templateName) + "'";
		
		List<Template> tmps = null;
		try {
			tmps = Template.find(Conf.getConn(), where, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(tmps.size()==0)
			return null;
		
		return tmps.get(0);
	}
	
	/**
	 * Returns null rather than an empty list when nothing matches, so callers get null both for no
	 * rows and for an error. getRuleFields and getReports behave the same way.
	 */
	public static List<RuleVariable> getRuleVariables(final String templateName) {
		String where = "S_TEMPLATE_NAME = '" + quote(templateName) + "'";
		
		List<RuleVariable> tmps = null;
		try {
			tmps = RuleVariable.find(Conf.getConn(), where, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(tmps.size()==0)
			return null;
		
		return tmps;
	}
	
	public static List<RuleField> getRuleFields(final String templateName) {
		String where = "S_TEMPLATE_NAME = '" + quote(templateName) + "'";
		
		List<RuleField> tmps = null;
		try {
			tmps = RuleField.find(Conf.getConn(), where, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(tmps.size()==0)
			return null;
		
		return tmps;
	}
	
	public static List<Report> getReports(final String templateName) {
		String where = "S_TEMPLATE_NAME = '" + quote(templateName) + "'";
		
		List<Report> tmps = null;
		try {
			tmps = Report.find(Conf.getConn(), where, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(tmps.size()==0)
			return null;
		
		return tmps;
	}
	
	/**
	 * 通过适配器获取未读完文件记录
	 * 
	 * @param adapterName
	 *            适配器名称
	 * @return 文件记录
	 */
	public static FileLog getFileLogIsNotFinish(final String adapterName) {
		// All unfinished rows for the adapter are read, but only the first in file-name order is
		// returned. For example, if a.log and b.log both have I_FINISH = 0, a.log is returned.
		String where = new StringBuilder()
				.append(" WHERE S_ADAPTER_NAME = ? ")
				.append("AND I_FINISH = 0")
				.append(" ORDER BY S_FILE_NAME ASC").toString();		
		String sql = new StringBuilder().append("SELECT I_ID, S_FILE_NAME, S_ADAPTER_NAME, I_START_LINE, I_END_LINE, ")
				.append("I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH")
				.append(" FROM T_TDTA_FILE_LOG").append(where).toString();
		
		List<FileLog> tmps = new ArrayList<>();		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = Conf.getConn();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, adapterName);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				FileLog f = createFileLog(rs);
				tmps.add(f);
			}
		} catch (SQLException e) {
			LOG.error("获取未读完文件记录失败", e);
		} finally {
			DB.close(rs);
			DB.close(pstmt);
		}
		
		// tmps is created before the query and never reassigned, so only the size test matters
		// here.
		if (tmps == null || tmps.size() <= 0) {
			return null;
		}
		
		return tmps.get(0);
	}
	
	public static FileLog getFileLog(final String fileName, final String adapterName) {
		String where = new StringBuilder()
				.append(" WHERE S_FILE_NAME = ? ")
				.append("AND S_ADAPTER_NAME = ?").toString();		
		String sql = new StringBuilder().append("SELECT I_ID, S_FILE_NAME, S_ADAPTER_NAME, I_START_LINE, I_END_LINE, ")
				.append("I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH")
				.append(" FROM T_TDTA_FILE_LOG").append(where).toString();
		
		FileLog f = null;		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = Conf.getConn();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, fileName);
			pstmt.setString(2, adapterName);
			rs = pstmt.executeQuery();
			// If several rows share the file and adapter name, each one overwrites f and the last
			// row read is returned. It returns null when there are no rows or an error occurs.
			while(rs.next()) {
				f = createFileLog(rs);
			}
		} catch (SQLException e) {
			LOG.error("获取文件记录失败", e);
		} finally {
			DB.close(rs);
			DB.close(pstmt);
		}
		
		return f;
	}
	
	/**
	 * Returns an empty list on no rows or on an SQLException, unlike the template lookups above,
	 * which return null.
	 */
	public static List<FileLog> getFileLogs(final String adapterName) {
		String where = " WHERE S_ADAPTER_NAME = ?";
		String sql = new StringBuilder().append("SELECT I_ID, S_FILE_NAME, S_ADAPTER_NAME, I_START_LINE, I_END_LINE, ")
				.append("I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH")
				.append(" FROM T_TDTA_FILE_LOG").append(where).toString();
		
		List<FileLog> tmps = new ArrayList<>();
		
		LOG.debug(sql);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = Conf.getConn();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, adapterName);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				FileLog f = createFileLog(rs);
				tmps.add(f);
			}
		} catch (SQLException e) {
			LOG.error("获取文件记录集合失败", e);
		} finally {
			DB.close(rs);
			DB.close(pstmt);
		}
		
		return tmps;
	}
	
	/**
	 * Returns 0 both when no row matches and when the query fails, so a failure looks like "not
	 * present".
	 */
	public static int getFileLogCountByObject(final FileLog fileLog) {
		String sql = "SELECT COUNT(*) FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = ?"
				+ " AND S_ADAPTER_NAME = ?";
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = Conf.getConn();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, fileLog.getFileName());
			pstmt.setString(2, fileLog.getAdapterName());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			LOG.error("获取文件记录数失败", e);
		} finally {
			DB.close(rs);
			DB.close(pstmt);
		}
		
		return 0;
	}
	
	/**
	 * The count and the insert run as separate statements. A failed count reads as 0, so the
	 * insert is still attempted. It returns 0 when a row already exists; otherwise it returns
	 * insertFileLog's result.
	 */
	public static int insertFileLogNotExist(final FileLog fileLog) {
		int size = getFileLogCountByObject(fileLog);
		if (size > 0)
			return 0;
		
		return insertFileLog(fileLog);
	}
	
	public static int insertFileLog(final FileLog fileLog) {
		// I_ID is left out of the column list, so its value comes from the database.
		String sql = new StringBuilder().append("INSERT INTO T_TDTA_FILE_LOG (S_FILE_NAME, S_ADAPTER_NAME, I_START_LINE, I_END_LINE,")
				.append(" I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
		
		try {
			// The array order must match the nine columns and placeholders above.
			Object[] objs = new Object[] {
					fileLog.getFileName(), fileLog.getAdapterName(), fileLog.getStartLine(), fileLog.getEndLine(),
					fileLog.getStartPointer(), fileLog.getEndPointer(), fileLog.getLength(), fileLog.getLastText(), fileLog.getFinish()
			};
			LOG.debug(ArrayUtils.toString(objs));
			return DBUtils.update(Conf.getConn(), sql, objs);
		} catch (SQLException e) {
			LOG.error("插入文件记录异常", e);
			LOG.error("文件记录：\n{}", fileLog);
		}
		return 0;
	}
	
	/**
	 * 更新文件记录
	 * @param fileLog
	 * @return
	 */
	public static int updateFileLog(final FileLog fileLog) {
		// Rows are matched by adapter and file name, which are not changed. The bind array
		// supplies the seven SET values first, then adapter name, then file name, in the same
		// order as the WHERE clause.
		String sql = new StringBuilder().append("UPDATE T_TDTA_FILE_LOG SET I_START_LINE = ?, ")
				.append("I_END_LINE = ?, ")
				.append("I_START_POINTER = ?, ")
				.append("I_END_POINTER = ?, ")
				.append("I_LENGTH = ?, ")
				.append("S_LAST_TEXT = ?, ")
				.append("I_FINISH = ? ")
				.append("WHERE S_ADAPTER_NAME = ? ")
				.append("AND S_FILE_NAME = ?").toString();
		
		try {
			Object[] objs = new Object[] {
					fileLog.getStartLine(), fileLog.getEndLine(), fileLog.getStartPointer(), fileLog.getEndPointer(),
					fileLog.getLength(), fileLog.getLastText(), fileLog.getFinish(), fileLog.getAdapterName(), fileLog.getFileName()
			};
			return DBUtils.update(Conf.getConn(), sql, objs);
		} catch (SQLException e) {
			LOG.error("更新文件记录异常", e);
			LOG.error("文件记录：\n{}", fileLog);
		}
		
		return 0;
	}
	
	public static int deleteFileLog(final FileLog fileLog) {
		String sql = "DELETE FROM T_TDTA_FILE_LOG WHERE S_FILE_NAME = ? AND S_ADAPTER_NAME = ?";
		try {
			Object[] objs = new Object[] { fileLog.getFileName(), fileLog.getAdapterName() };
			// Returns DBUtils.update's result for the delete, or 0 when any exception is caught.
			return DBUtils.update(Conf.getConn(), sql, objs);
		} catch (Exception e) {
			LOG.error("删除文件记录异常", e);
		}
		return 0;
	}

	/**
	 * Doubles single quotes so a value such as it's becomes it''s inside the quoted literal. A
	 * null input stays null, and the concatenation then produces the literal text 'null' in the
	 * WHERE fragment.
	 */
	private static String quote(final String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Columns are read by name, so each SELECT that feeds this method must list all ten of them.
	 * Line numbers and I_FINISH are read as int; pointers and length are read as long.
	 */
	private static FileLog createFileLog(final ResultSet rs) throws SQLException {
		FileLog f = new FileLog();
		f.setId(rs.getInt("I_ID"));
		f.setAdapterName(rs.getString("S_ADAPTER_NAME"));
		f.setFileName(rs.getString("S_FILE_NAME"));
		f.setStartLine(rs.getInt("I_START_LINE"));
		f.setEndLine(rs.getInt("I_END_LINE"));
		f.setStartPointer(rs.getLong("I_START_POINTER"));
		f.setEndPointer(rs.getLong("I_END_POINTER"));
		f.setLength(rs.getLong("I_LENGTH"));
		f.setLastText(rs.getString("S_LAST_TEXT"));
		f.setFinish(rs.getInt("I_FINISH"));
		
		return f;
	}
}
