package com.solretec.frame.isp.services;

import com.solretec.frame.isp.entity.BaseCommand;
import com.solretec.frame.isp.entity.T_ISP_SERVICES;

/**
 *
 * <code>webservices外放服务</code>
 *
 */
public class WebservicesService extends AbstractService {

	@Override
	public void stop() {
	}

	/**
	 * Returns the given command unchanged and executes nothing.
	 */
	public BaseCommand executeCmd(BaseCommand bCmd) {
		return bCmd;
	}

	@Override
	public void start(T_ISP_SERVICES conf) {

	}

}
