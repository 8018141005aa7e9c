/*
 * Checked exception for failures while reporting, with a message and, if given, the cause.
 */
package com.solretec.frame.tdta2.exception;

/**
 *适配器上报自定义异常
 *
 */
public class ReportException extends Exception {

	private static final long serialVersionUID = -7932997001164353203L;

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportException(String expInfo) {
		super(expInfo);
	}
}
