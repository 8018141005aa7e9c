/*
 * Runs as a thread that tails the files in one folder whose names match a rule, reading new text
 * in chunks of at most maxReadLine lines and queuing each chunk on the adapter's SyncAdaptedQueue.
 * init copies folder, rule, encoding and enable flag from the Adapter; run calls collect, sleeping
 * 5 seconds after each pass, while enable and initState are both true. collect resumes or creates
 * the current FileLog through ConfDao, checks the previous file for growth, then reads the
 * remaining listed files in order.
 */
package com.solretec.frame.tdta.service;

import com.solretec.frame.tdta.Conf;
import com.solretec.frame.tdta.RegularUtils;
import com.solretec.frame.tdta.dao.ConfDao;
import com.solretec.frame.tdta.entity.Adapter;
import com.solretec.frame.tdta.entity.AllRule;
import com.solretec.frame.tdta.entity.FileLog;
import com.solretec.util.io.LargeFileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCollect extends Thread {
	private final static Logger LOG = LoggerFactory
			.getLogger(FileCollect.class);
	private Adapter adapter = null;
	/**
	 * 应用名 也是规则种类名
	 * */
	private String adapterName = null;
	/**
	 * 最大读取行数
	 * */
	private int maxReadLine = 10;
	/**
	 * 文件名称规则
	 * */
	private String ruleFileName = null;
	/**
	 * 文件目录
	 * */
	private String folder = null;
	/**
	 * 当前的读取记录
	 * */
	private FileLog fileLog = null;
	/**
	 * 上次读取日志的时间
	 * */
	private long lastReadFileTime = -1;
	/**
	 * 上一次文件的读取记录
	 * */
	private FileLog lastFileLog = null;
	/**
	 * 加载配置表标志,
	 * */
	protected boolean initState = false;
	private AllRule allRule = null;
	/**
	 * 
	 * 需要读取的文件列表,按顺序执行
	 * */
	private List<String> needToReadFiles = null;
	/**
	 * Pass counter, incremented once per collect call and used only in log messages.
	 */
	private long count = 0;
	/**
	 * 文件编码
	 * */
	private String encoding = System.getProperty("file.encoding");
	
	/**启停开关*/
	private volatile boolean enable = false;
	/**
	 * True while run idles in its wait loop; stopRun polls it to know the current pass has
	 * finished.
	 */
	private volatile boolean isStop = true;
	/**
	 * Compared with Conf.collectMode in collect: mode 2 may reset the current file's position once
	 * a day, mode 3 and any other value do no preparation.
	 */
	public final static int COLLECT_MODEL_1 = 1;
	public final static int COLLECT_MODEL_2 = 2;
	public final static int COLLECT_MODEL_3 = 3;

	public FileCollect() {

	}

	public FileCollect(String adapterName, AllRule allRule) {
		init(adapterName, allRule);
	}

	/**
	 * 初始化文件采集类的配置
	 * 
	 * */
	public boolean init(String adapterName,AllRule allRule ) {
		// Cleared first and set again only after every field is copied, so run, which needs it
		// true to start a pass, is held back while settings change.
		initState = false;
		LOG.info("{}文件采集初始化数据库配置！", adapterName);
		this.adapterName = adapterName;
		setAllRule(allRule);
		this.adapter = allRule.getAdapter();
		this.folder = adapter.getFolder();
		this.maxReadLine = adapter.getMaxReadLine();
		this.ruleFileName = adapter.getRuleFileName();
		this.encoding = adapter.getEncoding();
		this.enable = adapter.getEnable()==0?false:true;
		LOG.info("{}文件采集初始化数据库配置完成！", adapterName);
		LOG.debug("初始化的配置数据:{}",adapter);
		initState = true;
		return true;
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Rechecks both flags every 5 seconds and starts a pass only when both are true.
				while ((enable && initState) == false) {
					// 标注线程处于等待状态
					isStop = true;
					LOG.info("{}线程状态为等待启动！", Thread.currentThread().getName());
					Thread.sleep(5000);
					continue;
				}
				//标注线程处于工作状态
				isStop = false;
				count++;
				LOG.info("第{}次采集开始{}", count,
						Thread.currentThread().getName());
				collect();
				LOG.info("第{}次采集结束{},休眠5秒", count, Thread
						.currentThread().getName());
				// 文件采集休眠5秒，再次启动采集
				Thread.sleep(5000);
			}
		} catch (InterruptedException e) {
			// An interrupt during any sleep lands here and ends run, so the thread stops for good.
			LOG.error("线程休眠异常", e);
			LOG.error("异常文件:{}", fileLog);
		}

	}

	/**
	 * Blocks the caller, polling every 500 ms, until run re-enters its wait loop after finishing
	 * the current pass and its 5-second sleep; if run never started, isStop is still true and this
	 * returns at once.
	 */
	public void stopRun() {
		this.enable = false;
		while (isStop==false) {
			try {
				//等待0.5秒再判断
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void startRun() {
		this.enable = true;
	}
	/**
	 * 采集流程: 文件名清单中没有上次读取的文件名,表明产生新的一天,上次读取文件若还有内容,则全部读取完毕,并采集其他文件的所有最新内容(其他文件若还有内容，也读取完毕)<br/>
	 * 文件名清单中有上次读取的文件名,表明未产生新的一天,则需要针对上次读取文件的最新内容全部读取完毕,并采集其他文件的所有最新内容
	 * */
	private void collect() {
		switch (Conf.collectMode) {
		case COLLECT_MODEL_2:
			preWork4CollectMode2();
			break;
		case COLLECT_MODEL_3:
			preWork4CollectMode3();
			break;
		default:
			break;
		}
		List<String> fileNames = getFileNames(folder, ruleFileName);
		//如果文件为空，则不执行后续操作
		int fileSize = fileNames.size();
		// An empty list, which getFileNames also returns when the lookup throws, ends the pass
		// before any record is touched.
		if(fileSize<=0){
			LOG.info("找不到文件,本次采集结束/请检查T_TDTA_ADAPTER的S_RULE_FILE_NAME字段规则配置");
			return;
		}
		// 数据库中获取读取记录,若记录为空,检索目录中的所有文件进行读取
		if (fileLog == null) {// 当前读取的日志文件记录为空
			// Only the first pass after construction gets here; in both branches lastReadFileTime
			// is then set to now, giving mode 2 its first reference time.
			fileLog = ConfDao.getFileLogIsNotFinish(adapterName);
			if (fileLog == null) {// 当前读取的日志文件记录为空
				// No unfinished record: a new one starts at the first listed file and the whole
				// list is read.
				fileLog = new FileLog(fileNames.get(0), adapterName);
				// 从文件名清单第一个文件开始记录
				ConfDao.insertFileLog(fileLog);
				this.needToReadFiles = fileNames;
			} else {
				// Resume from the saved file; files listed before it are skipped.
				LOG.info("数据库中获取到上次读取记录:{}", fileLog);
				// 从读取清单中截取需要读取的文件名
				needToReadFiles = getNeedToReadFiles(
					fileLog.getFileName(), fileNames);
			}
			// 如果中断后系统重启,仍然合适的读取文件的时机
			lastReadFileTime=System.currentTimeMillis();
		} else {// 当前读取的日志文件记录不为空
			// 从读取清单中截取需要读取的文件名
			needToReadFiles = getNeedToReadFiles(
				fileLog.getFileName(), fileNames);
		}
		// 读取上一个文件的新增内容
		readLastFile();
		// 读取所有需要更新的文件
		readFiles(needToReadFiles);
	}

	/**
	 * 预处理
	 * */
	private void preWork4CollectMode2() {
		// Runs only once a current record exists, so from the second pass on.
		if (fileLog != null) {
			Calendar cal = Calendar.getInstance();
			// 把时分秒设置成0
			cal.set(Calendar.HOUR_OF_DAY, 0); 
			cal.set(Calendar.MINUTE, 0); 
			cal.set(Calendar.SECOND, 0); 
			cal.set(Calendar.MILLISECOND, 0); 
			//当天更新时间的零点
			long todayUpdateTime = cal.getTime().getTime();
			File file = null;
			//1.程序最后一次读取在昨天
			//2.同时文件最后一次实际更新在今天
			if(lastReadFileTime>0&&lastReadFileTime<todayUpdateTime){
				file = new File(folder+"/"+fileLog.getFileName());
				if(file.exists()&&file.isFile()&&file.lastModified()>=todayUpdateTime){
					//文件最后一次更新时间在今天,则需要重置读取记录,进行读取
					lastReadFileTime = System.currentTimeMillis();
					fileLog.setLength(0);
					fileLog.setStartLine(0);
					fileLog.setEndLine(0);
					fileLog.setStartPointer(0);
					fileLog.setEndPointer(0);
					fileLog.setFinish(0);
					ConfDao.updateFileLog(fileLog);
				}
			}
		}
	}
	/**
	 * 预处理
	 * */
	private void preWork4CollectMode3() {
	}
	
	private void readLastFile() {
		// lastFileLog is set only when readFiles moves on to another file; if that file grew past
		// its recorded length, exactly one chunk is read and queued per pass.
		if (lastFileLog != null) {
			long curLength = 0;
			File file = new File(folder, lastFileLog.getFileName());
			curLength = file.length();
			if (curLength > lastFileLog.getLength()) {
				LOG.info("上一个文件发生了变化,重新读取文件{}", lastFileLog.getFileName());
				lastFileLog.setLength(curLength);
				// 读取文件
				lastFileLog = readFile(file, lastFileLog);
				sendFragment(lastFileLog);
			}
		}
	}

	/**
	 * 适配队列超过最大值,暂停采集5秒判断一次
	 * */
	public void sendFragment(FileLog fileLog) {
		// 克隆数据发送
		FileLog sendFileLog=null;
		try {
			// The clone is what gets queued, while the caller keeps advancing fileLog.
			sendFileLog = (FileLog) fileLog.clone();
			// A leftover restored from the database goes to the adapter with the first chunk only.
			fileLog.setLastText("");
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}
		int size=0;
		// Waits while the queue holds more than Conf.maxAdaptedQueueSize entries: with a limit of
		// 100, size 101 sleeps and size 100 proceeds, so the queue can reach 101.
		while (true) {
			 size = SyncAdaptedQueue.size(adapterName);
			if (size <= Conf.maxAdaptedQueueSize) {
				break;
			}
			LOG.info("适配队列长度{}大于配置{},线程休眠5秒", size ,
					Conf.maxAdaptedQueueSize);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		SyncAdaptedQueue.add(sendFileLog.getAdapterName(), sendFileLog);
	}
	/**
	 * 从文件列表中,去除包含在前面部分的上次读取内容的文件列表
	 * 
	 * @param lastFileName
	 *            上次读取的文件名
	 * 
	 * 
	 * */
	public static List<String> getNeedToReadFiles(String lastFileName,
			List<String> fileNames) {
		List<String> list = null;
		int fileSize = fileNames.size();
		// Keeps the last file itself so it continues from its saved pointer; [a, b, c] with last b
		// gives [b, c], a subList view of fileNames. An unknown name returns the whole list.
		if (fileNames.contains(lastFileName)) {
			int index = fileNames.indexOf(lastFileName);
			list = fileNames.subList(index, fileSize);
		} else {
			list = fileNames;
		}
		return list;
	}

	/***
	 * 按照规则获取文件集合列表
	 * */
	public static List<String> getFileNames(String folder, String ruleFileName) {
		LOG.debug("{} 目录下,找规则 :{} 的文件", folder, ruleFileName);
		List<String> fileNames = new ArrayList<>();
		try {
			// A failed lookup is logged and the empty list created above is returned.
			fileNames = RegularUtils.readFileNames(folder, ruleFileName);
		} catch (Exception e) {
			LOG.error("根据规则获取文件名列表异常,目录{},规则{}", folder, ruleFileName, e);
		}
		LOG.debug("{}目录下,找到规则文件:{}", folder, ArrayUtils.toString(fileNames));
		return fileNames;
	}

	/**
	 * 依次读取文件列表中的文件,如果文件出现变化,重新读取
	 * */
	public void readFiles(List<String> fileNames) {
		LOG.info("需要读取的文件有{}", ArrayUtils.toString(fileNames));
		long length = 0;
		File file = null;
		for (String fileName : fileNames) {
			file = new File(folder, fileName);
			//读取文件长度
			length = file.length();
			//文件名相同,表明是在读取同一文件
			if (fileName.equals(fileLog.getFileName())) {
				// Same file as the current record: skip it when its pointer already equals the
				// file length.
				if (fileLog.getEndPointer() == length) {
					LOG.info("{}已读取到文件末梢", fileName);
					continue;
				}
			} else {// 文件名不同,表明读取了另外一个文件
				// The finished record becomes lastFileLog so readLastFile can pick up late growth
				// on later passes.
				lastFileLog=fileLog;
				fileLog = new FileLog(fileName, adapterName);
				ConfDao.insertFileLogNotExist(fileLog);
			}
			fileLog.setLength(length);
			// Reads chunks until the pointer reaches the length captured above; text appended
			// meanwhile waits for a later pass.
			while (fileLog.getLength() > fileLog.getEndPointer()) {
				fileLog = readFile(file, fileLog);
				sendFragment(fileLog);
			}
		}
	}

	/**
	 * 读取片段,完成更新fileLog对象
	 * */
	public FileLog readFile(File file, FileLog fileLog) {
		LargeFileReader reader = null;
		String readStr = null;
		int linerNumber = 0;
		try {
			reader = new LargeFileReader();
			LOG.info("读取文件{},开始偏移量{}", fileLog.getFileName(),
					fileLog.getEndPointer());
			// Starts at the byte offset endPointer and reads up to maxReadLine lines; the reader
			// then reports the line count and the new pointer.
			readStr = reader.read(file, fileLog.getEndPointer(), maxReadLine,
					encoding, LargeFileReader.DELIMITER);
			linerNumber = reader.getLineNumber();

			// 更新读取信息
			fileLog.setStartPointer(fileLog.getEndPointer());
			fileLog.setEndPointer(reader.getPointer());
			fileLog.setStartLine(fileLog.getEndLine());
			fileLog.setEndLine(fileLog.getEndLine() + linerNumber);
			fileLog.setFragment(readStr);

			Object[] objs = { fileLog.getFileName(), fileLog.getStartLine(),
					fileLog.getEndLine(), fileLog.getStartPointer(),
					fileLog.getEndPointer() };
			LOG.info("读取文件{},第{}行,到{}行,开始偏移量{},结束偏移量{}", objs);
			LOG.debug("读取到的内容:\n{}", readStr);

		} catch (IOException e) {
			// On a read error the position stays and the length is set to it, so this pass reads the
			// file no further and sends no text again; a later pass reads it again.
			LOG.error("文件读取异常,文件记录{}",fileLog, e);
			fileLog.setLength(fileLog.getEndPointer());
			fileLog.setFragment("");
		}

		return fileLog;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	public AllRule getAllRule() {
		return allRule;
	}

	public void setAllRule(AllRule allRule) {
		this.allRule = allRule;
	}

	public int getMaxReadLine() {
		return maxReadLine;
	}

	public void setMaxReadLine(int maxReadLine) {
		this.maxReadLine = maxReadLine;
	}

	public String getRuleFileName() {
		return ruleFileName;
	}

	public void setRuleFileName(String ruleFileName) {
		this.ruleFileName = ruleFileName;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public FileLog getLastFileLog() {
		return lastFileLog;
	}

	public void setLastFileLog(FileLog lastFileLog) {
		this.lastFileLog = lastFileLog;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
