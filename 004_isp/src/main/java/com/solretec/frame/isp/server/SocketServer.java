/*
 * Starts the socket service from a ServicesBean. It builds a NIO server configuration bound to the
 * configured IP and port, splits incoming UTF-8 text into messages on the closing c tag, and runs
 * each message on a thread pool before handing it to SocketServerHandler. start must run before
 * stop does anything; stop on a never-started instance does nothing.
 */
package com.solretec.frame.isp.server;

import com.solretec.frame.isp.bean.ServicesBean;
import com.solretec.pub.net.socket.nio.common.envm.Charsets;
import com.solretec.pub.net.socket.nio.common.filter.finish.threadpool.ThreadPoolFilter;
import com.solretec.pub.net.socket.nio.common.filterchain.impl.FilterChain;
import com.solretec.pub.net.socket.nio.server.NioServerConfig;
import com.solretec.pub.net.socket.nio.server.NioSocketServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket外放服务（ISP-SOCKET）：每条消息以 &lt;/c&gt; 结束，由 SocketServerHandler 执行并原样回写结果命令。
 */
public class SocketServer implements IServer {
	private static final Logger LOG = LoggerFactory.getLogger(SocketServer.class);

	private NioSocketServer server = null;

	public SocketServer() {
		LOG.info("接口服务实例化成功：" + this.getClass().getName());
	}

	@Override
	public void start(ServicesBean confS) {
		LOG.info("启动socket服务。");
		NioServerConfig sockConf = new NioServerConfig();
		String servName = confS.getS_NAME();
		int servPort = confS.getI_PORT();
		sockConf.setIp(confS.getS_IP());
		sockConf.setPort(servPort);
		// The thread-pool filter below is sized from these two limits, so changing them also
		// changes its capacity.
		sockConf.setMaxClientLinkNum(50);// 最大链接数
		sockConf.setMaxEachClientTaskNum(10);// 每个链接的最大任务数
		sockConf.setRecvCharset(Charsets.UTF_8);// 接收消息编码
		sockConf.setRecvDelimiter("</c>");
		// 放入责任链
		FilterChain fc = sockConf.getFilterChain();
		fc.addFilter("ThreadPoolFilter", new ThreadPoolFilter(sockConf.getMaxClientLinkNum(), sockConf.getMaxEachClientTaskNum()));
		// 处理handler
		sockConf.setHandler(new SocketServerHandler());

		// The name gets this suffix, and the run-folder test looks for it in the stop message.
		server = new NioSocketServer(servName + "Scoket服务", sockConf);
		server.start();
		LOG.info("socket接口服务启动，端口：{}，服务名为：{}，最大socket客户端连接数为：{}，最大socket客户端连接任务数为：{}", servPort, servName,
				sockConf.getMaxClientLinkNum(), sockConf.getMaxEachClientTaskNum());
	}

	@Override
	public void stop() {
		if (server != null)
			server.stop();
	}

}
