/*
 * Gives every command a fixed successful reply: writes outname and outkey into the output map,
 * stamps et, sets recode to RS_SUCCESS with its message and returns true; beforeStart returns
 * true.
 */
package com.solretec.frame.isp.adapter.impl;

import com.solretec.frame.isp.adapter.ThreadPoolAdapter;
import com.solretec.frame.isp.entity.Command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISStopAdapter extends ThreadPoolAdapter {
	private Logger logger=LoggerFactory.getLogger("ISP");
	@Override
	protected boolean executeCmdInTask(Command cmd) {
		logger.info(getAdapterName()+" 适配器处理命令开始。");
		java.util.Map<String,Object> map=cmd.getOutMap();
		map.put("outname", "demo_user");
		map.put("outkey", "abcdefg");
		cmd.setOutMap(map);
		cmd.et=new java.util.Date();
		cmd.redesc="命令执行成功！";
		cmd.recode=Command.RS_SUCCESS;
		return true;
	}

	@Override
	public boolean beforeStart() {
		
		return true;
	}

}
