package com.solretec.frame.isp.filter;

import com.solretec.frame.isp.entity.Command;

/**
 * 过滤器接口类
 * 
 */
public interface Filter {
	
	/**
	 * 执行过滤器
	 * @param cmd 命令对象
	 * @return 是否命令通过该过滤器
	 */
	public boolean doFilter(Command cmd);
	
	/**
	 * 过滤器初始化
	 */
	public boolean init();
}
