package com.solretec.frame.isp.services.filter;

import com.solretec.frame.isp.bean.Command;

/**
 * 过滤器接口
 */
public interface IFilter {

	/**
	 * 过滤器初始化
	 */
	public boolean init();

	/**
	 * 执行过滤器
	 * 
	 * @param cmd 命令对象
	 * @return 命令是否通过该过滤器
	 */
	public boolean doFilter(Command cmd);
}
