/*
 * Sleeps for the number of milliseconds given as "sleepTime" in the command's in map, then marks
 * the command successful.
 */
package com.solretec.frame.isp.adapter.impl;

import com.solretec.frame.isp.adapter.ThreadPoolAdapter;
import com.solretec.frame.isp.bean.Command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestAdapter extends ThreadPoolAdapter {

	private Logger logger = LoggerFactory.getLogger(TestAdapter.class);

	@Override
	protected boolean executeCmdInTask(Command cmd) {

		String tmp = (String) cmd.getInMap().get("sleepTime");
		// A missing or non-numeric value throws here, and ThreadPoolTask then records
		// RS_IF_RETURN_ERROR.
		long sleepTime = Long.parseLong(tmp);
		try {
			// 需要做的业务动作；
			logger.info("休眠{}毫秒", sleepTime);
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		cmd.setRecode(Command.RS_SUCCESS);
		cmd.setRedesc("命令执行成功！");// 错误描述。
		return true;
	}

	@Override
	public boolean beforeStart() {
		// 用于适配器初始化的时候； 可以通过日志记录什么信息及返回什么数据。
		return true;
	}

}
