package com.solretec.frame.tdta.report;

/**
 * Implementations receive the record as datas and extra context through auxParams.
 */
public interface IReport {

	/**
	 * 处理数据上报
	 * @param datas 上报实体
	 * @param auxParams 辅助参数
	 */
	public void handle(Object datas, Object... auxParams) throws Exception;
}
