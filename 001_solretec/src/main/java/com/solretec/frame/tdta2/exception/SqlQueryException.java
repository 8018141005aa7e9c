/*
 * Checked exception carrying a message, optionally with the underlying cause attached; callers
 * must catch or declare it.
 */
package com.solretec.frame.tdta2.exception;

/**
 *变量SQL查询规则自定义异常
 *
 */
public class SqlQueryException extends Exception {

	private static final long serialVersionUID = -2893176345104519203L;

	public SqlQueryException(String message, Throwable cause) {
		super(message, cause);
	}

	public SqlQueryException(String expInfo) {
		super(expInfo);
	}
}
