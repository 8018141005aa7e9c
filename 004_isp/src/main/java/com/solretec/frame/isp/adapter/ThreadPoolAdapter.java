/*
 * Queues each command for a single dispatch thread, which hands it to a thread pool while the
 * caller blocks for the result. execute puts the command on cmdSendList and waits in waitCmd. run
 * takes commands in order and submits a ThreadPoolTask, which filters, calls the subclass's
 * executeCmdInTask, translates, and puts the same object on cmdReturnList. Both lists are locked
 * and notified on themselves, and init must have set them and confs before startAdapter.
 */
package com.solretec.frame.isp.adapter;

import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.services.filter.IFilter;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ThreadPoolAdapter extends TopAdapter implements
		Runnable {

	private static final Logger LOG = LoggerFactory
			.getLogger(ThreadPoolAdapter.class);

	@Override
	public void run() {
		LOG.debug(getAdapterName() + "的 TreadPoolAdapter 线程池启动！");
		Command cmd = null;
		while (enable) {
			cmd = null;
			synchronized (cmdSendList) {
				if (cmdSendList.size() > 0) {
					cmd = cmdSendList.remove(0);
				} else {
					try {
						cmdSendList.wait(1000 * 60);
						LOG.info(getAdapterName() + " 适配器运行中!");
					} catch (InterruptedException e) {
						LOG.error(getAdapterName() + " 适配器线程启动/关闭异常！", e);
					}
				}
			}
			if (cmd == null)
				continue;
			// Submitted outside the lock so sendCmd is not held up; a saturated pool runs the task
			// on this thread.
			workPool.execute(new ThreadPoolTask(cmd));

		}
		LOG.debug(getAdapterName() + " 关闭了！【run】");
	}



	@Override
	public boolean execute(Command cmd) {
		LOG.debug("命令处理。");
		sendCmd(cmd);
		boolean flag = waitCmd(cmd);
		LOG.debug("命令处理完成并返回。");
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

	/*
	 * 这里只是简单实现了一个等待逻辑，有出错的可能性存在。 1、这里假设往cmdSendList内加入一个命令后，并前提是该命令一定会被尽快执行好并加入到
	 * cmdReturnList中。 2、每次wait结束后假设不是被我们的命令唤醒的，在运行完剩下的逻辑后，还会继续回去wait。
	 * 因为假定的前提是命令执行时间会比较快（否则就算抛错）。
	 */
	@Override
	public boolean waitCmd(Command cmd) {
		Date bTime = new Date();
		Date nowTime = null;
		// Seconds; the checks below scale it by 1000 to milliseconds.
		int timeout = confs.getTimeOut();
		/*
		 * 伪代码逻辑： 1、没有命令要处理，时间过长抛错处理。 2：有命令要处理，时间过长抛错处理。
		 * 
		 * 要执行的命令处理完毕，要除去时间过长的命令。
		 */
		while (true) {
			synchronized (cmdReturnList) {
				if (cmdReturnList.size() > 0) {
					nowTime = new Date();
					Iterator<Command> it = cmdReturnList.iterator();
					while (it.hasNext()) {
						Command c = it.next();
						// 如果是本命令处理到了, 会从cmdReturnList中删除该命令并返回true；
						if (cmd == c) {
							// Matched by reference, so only the Command object this caller queued
							// ends the wait.
							it.remove();
							return true;
						} else { // 数据清理,在cmdReturnList中存在超过设定时间
									// 3秒*毫秒换秒 的连接数据。他不是我们关注的数据，清理。
							if (c.getEt() != null && c.getSt() != null) {
								// Other finished commands whose start is older than three times
								// the timeout are removed; one without a start time stays. For
								// example, a timeout of 10 gives 30000 ms.
								if ((nowTime.getTime() - c.getSt().getTime()) > (3000 * timeout)) {
									it.remove();
								}
							}
						}
					}
				}

				try {
					// Wakes at least every 10 seconds so the timeout check below runs even without
					// a notify.
					cmdReturnList.wait(1000 * 10);
				} catch (InterruptedException e) {
					LOG.error(getAdapterName() + "适配器线程命令返回异常！", e);
					return false;
				}
			}
			nowTime = new Date();
			// Timeout counts from the command's start time if set, else from when waiting began;
			// with timeout 5, more than 5000 ms sets RS_TIME_OUT and returns false.
			if (cmd.getSt() != null) {
				if ((nowTime.getTime() - cmd.getSt().getTime()) > (1000 * timeout)) {
					cmd.setEt(nowTime);
					cmd.setRecode(Command.RS_TIME_OUT);
					cmd.setRedesc("超时。命令超时设置时间为" + timeout + "秒！");
					return false;
				}
			} else {
				if ((nowTime.getTime() - bTime.getTime()) > (1000 * timeout)) {
					cmd.setEt(nowTime);
					cmd.setRecode(Command.RS_TIME_OUT);
					cmd.setRedesc("超时。等待超时设置时间为" + timeout + "秒！");
					return false;
				}
			}

		}
	}

	@Override
	public boolean startAdapter() {
		// Core 1, up to getMaxConnection threads: one task runs, the next waits in the one-slot
		// queue, further ones add threads, and once all are busy the dispatch thread runs them
		// itself.
		workPool = new ThreadPoolExecutor(1, confs.getMaxConnection(), 30,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
				new ThreadPoolExecutor.CallerRunsPolicy());
		enable = true;
		dispenseThread = new Thread(this);
		dispenseThread.setName("ThreadPoolAdapter" + adapterName);
		dispenseThread.start();
		LOG.debug(getAdapterName() + " 启动成功！【ThreadPoolAdapter-startAdapter】");
		return true;
	}


	@Override
	public boolean stopAdapter() {
		enable = false;
		// Shutdown lets queued tasks finish; the interrupt then ends the dispatch thread's wait.
		workPool.shutdown();
		dispenseThread.interrupt();
		try {
			dispenseThread.join();
		} catch (InterruptedException e) {
			LOG.error(getAdapterName() + " 适配器线程关闭异常！", e);
		}
		try {
			workPool.awaitTermination(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOG.error(getAdapterName() + " 适配器线程关闭异常！", e);
		}
		workPool = null;
		LOG.debug(getAdapterName() + " 关闭了！");
		return true;
	}

	/**
	 * ThreadPoolTask ignores the return value; results travel on the Command's recode and
	 * description.
	 */
	protected abstract boolean executeCmdInTask(Command cmd);

	/**
	 * Returns the command to cmdReturnList whether a filter rejects it, it runs, or an Exception
	 * is caught, so waitCmd is woken.
	 */
	public class ThreadPoolTask implements Runnable {
		private Command cmd;

		ThreadPoolTask(Command cmd) {
			this.cmd = cmd;
		}

		@Override
		public void run() {
			try {
				if (doFilter(cmd)) {
					executeCmdInTask(cmd);
					doTranslate(cmd);
				}
			} catch (Exception ex) {
				LOG.error("", ex);
				cmd.setRecode(Command.RS_IF_RETURN_ERROR);
				cmd.setRedesc("执行命令出错：" + ex);
			}
			
			synchronized (cmdReturnList) {
				cmdReturnList.add(cmd);
				cmdReturnList.notifyAll();
			}
		}
	}

	/**
	 * The first filter returning false stops the chain and skips execution; a null or empty list
	 * passes.
	 */
	public boolean doFilter(Command cmd) {
		LOG.debug("执行过滤器！");
		if (filters == null || filters.size() == 0) {
			return true;
		} else {
			for (IFilter filter : filters) {
				if (!filter.doFilter(cmd))
					return false;
			}
		}
		return true;
	}

	public boolean doTranslate(Command cmd) {
		LOG.debug("执行翻译器！");
		if (translate == null)
			return true;
		return translate.translate(cmd);
	}

}
