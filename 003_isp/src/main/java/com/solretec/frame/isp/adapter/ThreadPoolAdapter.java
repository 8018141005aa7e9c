/*
 * Runs adapter commands on a worker pool while giving callers a blocking call. execute queues a
 * command on cmdSendList and then waits. The dispatcher thread started by startAdapter takes
 * commands from that list in order and hands each to workPool. There a ThreadPoolTask runs the
 * filters, the subclass's executeCmdInTask and the translator, then puts the command on
 * cmdReturnList, where waitCmd finds it. Each list's own monitor guards it and also carries the
 * wait/notify signals between threads.
 */
package com.solretec.frame.isp.adapter;

import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.filter.Filter;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池适配器，Runnable接口，里面有个线程池
 * 
 * 
 */
public abstract class ThreadPoolAdapter extends TopAdapter implements Runnable {

	private Logger logger = LoggerFactory.getLogger("ISP");

	@Override
	public void run() {
		logger.debug(this.getAdapterName() + "的 TreadPoolAdapter 线程池启动！");
		Command cmd;

		// stopAdapter clears enable and then interrupts this thread, so an idle dispatcher wakes,
		// logs the interrupt and leaves the loop.
		while (enable) {
			cmd = null;
			synchronized (cmdSendList) {
				if (cmdSendList.size() > 0)
					cmd = cmdSendList.remove(0);
				else
					try {
						// Wakes on sendCmd's notifyAll or after 60 seconds, so the running message
						// is logged after every wake-up and about once a minute when idle.
						cmdSendList.wait(60000);
						logger.info(this.getAdapterName() + " 适配器运行中!");
					} catch (InterruptedException e) {
						logger.error(this.getAdapterName() + " 适配器线程启动/关闭异常！", e);
					}
			}
			if (cmd == null)
				continue;
			// Submitted outside the lock so sendCmd is not blocked. Under CallerRunsPolicy a
			// saturated pool runs the task on this dispatcher thread, which takes no new commands
			// until it finishes.
			workPool.execute(new ThreadPoolTask(cmd));
		}
		logger.debug(this.getAdapterName() + " 关闭了！【run】");
	}

	@Override
	public boolean execute(Command cmd) {
		boolean flag;
		logger.debug("命令处理。");
		sendCmd(cmd);
		flag = this.waitCmd(cmd);
		logger.debug("命令处理完成并返回。");
		return flag;
	}

	@Override
	public boolean sendCmd(Command cmd) {
		synchronized (cmdSendList) {
			cmdSendList.add(cmd);
			cmdSendList.notifyAll();
		}
		return true;
	}

	@Override
	public boolean waitCmd(Command cmd) {
		Date bTime, nowTime;
		bTime = new Date();
		nowTime = null;

		// I_TIME_OUT is in seconds. With a timeout of 30, this command fails after 30 s (times
		// 1000), and other unclaimed results are dropped after 90 s (times 3000).
		int timeout = this.confs.getI_TIME_OUT();
		while (true) {
			synchronized (cmdReturnList) {
				if (cmdReturnList.size() > 0) {
					nowTime = new Date();
					Iterator<Command> it = cmdReturnList.iterator();
					Command c;
					while (it.hasNext()) {
						c = it.next();
						// Matched by reference, so the caller must wait on the same Command object
						// it sent.
						if (cmd == c) {
							it.remove();
							return true;
						}
						// 移除过去指令(防止内存爆)
						if (c.st != null) {
							if ((nowTime.getTime() - c.st.getTime()) > (3000 * timeout)) {
								it.remove();
							}
						}
					}
				}
				try {
					// A task's notifyAll wakes this early; otherwise the list is rechecked every
					// 10 seconds, so a timeout can be noticed up to about 10 s late.
					cmdReturnList.wait(10000);
				} catch (InterruptedException e) {
					logger.error(this.getAdapterName() + "适配器线程命令返回异常！", e);
					return false;
				}
			}

			nowTime = new Date();
			// The timeout counts from the command's st when it is set, and otherwise from when
			// waiting began.
			if (cmd.st != null) {
				if ((nowTime.getTime() - cmd.st.getTime()) > (1000 * timeout)) {
					cmd.et = nowTime;
					cmd.recode = Command.RS_TIME_OUT;
					cmd.redesc = "超时。命令超时设置时间为" + timeout + "秒！";
					return false;
				}
			} else {
				if ((nowTime.getTime() - bTime.getTime()) > (1000 * timeout)) {
					cmd.et = nowTime;
					cmd.recode = Command.RS_TIME_OUT;
					cmd.redesc = "超时。等待超时设置时间为" + timeout + "秒！";
					return false;
				}
			}
		}
	}

