/*
 * Checked exception for rule configuration failures during initialization. The no-argument form
 * uses a fixed default message, and the other forms pass their message and cause through.
 */
package com.solretec.frame.tdta2.exception;

/**
 * 动态文本适配器初始化配置规则异常
 *
 */
public class TdtaInitRuleExecption extends Exception {

	private static final long serialVersionUID = -7302113922871760724L;

	public TdtaInitRuleExecption() {
		super(" 动态文本适配器初始化配置规则异常");
	}

	public TdtaInitRuleExecption(String msg) {
		super(msg);
	}

	public TdtaInitRuleExecption(Throwable e) {
		super(e);
	}

	public TdtaInitRuleExecption(String msg, Throwable e) {
		super(msg, e);
	}
}
