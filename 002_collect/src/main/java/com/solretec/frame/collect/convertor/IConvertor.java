package com.solretec.frame.collect.convertor;

/**
 * 通用转换器
 *
 */
public interface IConvertor {
	/**
	 * 对指定的数据Bean进行转换操作
	 * 
	 * @param bean
	 */
	public String beanToString(Object bean);
}
