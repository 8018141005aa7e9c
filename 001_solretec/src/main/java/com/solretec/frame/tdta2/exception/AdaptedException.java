/*
 * Checked exception for adaptation failures, carrying a message and, if given, the underlying
 * cause.
 */
package com.solretec.frame.tdta2.exception;

/**
 * 适配异常信息处理.
 *
 */
public class AdaptedException extends Exception {

	private static final long serialVersionUID = 2640600883025742549L;

	public AdaptedException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdaptedException(String expInfo) {
		super(expInfo);
	}

}
