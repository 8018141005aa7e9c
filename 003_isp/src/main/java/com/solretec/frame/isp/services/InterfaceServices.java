/*
 * Contract for an interface service: start receives its service configuration row, and stop ends
 * it.
 */
package com.solretec.frame.isp.services;

import com.solretec.frame.isp.entity.T_ISP_SERVICES;

/**
 *
 * <code>接口服务接口</code>
 *
 */
public interface InterfaceServices {

	public void start(T_ISP_SERVICES serConf);

	public void stop();
}
