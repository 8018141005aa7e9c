/*
 * Demo adapter that writes two fixed out-map entries around a one-second sleep and then reports
 * RS_SUCCESS; beforeStart returns false.
 */
package com.solretec.frame.isp.adapter.impl;

import com.solretec.frame.isp.adapter.ThreadPoolAdapter;
import com.solretec.frame.isp.bean.Command;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizAdapter extends ThreadPoolAdapter {

	private Logger logger = LoggerFactory.getLogger(BizAdapter.class);

	@Override
	protected boolean executeCmdInTask(Command cmd) {
		logger.info(getAdapterName() + "高级适配器演示！");
		Map<String, Object> m = cmd.getOutMap();
		m.put("outname", "sample_name");
		try {
			// 需要做的业务动作；
			logger.info("doSomething");
			// If the sleep is interrupted, the trace is printed and the command is still marked
			// successful.
			Thread.sleep(1000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		m.put("outkey", "abcdefg");
		cmd.setOutMap(m);
		// Setting the end time lets waitCmd's cleanup remove this command once it is older than
		// three timeouts.
		cmd.setEt(new Date());
		cmd.setRedesc("命令执行成功！");
		cmd.setRecode(Command.RS_SUCCESS);
		return true;
	}

	@Override
	public boolean beforeStart() {
		// 用于适配器初始化的时候； 可以通过日志记录什么信息及返回什么数据。
		return false;
	}

}
