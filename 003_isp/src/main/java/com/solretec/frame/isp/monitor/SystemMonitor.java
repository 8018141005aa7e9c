package com.solretec.frame.isp.monitor;

/**
 * No setters are shown, so every counter stays 0 and adaptersInfo stays null unless set by
 * reflection.
 */
public class SystemMonitor {
	/**  系统占用内存*/
	private int	memery;
	/**  系统占用CPU*/
	private int	cpu;
	/**  系统启动线程数*/
	private int	threadNum;
	/**  适配器数量*/
	private int	adapters;
	/**  过滤器数量*/
	private int	filters;
	/**  翻译器数量*/
	private int	translates;
	/**  服务数量*/
	private int	services;
	/**  运行的适配器所启动的线程池信息，包括当前处理的命令数、处理成功的命令数、处理总命令数等*/
	private String	adaptersInfo;
	/**  当前处理的命令数*/
	private int	cmdNum;
	/**  处理成功的命令数*/
	private int	cmdSuccess;
	/**  处理总命令数*/
	private int	cmdSum;

	/**
	 * systemInfo returns this text as its output.
	 */
	@Override
	public String toString() {
		/**
		 * 系统占用内存： memery %
		 * 系统占用CPU：cpu %
		 * 系统启动线程数：threadNum
		 * 使用中的适配器有 adapters 个
		 * 过滤器有 filters 个
		 * 翻译器有 translates 个
		 * 启动的接口服务有 services 个 
		 * adaptersInfo（
		 *     适配器 x 使用的过滤器有 a，b
		 *     翻译器有 c
		 *     当前处理的命令数 ？
		 *     适配器 y 没有使用过滤器，没有使用翻译器
		 *     当前处理的命令数 ？
		 * 当前处理的命令数：cmdNum，总共处理的命令数：cmdSum，执行成功的命令数：cmdSuccess
		 */
		
		StringBuffer buf = new StringBuffer();
		// This is a fixed template: field names appear literally and no values are substituted, so
		// output is identical on every call.
		buf.append("系统占用内存： memery %， 系统占用CPU：cpu %；系统启动线程数：threadNum")
			.append("使用中的适配器有 adapters 个，过滤器有 filters 个，")
			.append("翻译器有 translates 个，启动的接口服务有 services 个；")
			.append("adaptersInfo（适配器 x 使用的过滤器有 a，b；翻译器有 c；")
			.append("\t当前处理的命令数 ？；")
			.append("\t适配器 y 没有使用过滤器，没有使用翻译器；")
			.append("\t当前处理的命令数 ？；")
			.append("当前处理的命令数：cmdNum，总共处理的命令数：cmdSum，执行成功的命令数：cmdSuccess；");
		return buf.toString();
	}

	/** @return the memery */
	public int getMemery() {
		return memery;
	}

	/** @return the cpu */
	public int getCpu() {
		return cpu;
	}

	/** @return the threadNum */
	public int getThreadNum() {
		return threadNum;
	}

	/** @return the adapters */
	public int getAdapters() {
		return adapters;
	}

	/** @return the filters */
	public int getFilters() {
		return filters;
	}

	/** @return the translates */
	public int getTranslates() {
		return translates;
	}

	/** @return the services */
	public int getServices() {
		return services;
	}

	/** @return the adaptersInfo */
	public String getAdaptersInfo() {
		return adaptersInfo;
	}

	/** @return the cmdNum */
	public int getCmdNum() {
		return cmdNum;
	}

	/** @return the cmdSuccess */
	public int getCmdSuccess() {
		return cmdSuccess;
	}

	/** @return the cmdSum */
	public int getCmdSum() {
		return cmdSum;
	}

}
