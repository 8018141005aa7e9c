/*
 * Publishes this class as a JAX-WS endpoint. Its web method executeCmd turns a BaseCommand into a
 * Command, runs it through ISPManager and returns the results as a new BaseCommand. start and stop
 * are excluded from the web interface; start keeps the endpoint so that stop can end it.
 */
package com.solretec.frame.isp.services;

import com.solretec.frame.isp.entity.BaseCommand;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.T_ISP_SERVICES;
import com.solretec.frame.isp.manager.ISPManager;
import com.solretec.util.lang.EscapeUtils;
import com.solretec.util.lang.StringUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.xml.ws.developer.JAXWSProperties;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <code>webservices外放服务</code>
 *
 */
@WebService
public class WebservicesService extends AbstractService {
	private Logger logger = LoggerFactory.getLogger("ISP");

	/**
	 * Injected by the JAX-WS runtime; executeCmd reads the caller's HTTP exchange from it.
	 */
	@Resource
	private WebServiceContext context;

	/**
	 * Null until start publishes; while it is null, stop does nothing.
	 */
	private Endpoint endpoint = null;

	@Override
	@WebMethod(exclude = true)
	public void stop() {
		if (endpoint != null)
			endpoint.stop();
	}

	/**
	 * Runs the command through ISPManager as SocketHandler does: in is a JSON object string, the
	 * reply carries out (JSON), recode and redesc.
	 */
	public BaseCommand executeCmd(BaseCommand bCmd) {
		logger.debug("接收到的信息：aid=" + bCmd.aid + ", cmd=" + bCmd.cmd + ", sid=" + bCmd.sid + ", in=" + bCmd.in);
		Command cmd = new Command(bCmd);
		Map<String, Object> inMap = EscapeUtils.unescapeJsonToMap(bCmd.in);
		// If unescaping yields null, an empty map is used instead, so the l_ip put below does not
		// fail.
		cmd.setInMap(inMap == null ? new HashMap<String, Object>() : inMap);
		// The cast relies on the endpoint being served by the JDK HTTP server, which exposes the
		// exchange under this property.
		HttpExchange exchange = (HttpExchange) context.getMessageContext().get(JAXWSProperties.HTTP_EXCHANGE);
		cmd.inMap.put("l_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
		ISPManager.getInstance().execute(cmd);

		BaseCommand re = new BaseCommand();
		re.aid = cmd.aid;
		re.cmd = cmd.cmd;
		re.sid = cmd.sid;
		// The original in string is echoed back unchanged, while out is the escaped JSON form of
		// the command's output map.
		re.in = bCmd.in;
		re.out = EscapeUtils.escapeJson(cmd.outMap);
		re.recode = cmd.recode;
		re.redesc = cmd.redesc;
		logger.debug("返回的信息：out=" + re.out + ", recode=" + re.recode + ", redesc=" + re.redesc);
		return re;
	}

	@Override
	@WebMethod(exclude = true)
	public void start(T_ISP_SERVICES conf) {
		logger.info("启动webservices服务。");
		// An empty S_IP listens on every address.
		String ip = StringUtils.isEmpty(conf.getS_IP()) ? "0.0.0.0" : conf.getS_IP();
		String address = "http://" + ip + ":" + conf.getI_PORT() + "/" + conf.getS_NAME();
		endpoint = Endpoint.publish(address, this);
		logger.info(conf.getS_TYPE() + " 接口服务启动，地址：" + address + "，服务名为：" + conf.getS_NAME());
	}

}
