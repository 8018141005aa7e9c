/*
 * Placeholder traffic-limit filter: doFilter passes every command and init always reports success,
 * with no state kept.
 */
package com.solretec.frame.isp.filter.impl;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.filter.AbstractFilter;

public class LimitTrafficFilter extends AbstractFilter { 
	@Override
	public boolean doFilter(Command cmd) {
		return true;
	}

	@Override
	public boolean init() {
		return true;
	}
}
