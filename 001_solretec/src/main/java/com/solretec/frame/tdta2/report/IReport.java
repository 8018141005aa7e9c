package com.solretec.frame.tdta2.report;

import java.util.List;
import java.util.Map;

/**
 * 数据上报
 * 
 */

public interface IReport {
	
	
	/**
	 * 数据上报
	 * 
	 * @param datas
	 *            数据列表
	 * @param args
	 *            应用参数
	 * @return 0失败；1成功
	 */
	public int handle(List<Map<String, Object>> datas, Object... args);



}
