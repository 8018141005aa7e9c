/*
 * Holds the read progress of one file for one adapter: the line range, the file pointers, the
 * length read, the last text and a finish flag. These match the columns of T_TDTA_FILE_LOG, whose
 * SQL text the class keeps as constants. fragment and datas have no column in those statements and
 * are kept only in memory. Besides the accessors, the only database call here is the static
 * delete.
 */
package com.solretec.frame.tdta.entity;

import com.solretec.pub.db.DBUtils;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 文件读取记录，对应表 T_TDTA_FILE_LOG。
 */
public class FileLog implements Cloneable {

	public static final String SQL_SELECT = "SELECT I_ID, S_FILE_NAME, S_ADAPTER_NAME, I_START_LINE, I_END_LINE, I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH FROM T_TDTA_FILE_LOG";

	/**
	 * Sets I_ID along with the other columns and has no WHERE of its own; the trailing space lets
	 * a condition be appended directly.
	 */
	public static final String SQL_UPDATE = "UPDATE T_TDTA_FILE_LOG SET I_ID = ?, S_FILE_NAME = ?, S_ADAPTER_NAME = ?, I_START_LINE = ?, I_END_LINE = ?, I_START_POINTER = ?, I_END_POINTER = ?, I_LENGTH = ?, S_LAST_TEXT = ?, I_FINISH = ? ";

	/**
	 * Leaves I_ID out and takes nine values in the listed order, starting with the file name and
	 * ending with the finish flag.
	 */
	public static final String SQL_INSERT = "INSERT INTO T_TDTA_FILE_LOG (S_FILE_NAME, S_ADAPTER_NAME, I_START_LINE, I_END_LINE, I_START_POINTER, I_END_POINTER, I_LENGTH, S_LAST_TEXT, I_FINISH) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

	public static final String SQL_DELETE = "DELETE FROM T_TDTA_FILE_LOG";

	private int id;
	private String fileName = null; // 文件名称
	private String adapterName = null; // 适配器名称
	private int startLine = 0; // 起始行
	private int endLine = 0; // 结束行
	private long startPointer = 0;// 文件起始指针
	private long endPointer = 0;// 文件最后指针
	private long length = 0; // 已经读取的长度
	private String lastText = ""; // 最后几行的文件文本
	/**
	 * Read and written only through getFinish and setFinish here; no code shown assigns a meaning
	 * to particular values.
	 */
	private int finish = 0; // 是否完成
	
	private String fragment = "";
	
	private List<Map<String, Object>> datas = null;	

	/**
	 * Only the file and adapter names are set; the line and pointer counters start at 0, and
	 * lastText and fragment start as empty strings.
	 */
	public FileLog(String fileName, String adapterName) {
		super();
		this.fileName = fileName;
		this.adapterName = adapterName;
	}

	public FileLog() {
		super();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so a clone shares the same datas list with the
		// original.
		return super.clone();
	}

	@Override
	public String toString() {
		// MULTI_LINE_STYLE prints each field, fragment and datas included, on its own line.
		return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString();
	}
	
	/**
	 * 删除满足条件的对象
	 * 
	 * @param conn
	 * @param whereClause:条件语句
	 *            ，如name='222'
	 * @return
	 * @throws Exception
	 */
	public static int delete(Connection conn, String whereClause) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM T_TDTA_FILE_LOG ");
		if (whereClause != null) {
			// A null whereClause leaves no WHERE, so every row of the table is removed.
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

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getAdapterName() {
		return adapterName;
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

	public List<Map<String, Object>> getDatas() {
		return datas;
	}

	public void setDatas(List<Map<String, Object>> datas) {
		this.datas = datas;
	}

	public long getEndPointer() {
		return endPointer;
	}

	public void setEndPointer(long endPointer) {
		this.endPointer = endPointer;
	}
}
