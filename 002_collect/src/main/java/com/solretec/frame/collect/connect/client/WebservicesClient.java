/*
 * Quartz job that calls a web service operation on each firing and hands the response to a shared
 * MsgParse. execute removes bookkeeping keys from the job data map, takes "_url" as the WSDL
 * address and "_code" as the operation name, and keeps the remaining entries as call parameters.
 * getMsg then invokes WSClientUtils.callSendMethod with those fields.
 */
package com.solretec.frame.collect.connect.client;

import com.solretec.frame.collect.parse.MsgParse;
import com.solretec.pub.net.webservices.client.WSClientUtils;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述 Web Service 采集器
 */

public class WebservicesClient implements Job {
	private static final Logger logger = LoggerFactory.getLogger("CollectFrame");
	/**
	 * Static, so every instance of this job shares one parser.
	 */
	private static MsgParse parse = new MsgParse();

	private String wsdlUrl;
	private String method;
	private Map<String, String> params = null;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Map<String, String> params = context.getJobDetail().getJobDataMap();
		params.remove("_id");
		params.remove("_clientClass");
		params.remove("_ip");
		params.remove("_timer");
		params.remove("_port");

		wsdlUrl = params.remove("_url");
		method = params.remove("_code");
		this.params = params;

		String msg = getMsg();
		logger.info("\n客户端采集数据：" + msg);
		parse.parseMsg(msg);
	}

	public String getMsg() {
		String msg = null;
		try {
			msg = WSClientUtils.callSendMethod(wsdlUrl, method, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);

		}
		// Returns null when the call throws; execute still logs that value and passes it to
		// parseMsg.
		return msg;
	}
}
