/*
 * Runs at JVM shutdown to stop the manager's adapters and then its servers, logging each result.
 * If no manager was set, only the start and end messages are logged.
 */
package com.solretec.frame.isp;

import com.solretec.frame.isp.adapter.TopAdapter;
import com.solretec.frame.isp.server.IServer;
import com.solretec.frame.isp.services.manager.AdapterMgr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @projName     ：ISP
 * @className    ： ShutdownHook
 * @description	： 钩子方法
 *
 */
public class ShutdownHook implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    private AdapterMgr mgr;

    @Override
    public void run() {
	LOG.info("程序开始退出！");
	if (mgr != null) {
	    Map<String, TopAdapter> adapters = mgr.getAdapters();
	    Set<String> keys = adapters.keySet();
	    Iterator<String> itr = keys.iterator();
	    while (itr.hasNext()) {
		String key = itr.next();
		TopAdapter adapter = adapters.get(key);
		// Adapters already disabled are skipped so they are not stopped twice.
		if (!adapter.isEnable())
		    continue;// 已停止的适配器（stopAdapter命令）不再停止
		boolean flag = adapter.stopAdapter();
		LOG.info("{}适配器退出{}", adapter.getAdapterName(), (flag ? "成功" : "失败"));
	    }
	    // Servers are stopped after all adapters, and a stopped server is logged by its class.
	    List<IServer> servers = mgr.getServers();
	    for (IServer server : servers) {
		server.stop();
		LOG.info("{}服务退出", server.getClass());
	    }
	}
	LOG.info("程序退出完毕！");
    }

    public AdapterMgr getMgr() {
	return mgr;
    }

    public void setMgr(AdapterMgr mgr) {
	this.mgr = mgr;
    }

}
