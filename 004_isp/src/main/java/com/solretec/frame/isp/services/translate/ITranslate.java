package com.solretec.frame.isp.services.translate;

import com.solretec.frame.isp.bean.Command;

/**
 * @ClassName:  ITranslate   
 * @CN 翻译器接口
 */
public interface ITranslate {
	/**
	 * @Title: translate   
	 * @CN 翻译方法 
	 * @param cmd
	 * @return boolean   
	 */
	public boolean translate(Command cmd);
}
