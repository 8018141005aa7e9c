/*
 * Holds one progress record for reading a file within a task, mapped to T_TDTA_FILE_LOG: start and
 * end line, start and end pointer, text length, the last text received and a finish flag. The
 * static SQL strings cover select, update, insert and delete, and SQL_UPDATE and SQL_DELETE end in
 * WHERE so the caller appends the condition. fragment and datas appear in none of the SQL strings
 * and live only in memory, carrying an incomplete field and generated data over from the previous
 * pass.
 */
package com.solretec.frame.tdta2.entity;

import com.solretec.pub.db.DBUtils;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * SQL_SELECT aliases each column to its property name, and SQL_INSERT leaves out I_ID, so it binds
 * nine values against the ten of SQL_UPDATE.
 */
public class FileLog implements Cloneable {

	/** 获取记录SQL */

	public static final String SQL_SELECT = "SELECT I_ID AS \"id\", S_FILE_NAME AS \"fileName\", S_TASK_NAME AS \"taskName\", I_START_LINE AS \"startLine\", I_END_LINE AS \"endLine\", I_START_POINTER AS \"startPointer\", I_END_POINTER AS \"endPointer\", I_LENGTH AS \"length\", S_LAST_TEXT AS \"lastText\", I_FINISH AS \"finish\" FROM T_TDTA_FILE_LOG";

	/**
	 * 修改记录SQL
	 */
	public static final String SQL_UPDATE = "UPDATE T_TDTA_FILE_LOG SET I_ID = ?, S_FILE_NAME = ?, S_TASK_NAME = ?, I_START_LINE = ?, I_END_LINE = ?, I_START_POINTER = ?, I_END_POINTER = ?, I_LENGTH = ?, S_LAST_TEXT = ?, I_FINISH = ? WHERE ";

	/** 新增记录SQL */
	public static final String SQL_INSERT = "INSERT INTO T_TDTA_FILE_LOG (S_FILE_NAME, S_TASK_NAME, I_START_LINE, I_END_LINE, I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * 删除记录SQL
	 */
	public static final String SQL_DELETE = "DELETE FROM T_TDTA_FILE_LOG WHERE ";

	/**
	 * A new object keeps 0 until setId is called, and SQL_INSERT has no I_ID column.
	 */
	private int id;

	/** 文件名 */
	private String fileName = null;

	/** 任务名称 */
	private String taskName = null;
	/** 当前开始行 */
	private int startLine = 0;

	/** 当前结束行 */
	private int endLine = 0;

	/** 当前开始指针 */
	private long startPointer = 0;

	/** 当前结束指针 */
	private long endPointer = 0;

	/** 文本长度 */
	private long length = 0;

	/** 最后收到的文本 */
	private String lastText = "";

	/**
	 * 是否已经完成读取操作
	 */
	private int finish = 0;

	/** 上次处理的文件存在不完整字段 */
	private String fragment = "";

	/** 上次处理生成的数据 */
	private Map<String, List<Map<String, Object>>> datas = null;

	/**
	 * Only the file and task are set; the counters start at 0, lastText and fragment at empty
	 * strings, and datas at null.
	 */
	public FileLog(String fileName, String taskName) {
		this.fileName = fileName;
		this.taskName = taskName;
	}

	public FileLog() {

	}

	/**
	 * super.clone copies fields shallowly, so the clone shares the same datas map with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString();
	}

	/**
	 * 删除日志记录
	 *
	 * @param conn
	 * @param whereClause
	 * @return int
	 */
	public static int delete(Connection conn, String whereClause) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_FILE_LOG ");
		// With a null clause no WHERE is added and every row of the table is deleted; a non-null
		// clause is appended exactly as given.
		if (whereClause != null) {
			sb.append("WHERE " + whereClause);
		}
		return DBUtils.update(conn, sb.toString());
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	public void setLastText(String lastText) {
		this.lastText = lastText;
	}

	public String getLastText() {
		return lastText;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartPointer(long startPointer) {
		this.startPointer = startPointer;
	}

	public long getStartPointer() {
		return startPointer;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getFinish() {
		return finish;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	public long getEndPointer() {
		return endPointer;
	}

	public void setEndPointer(long endPointer) {
		this.endPointer = endPointer;
	}

	public Map<String, List<Map<String, Object>>> getDatas() {
		return datas;
	}

	/**
	 * The map is stored by reference, not copied.
	 */
	public void setDatas(Map<String, List<Map<String, Object>>> datas) {
		this.datas = datas;
	}
}
