/*
 * Builds a DemoAdapter from an in-memory T_ISP_ADAPTER row and cycles it through stop and start
 * fifty times. After each restart it executes a fresh Command, which must be accepted and end with
 * recode RS_SUCCESS.
 */
package com.solretec.frame.isp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solretec.frame.isp.adapter.impl.DemoAdapter;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.T_ISP_ADAPTER;

import org.junit.Test;

public class ThreadPoolAdapterTest {

	/** startAdapter after stopAdapter: the dispatcher must see the new pool and enable, every time. */
	@Test
	public void adapterServesAgainAfterEachRestart() {
		T_ISP_ADAPTER conf = new T_ISP_ADAPTER();
		conf.setS_EN_NAME("Demo");
		conf.setI_ENABLE(1);
		conf.setI_TIME_OUT(1);
		conf.setI_MAX_CONNECTION(2);
		DemoAdapter adapter = new DemoAdapter();
		// Only the row is given to init; the other two arguments are null.
		adapter.init(conf, null, null);
		adapter.startAdapter();
		// Fifty cycles, so a restart that works only sometimes is likely to show; the assertion
		// message names the failing round.
		for (int i = 0; i < 50; i++) {
			adapter.stopAdapter();
			adapter.startAdapter();
			Command cmd = new Command();
			assertTrue("restart " + i, adapter.execute(cmd));
			assertEquals(Command.RS_SUCCESS, cmd.recode.intValue());
		}
		adapter.stopAdapter();
	}
}
