/*
 * Starts a socket interface service from a configuration row. It builds an NIO server config from
 * the row's IP, port and name, adds a thread pool filter sized by the connection and
 * per-connection task limits, attaches a SocketHandler, starts the server and logs a summary.
 */
package com.solretec.frame.isp.services;

import com.solretec.frame.isp.entity.T_ISP_SERVICES;
import com.solretec.pub.net.socket.nio.common.envm.Charsets;
import com.solretec.pub.net.socket.nio.common.filter.finish.threadpool.ThreadPoolFilter;
import com.solretec.pub.net.socket.nio.common.filterchain.impl.FilterChain;
import com.solretec.pub.net.socket.nio.server.NioServerConfig;
import com.solretec.pub.net.socket.nio.server.NioSocketServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <code>socket外放服务</code>
 *
 */
public class SocketService extends AbstractService {
	private Logger logger = LoggerFactory.getLogger("ISP");

	@Override
	public void start(T_ISP_SERVICES confS) {
		logger.info("启动socket服务。");

		StringBuffer buf = new StringBuffer();
		NioServerConfig sockConf = new NioServerConfig();
		String servName = confS.getS_NAME();
		String servType = confS.getS_TYPE();
		int servPort = confS.getI_PORT();
		String servIp = confS.getS_IP();
		sockConf.setIp(servIp);
		sockConf.setPort(servPort);
		sockConf.setMaxClientLinkNum(50);// 最大链接数
		sockConf.setMaxEachClientTaskNum(10);// 每个链接的最大任务数
		sockConf.setRecvCharset(Charsets.UTF_8);// 接收消息编码
		// Incoming UTF-8 text is split into messages at each </c> delimiter before reaching the
		// handler.
		sockConf.setRecvDelimiter("</c>");
		// 放入责任链
		FilterChain fc = sockConf.getFilterChain();
		// 可以添加多个责任过滤器
		fc.addFilter("ThreadPoolFilter", new ThreadPoolFilter(
				sockConf.getMaxClientLinkNum(), sockConf
						.getMaxEachClientTaskNum()));

		// 处理handler
		sockConf.setHandler(new SocketHandler());

		NioSocketServer server = new NioSocketServer(servName + "Scoket服务",
				sockConf);
		server.start();
		// The summary reads the limits back from the config, so it reports the 50 connections and
		// 10 tasks per connection set above.
		buf
				.append(servType)
				.append(" 接口服务启动，端口：")
				.append(servPort)
				.append("，服务名为：")
				.append(servName)
				.append("，最大socket客户端连接数为：")
				.append(sockConf.getMaxClientLinkNum())
				.append("，最大socket客户端连接任务书为：")
				.append(sockConf.getMaxEachClientTaskNum());
		logger.info(buf.toString());
	}

	@Override
	public void stop() {

	}

}
