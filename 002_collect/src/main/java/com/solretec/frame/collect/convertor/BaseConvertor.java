/*
 * Turns a data bean into a string, either by delegating to a custom IConvertor or, in basic mode,
 * by casting the bean itself to String. The isCustom flag set by the chosen constructor decides
 * which path beanToString takes.
 */
package com.solretec.frame.collect.convertor;

import com.solretec.util.lang.ObjectUtils;

/**
 * 给业务使用的转换器基类. 支持自定义转换器及基本类型转换
 *
 */
public class BaseConvertor implements IConvertor {
	private boolean isCustom = false;                      // 是否自定义转换器
	private IConvertor convertor;                          // 自定义格式转换器(自定义转换器与基本转换器使用其中之一)

    /**
     * 基本类型转换
     */
	public BaseConvertor() {
		this.isCustom = false;
	}
	
	/**
	 * 自定义格式转换器
	 * 
	 * @param convertor
	 */
	public BaseConvertor(IConvertor convertor) {
		this.convertor = convertor;
		this.isCustom = true;
	}
	
	/**
	 * 动态实例化自定义格式转换器
	 * 
	 * @param convertorClassPath 自定义格式转换器完整类路径
	 */
	public BaseConvertor(String convertorClassPath) {
		try {
			// Any of the three caught reflection failures leaves isCustom false, so beanToString
			// falls back to the String cast. A class that does not implement IConvertor throws
			// ClassCastException, which is not caught here.
			this.convertor = (IConvertor) ObjectUtils.instanceClass(convertorClassPath);
			this.isCustom = true;
			
		} catch (ClassNotFoundException e) {
			this.isCustom = false;
			e.printStackTrace();
		} catch (InstantiationException e) {
			this.isCustom = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			this.isCustom = false;
			e.printStackTrace();
		}
	}

	/**
	 * 对指定的数据Bean进行转换操作
	 * 
	 * @param msgBean 待转换数据Bean
	 * @return String 转换后的字符串
	 */
	@Override
	public String beanToString(Object msgBean) {
		String msgStr = "";
		
		if (!this.isCustom) {
			// Basic mode needs the bean to be a String or null; any other type throws
			// ClassCastException.
			msgStr = (String) msgBean;
		} else {
			msgStr = this.convertor.beanToString(msgBean);
		}
		
		return msgStr;
	}
}
