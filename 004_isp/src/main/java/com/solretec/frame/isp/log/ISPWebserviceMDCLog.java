/*
 * Sends messages to the SLF4J logger named isp_cmds. Before each one it puts the command name into
 * the MDC under the key CMDS, so a log pattern or routing appender can tag or split entries by
 * command. Each level has a plain overload and one that takes a Throwable, both following the same
 * two steps.
 */
package com.solretec.frame.isp.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 此类 记录 收到的 CMDS 信息到日志isp_cmds里。
 */
public final class ISPWebserviceMDCLog {

	/**
	 * A log layout reads this value as %X{CMDS}.
	 */
	private static final String MDC_KEY = "CMDS";
	private static final Logger mdclog = LoggerFactory.getLogger("isp_cmds");

	/**
	 * The MDC is per thread, so the command name stays on the calling thread after this returns
	 * until the next put replaces it.
	 */
	public static void trace(String cmdName, String msg) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.trace(msg);
	}

	public static void debug(String cmdName, String msg) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.debug(msg);
	}

	public static void info(String cmdName, String msg) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.info(msg);
	}

	public static void warn(String cmdName, String msg) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.warn(msg);
	}

	public static void error(String cmdName, String msg) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.error(msg);
	}

	/**
	 * Passing t lets the backend print the stack trace together with the message.
	 */
	public static void trace(String cmdName, String msg, Throwable t) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.trace(msg, t);
	}

	public static void debug(String cmdName, String msg, Throwable t) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.debug(msg, t);
	}

	public static void info(String cmdName, String msg, Throwable t) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.info(msg, t);
	}

	public static void warn(String cmdName, String msg, Throwable t) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.warn(msg, t);
	}

	public static void error(String cmdName, String msg, Throwable t) {
		MDC.put(MDC_KEY, cmdName);
		mdclog.error(msg, t);
	}

}
