/*
 * Checked exception that passes a message, and optionally a cause, straight to Exception.
 */
package com.solretec.frame.tdta;

public class ReportException extends Exception {

    private static final long serialVersionUID = -7932997001164353203L;

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportException(String expInfo) {
        super(expInfo);
    }

}
