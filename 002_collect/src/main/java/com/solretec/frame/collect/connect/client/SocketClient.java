/*
 * Quartz job that keeps a NIO socket client running and passes what it receives to MsgParse. Each
 * firing restarts the client when none exists, when it has no session, or when its session is
 * closed. startSocket parses the job's "_startConf" JSON into a SocketBean only once, since the
 * result is cached in socketBean. It then wraps the bean in a NioClientConfig with logging off and
 * a new SocketHandler, and builds and starts a new NioSocketClient. Start failures are printed to
 * standard error and not rethrown.
 */
package com.solretec.frame.collect.connect.client;

import com.solretec.frame.collect.common.StringTool;
import com.solretec.frame.collect.convertor.IConvertor;
import com.solretec.frame.collect.parse.MsgParse;
import com.solretec.pub.connector.bean.SocketBean;
import com.solretec.pub.net.socket.nio.client.NioClientConfig;
import com.solretec.pub.net.socket.nio.client.NioSocketClient;
import com.solretec.pub.net.socket.nio.common.envm.Charsets;
import com.solretec.pub.net.socket.nio.common.envm.OsDelimiter;
import com.solretec.pub.net.socket.nio.common.interfaze.IHandler;
import com.solretec.pub.net.socket.nio.common.interfaze.ISession;
import com.solretec.util.lang.EscapeUtils;

import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * @描述 : Socket 采集器
 */
public class SocketClient implements Job {