	@Override
	public boolean startAdapter() {
		// Starts with one core thread and can grow to I_MAX_CONNECTION threads. The one-slot queue
		// means extra threads start once a task is waiting, and idle extras end after 3 seconds.
		workPool = new ThreadPoolExecutor(1, this.confs.getI_MAX_CONNECTION(), 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.CallerRunsPolicy());
		enable = true;
		dispenseThread = new Thread(this);
		dispenseThread.start();
		logger.debug(this.getAdapterName() + " 启动成功！【ThreadPoolAdapter-startAdapter】");
		return true;
	}

	@Override
	public boolean stopAdapter() {
		// enable is cleared before the interrupt so the woken dispatcher exits instead of waiting
		// again; shutdown lets tasks already in the pool finish.
		enable = false;
		workPool.shutdown();

		dispenseThread.interrupt();
		try {
			dispenseThread.join();
		} catch (InterruptedException e) {
			logger.error(this.getAdapterName() + " 适配器线程关闭异常！", e);
		}
		try {
			workPool.awaitTermination(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			logger.error(this.getAdapterName() + " 适配器线程关闭异常！", e);
		}
		workPool = null;
		logger.debug(this.getAdapterName() + " 关闭了！");
		return true;
	}

	protected abstract boolean executeCmdInTask(Command cmd);

	/**
	 * 内部类：线程要执行的任务，Runnable接口，通过定义Task的实现类等安全的
	 * 
	 */
	public class ThreadPoolTask implements Runnable {
		private Command cmd;

		ThreadPoolTask(Command cmd) {
			this.cmd = cmd;
		}

		@Override
		public void run() {
			try {
				// A filter refusal skips execution and translation, but the command is still
				// returned below, so the waiting caller is released.
				if (doFilter(cmd)) {
					executeCmdInTask(cmd);
					doTranslate(cmd);
				}
			} catch (Exception ex) {
				logger.error("", ex);
				// The exception is recorded on the command rather than rethrown, so the caller
				// still receives the command through cmdReturnList.
				cmd.recode = Command.RS_IF_RETURN_ERROR;
				cmd.redesc = "执行命令出错：" + ex;
			}
			synchronized (cmdReturnList) {
				cmdReturnList.add(cmd);
				cmdReturnList.notifyAll();
			}
		}
	}

	/**
	 * 执行过滤器
	 * 
	 * @param cmd
	 * @return
	 */
	public boolean doFilter(Command cmd) {
		logger.debug("执行过滤器！");
		// Filters run in list order and the first refusal stops the chain; a null or empty list
		// lets every command pass.
		if (filters == null || filters.size() == 0)
			return true;

		for (Filter filter : filters) {
			if (!filter.doFilter(cmd))
				return false;
		}
		return true;
	}

	/**
	 * 执行翻译器
	 * 
	 * @param cmd
	 * @return
	 */
	public boolean doTranslate(Command cmd) {
		logger.debug("执行翻译器！");
		// Without a translator, the command passes untranslated and counts as success.
		if (translate == null)
			return true;

		return translate.translate(cmd);
	}

}
