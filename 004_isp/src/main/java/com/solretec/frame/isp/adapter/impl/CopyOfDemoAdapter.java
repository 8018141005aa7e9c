/*
 * Demo adapter that, with no other work, puts two fixed out-map entries, stamps the end time and
 * reports success; beforeStart always returns true.
 */
package com.solretec.frame.isp.adapter.impl;

import com.solretec.frame.isp.adapter.ThreadPoolAdapter;
import com.solretec.frame.isp.bean.Command;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyOfDemoAdapter extends ThreadPoolAdapter {

	private Logger logger = LoggerFactory.getLogger(CopyOfDemoAdapter.class);

	/**
	 * 业务处理
	 * @param cmd
	 * @return
	 */
	@Override
	protected boolean executeCmdInTask(Command cmd) {
		logger.info(getAdapterName() + " 适配器处理命令开始。");

		Map<String, Object> m = cmd.getOutMap();
		m.put("outname", "sample_name");
		// 需要做的业务动作；
		m.put("outkey", "abcdefg");
		cmd.setOutMap(m);
		// Together with a start time, this end time lets waitCmd's cleanup drop the command later.
		cmd.setEt(new Date());

		cmd.setRecode(Command.RS_SUCCESS);
		cmd.setRedesc("命令执行成功！");// 错误描述。
		return true;
	}


	@Override
	public boolean beforeStart() {
		return true;
	}

}
