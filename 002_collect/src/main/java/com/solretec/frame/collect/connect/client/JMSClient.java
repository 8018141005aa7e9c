/*
 * Quartz job that starts a JMS receiver and feeds received messages into MsgParse. execute calls
 * startJms only while jmsClient is null. startJms parses the job's "_startConf" JSON into a
 * JmsBean, which stays cached in jmsBean for later starts. It then builds a JmsClient with a
 * JmsHandler and calls receive. JmsHandler passes each message to a MsgParse built with
 * JmsConvert, which yields the text of a TextMessage, an empty string for a MapMessage, and casts
 * any other object to String. Start failures are printed to standard error instead of being thrown
 * to the scheduler.
 */
package com.solretec.frame.collect.connect.client;

import com.solretec.frame.collect.common.StringTool;
import com.solretec.frame.collect.convertor.IConvertor;
import com.solretec.frame.collect.parse.MsgParse;
import com.solretec.util.lang.EscapeUtils;
import com.huawei.jms.IHandler;
import com.huawei.jms.JmsBean;
import com.huawei.jms.JmsClient;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.TextMessage;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * @描述 : Jms 采集器
 */
public class JMSClient implements Job {

	private JmsClient jmsClient = null;
	private JmsBean jmsBean = null;

	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {
		// 只有在客户端尚未创建时才启动
		if (jmsClient == null) {
			try {
				// startJms returns false only when the config cannot be parsed; exceptions from
				// building the client or from receive reach the catch below.
				if (false == startJms(jec)) {
					System.err.println("Jms采集器启动/重启失败.");
				} else {
					System.out.println("Jms采集器启动/重启成功.");
				}
			} catch (Exception e) {
				System.err.println("Jms采集器启动/重启失败.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动一个jms客户端,同时从初始配置的数据库中获取其参数信息.
	 *
	 * @param jec
	 * @return
	 * @throws Exception
	 */
	private boolean startJms(JobExecutionContext jec) throws Exception {
		if (jmsBean == null) {
			String startConf = (String) jec.getJobDetail().getJobDataMap().get("_startConf");
			try {
				// On failure jmsBean stays null, so the next firing reads and parses the config
				// again.
				jmsBean = createJmsBeanByJson(startConf);
			} catch (Exception e) {
				System.err.println("初始化Jms采集器的启动配置失败.请检查在数据库配置的参数.");
				e.printStackTrace();
				return false;
			}
		}
		jmsClient = new JmsClient(new JmsHandler(), jmsBean);
		jmsClient.receive();
		return true;
	}

	/**
	 * 通过一定规则的json初始化jms启动参数对象
	 *
	 * @param jmsJson
	 * @return
	 * @throws Exception
	 */
	private JmsBean createJmsBeanByJson(String jmsJson) throws Exception {
		JmsBean jb = new JmsBean();
		String tmp = null;
		String closeMark = "~~";

		// 删除配置中多余的空格
		jmsJson = StringTool.delJsonBlankChars(jmsJson);
		// 反斜杠先替换为标记,避免解析时被转义
		jmsJson = StringTool.replaceBackslash(jmsJson, closeMark);

		// A null parse result is turned into an exception, which startJms catches and reports by
		// returning false.
		Map<String, Object> params = (HashMap) EscapeUtils.unescapeJsonToObj(jmsJson, HashMap.class);

		if (params == null) {
			throw new NullPointerException("Json配置格式异常,可能包含特殊字符未处理.");
		}

		tmp = (String) params.get("ip");
		jb.setJmsIp(tmp == null ? "127.0.0.1" : tmp);
		tmp = (String) params.get("port");
		jb.setJmsPort(tmp == null ? 61616 : Integer.parseInt(tmp));
		tmp = (String) params.get("username");
		jb.setJmsUsername(tmp == null ? "jms" : tmp);
		tmp = (String) params.get("password");
		jb.setJmsPassword(tmp == null ? "jms" : tmp);

		return jb;
	}

	private class JmsHandler implements IHandler {

		private MsgParse msgParse;

		public JmsHandler() {
			// Each handler gets its own parser, so each new JmsClient also gets a fresh MsgParse.
			msgParse = new MsgParse(new JmsConvert());
		}

		@Override
		public void onMessageReceived(Object msg) throws Exception {

			msgParse.parseMsg(msg);

		}
	}

	private class JmsConvert implements IConvertor {

		@Override
		public String beanToString(Object msgBean) {

			String msgStr = "";

			if (msgBean instanceof TextMessage) {
				try {
					msgStr = ((TextMessage) msgBean).getText();
				} catch (JMSException e) {
					// If reading the text fails, msgStr keeps its initial empty string.
					e.printStackTrace();
				}
			} else if (!(msgBean instanceof MapMessage)) {
				// MapMessage 不解析,返回空串
				msgStr = (String) msgBean;
			}

			return msgStr;
		}

	}
}