	/**
	 * Replaced by a new instance on each restart; execute checks its session to decide whether a
	 * restart is needed.
	 */
	private NioSocketClient sockClient = null;
	private SocketBean socketBean = null;

	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {

		// 如果客户端已经启动并且会话未关闭,则不再重启
		if (sockClient == null || sockClient.getSession() == null || sockClient.getSession().isClosed()) {

			try {
				if (false == startSocket(jec)) {
					System.err.println("Socket采集器启动/重启失败.");
				} else {
					System.out.println("Socket采集器启动/重启成功.");
				}
			} catch (Exception e) {
				System.err.println("Socket采集器启动/重启失败. ERRMSG:[" + e.getMessage() + "]");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动一个socket客户端,同时从初始配置的数据库中获取其参数信息.
	 *
	 * @param jec
	 * @return
	 * @throws Exception
	 */
	private boolean startSocket(JobExecutionContext jec) throws Exception {

		if (socketBean == null) {

			try {
				String startConf = (String) jec.getJobDetail().getJobDataMap().get("_startConf");

				// Parsing sits inside the try, so bad or missing config returns false and leaves
				// socketBean null, which means the next firing tries again.
				socketBean = createSocketBeanByJson(startConf);
			} catch (Exception e) {
				System.err.println("初始化Socket采集器的启动配置失败.请检查在数据库配置的参数. ERRMSG:[" + e.getMessage() + "]");
				e.printStackTrace();
				return false;
			}
		}

		NioClientConfig sockConf = new NioClientConfig(socketBean);
		sockConf.setLogMode(false);
		// A new handler on each start also means onSessionCreated builds a fresh parser for the
		// new session.
		sockConf.setHandler(new SocketHandler());
		sockClient = new NioSocketClient(sockConf);
		sockClient.start();

		return true;
	}

	/**
	 * 通过一定规则的json初始化socket启动参数对象
	 *
	 * @param sockJson
	 * @return
	 * @throws Exception
	 */
	private SocketBean createSocketBeanByJson(String sockJson) throws Exception {
		SocketBean sb = new SocketBean();
		String tmp = null;
		// Backslashes are swapped for this marker before parsing; only the two delimiter values
		// are passed back through recoveryBackslash with the same marker.
		String closeMark = "~~";

		// 删除配置中多余的空格
		sockJson = StringTool.delJsonBlankChars(sockJson);
		// 反斜杠先替换为标记,避免解析时被转义
		sockJson = StringTool.replaceBackslash(sockJson, closeMark);

		// A null result becomes an exception, which startSocket catches and reports by returning
		// false.
		Map<String, Object> params = (HashMap) EscapeUtils.unescapeJsonToObj(sockJson, HashMap.class);

		if (params == null) {
			throw new NullPointerException("Json配置格式异常,可能包含特殊字符未处理.");
		}

		tmp = (String) params.get("ip");
		// Each setting uses its default when the key is absent and must otherwise be a JSON string
		// holding a number, or parseInt throws.
		sb.setIp(tmp == null ? "127.0.0.1" : tmp);
		tmp = (String) params.get("port");
		sb.setPort(tmp == null ? 9998 : Integer.parseInt(tmp));
		tmp = (String) params.get("blockTime");
		sb.setBlockTime(tmp == null ? 1000 : Integer.parseInt(tmp));
		tmp = (String) params.get("sleepTime");
		sb.setSleepTime(tmp == null ? 100 : Integer.parseInt(tmp));
		tmp = (String) params.get("hbTime");
		// The long literal makes the conditional long, so a value such as "5000" is parsed as int
		// 5000 and widened; the two settings after it work the same way.
		sb.setHbTime(tmp == null ? 30000L : Integer.parseInt(tmp));
		tmp = (String) params.get("overTime");
		sb.setOverTime(tmp == null ? 10000L : Integer.parseInt(tmp));
		tmp = (String) params.get("waitDisconTime");
		sb.setWaitDisconTime(tmp == null ? 10000L : Integer.parseInt(tmp));

		tmp = (String) params.get("recvCharset");
		sb.setRecvCharset(tmp == null ? Charsets.DEFAULT.charset : tmp);
		tmp = (String) params.get("sendCharset");
		sb.setSendCharset(tmp == null ? Charsets.DEFAULT.charset : tmp);

		tmp = (String) params.get("readBuffSize");
		sb.setReadBuffSize(tmp == null ? 1024 : Integer.parseInt(tmp));
		tmp = (String) params.get("writeBuffSize");
		sb.setWriteBuffSize(tmp == null ? 1024 : Integer.parseInt(tmp));

		tmp = (String) params.get("recvDelimiter");
		// Without a configured delimiter the platform default from OsDelimiter is used; a
		// configured one has its backslash marker restored.
		if (tmp == null) {
			tmp = OsDelimiter.DEFAULT.delimiter;
		} else {
			tmp = StringTool.recoveryBackslash(tmp, closeMark);
		}
		sb.setRecvDelimiter(tmp);
		tmp = (String) params.get("sendDelimiter");
		if (tmp == null) {
			tmp = OsDelimiter.DEFAULT.delimiter;
		} else {
			tmp = StringTool.recoveryBackslash(tmp, closeMark);
		}
		sb.setSendDelimiter(tmp);

		tmp = (String) params.get("disconCmd");
		sb.setDisconCmd(tmp == null ? "exit" : tmp);

		tmp = (String) params.get("maxClientLinkNum");
		sb.setMaxClientLinkNum(tmp == null ? 50 : Integer.parseInt(tmp));
		tmp = (String) params.get("maxEachClientTaskNum");
		sb.setMaxEachClientTaskNum(tmp == null ? 5 : Integer.parseInt(tmp));
		tmp = (String) params.get("multiThreadMode");
		// Only the exact string "1" enables multi-thread mode; absent, "0" or "true" all give
		// false.
		sb.setMultiThreadMode("1".equals(tmp));

		return sb;
	}

	private class SocketHandler implements IHandler {

		private MsgParse msgParse;

		@Override
		public void onSessionCreated(ISession session) throws Exception {

			// onMessageReceived depends on this running first, because msgParse stays null until a
			// session is created.
			msgParse = new MsgParse(new SocketConvert());

		}

		@Override
		public void onMessageReceived(ISession session, Object msg) throws Exception {

			msgParse.parseMsg(msg);

		}

		@Override
		public void onExceptionCaught(ISession session, Throwable exception) {
			// Only the exception message is printed; the session is left as it is.
			System.err.println(exception.getMessage());
		}
	}

	private class SocketConvert implements IConvertor {

		@Override
		public String beanToString(Object msgBean) {
			// Socket messages are expected to be Strings already; any other type makes this cast
			// throw ClassCastException.
			return (String) msgBean;
		}

	}

}
