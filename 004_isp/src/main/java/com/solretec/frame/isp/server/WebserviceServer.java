/*
 * Publishes this object as a JAX-WS endpoint with one operation, executeCmd. The operation wraps
 * the incoming BaseCommand in a Command, adds the caller's IP, lets AdapterMgr execute it and
 * copies the result into a new BaseCommand. start must run first; stop ends the endpoint only if
 * it was published. Each call logs the received command at debug level and the outcome at info
 * level, under the command code.
 */
package com.solretec.frame.isp.server;

import com.solretec.frame.isp.Param;
import com.solretec.frame.isp.bean.BaseCommand;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.bean.ServicesBean;
import com.solretec.frame.isp.convert.JsonUtil;
import com.solretec.frame.isp.log.ISPWebserviceMDCLog;
import com.solretec.frame.isp.services.manager.AdapterMgr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.xml.ws.developer.JAXWSProperties;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * webservice外放服务（ISP-WEBSERVICE）：在 http://ip:port/name 发布 executeCmd，命令经 AdapterMgr
 * 执行后返回（in、out 为 JSON 对象串），每次调用记入 isp_cmds 日志。
 */
@WebService
public class WebserviceServer implements IServer {
	private static final Logger LOG = LoggerFactory.getLogger(WebserviceServer.class);

	@Resource
	private WebServiceContext context;

	private Endpoint endpoint = null;

	public WebserviceServer() {
		LOG.info("接口服务实例化成功：" + this.getClass().getName());
	}

	@Override
	@WebMethod(exclude = true)
	public void start(ServicesBean confS) {
		LOG.info("启动webservice服务。");
		String address = "http://" + confS.getS_IP() + ":" + confS.getI_PORT() + "/" + confS.getS_NAME();
		endpoint = Endpoint.publish(address, this);
		LOG.info("webservice接口服务启动，地址：{}，服务名为：{}", address, confS.getS_NAME());
	}

	@Override
	@WebMethod(exclude = true)
	public void stop() {
		if (endpoint != null)
			endpoint.stop();
	}

	/**
	 * 执行命令：in 为 JSON 对象串，返回的命令带 out（JSON 对象串）、recode、redesc。
	 */
	public BaseCommand executeCmd(BaseCommand bCmd) {
		Command cmd = new Command(bCmd);
		ISPWebserviceMDCLog.debug(cmd.getCmd(), "接收到的命令：aid=" + cmd.getAid() + ", sid=" + cmd.getSid() + ", in=" + cmd.getIn());
		// 客户端IP，登录时用于生成sessionId
		HttpExchange exchange = (HttpExchange) context.getMessageContext().get(JAXWSProperties.HTTP_EXCHANGE);
		// Endpoint.publish with an http address serves through the JDK HTTP server, and its
		// exchange gives the caller's remote address.
		cmd.getInMap().put(Param.IP_KEY, exchange.getRemoteAddress().getAddress().getHostAddress());
		AdapterMgr.getInstance().execute(cmd);

		BaseCommand re = new BaseCommand();
		re.setAid(cmd.getAid());
		re.setCmd(cmd.getCmd());
		re.setSid(cmd.getSid());
		// The caller's original in string is echoed back, so the IP added to the input map is not
		// returned.
		re.setIn(bCmd.getIn());
		re.setOut(JsonUtil.getJsonString(cmd.getOutMap()));
		re.setRecode(cmd.getRecode());
		re.setRedesc(cmd.getRedesc());
		ISPWebserviceMDCLog.info(cmd.getCmd(), "aid=" + re.getAid() + ", sid=" + re.getSid() + ", recode=" + re.getRecode() + ", redesc="
				+ re.getRedesc() + ", out=" + re.getOut());
		return re;
	}

}
