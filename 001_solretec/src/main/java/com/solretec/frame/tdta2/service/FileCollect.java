/*
 * Tails the files in one task's folder whose names match a rule, reading each in chunks of at most
 * maxReadLine lines and queuing each chunk, as a cloned file record, on the task's adapted queue.
 * Read position lives in fileLog (file being read), lastFileLog (previous file, reread if it
 * grows) and needToReadFiles; it is loaded from ConfDao on the first pass and written back through
 * it. run calls collect every 5 seconds while enable and initState hold. collect applies the
 * preparation for Config.collectMode, rereads the previous file, then reads the pending list in
 * order, while sendFragment holds the reader back whenever the adapted queue is over its
 * configured size.
 */
package com.solretec.frame.tdta2.service;

import com.solretec.frame.tdta2.Config;
import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.entity.AllRule;
import com.solretec.frame.tdta2.entity.FileLog;
import com.solretec.frame.tdta2.entity.Task;
import com.solretec.frame.tdta2.monitor.Monitor;
import com.solretec.frame.tdta2.utils.RegularUtils;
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

    private final static Logger LOG = LoggerFactory.getLogger(FileCollect.class);

    private Task task = null;
    private String taskName = null;

    /**
     * 最大读取行数
     */
    private int maxReadLine = 10;

    /**
     * 文件规则
     */
    private String ruleFileName = null;

    /**
     * 文件夹
     */
    private String folder = null;

    /**
     * 上次读取到文件记录
     */
    private FileLog fileLog = null;
    /**
     * Time of the first history load or of the last daily reset; -1 means neither has happened,
     * which blocks the reset in preWork4CollectMode2.
     */
    private long lastReadFileTime = -1L;

    /**
     * Record of the file read before the current one; null until readFiles first moves to another
     * file name.
     */
    private FileLog lastFileLog = null;

    protected boolean initState = false;

    private AllRule allRule = null;

    /**
     * Ordered names still to read; after the first pass it begins with the current file.
     */
    private List<String> needToReadFiles = null;

    private long count = 0;

    /**
     * 文件编码格式
     */
    private String encoding = System.getProperty("file.encoding");

    /**
     * 线程运行执行标志
     */
    private volatile boolean enable = false;

    /**
     * 线程运行具体状态
     */
    private volatile boolean isStop = true;

    /**
     * Values compared with Config.collectMode in collect: mode 2 runs the daily reset, mode 3 an
     * empty step, and mode 1 no preparation.
     */
    public static final int COLLECT_MODEL_1 = 1;
    public static final int COLLECT_MODEL_2 = 2;
    public static final int COLLECT_MODEL_3 = 3;

    protected boolean threadState = true; // 线程运行标志

    public synchronized void kill() {
        threadState = false;
    }

    public FileCollect() {
    }

    public FileCollect(String taskName, AllRule allRule) {
        init(taskName, allRule);
    }

    /**
     * Only configuration is replaced; fileLog, lastFileLog and the pending list are left as they
     * are, so reading continues from where it stopped.
     */
    public boolean init(String taskName, AllRule allRule) {
        initState = false;
        // 初始化数据库配置
        LOG.info("{}文件采集初始化数据库配置！", taskName);
        this.taskName = taskName;
        this.setAllRule(allRule);
        task = allRule.getTask();
        folder = task.getFolder();
        // 每次读取的行数
        maxReadLine = task.getMaxReadLine();
        ruleFileName = task.getRuleFileName();
        encoding = task.getEncoding();
        // 点线程启动标志
        enable = task.getEnable() == 0 ? false : true;
        LOG.info("{}文件采集初始化数据库配置完成！", taskName);
        LOG.debug("初始化的配置数据:{}", task);
        initState = true;
        return true;
    }

    @Override
    public void run() {
        try {
            while (threadState) {
                while (true) {
                    // Runs once initialised, until stopRun clears enable and again after startRun.
                    if (enable && initState) {// 运行状态
                        isStop = false;
                        break;
                    } else {// 停止状态
                        isStop = true;
                        LOG.info("{}线程状态为等待启动！", Thread.currentThread().getName());
                        Thread.sleep(5000);
                    }
                }
                count++;
                LOG.info("第{}次采集开始{}", count, Thread.currentThread().getName());
                collect();
                LOG.info("第{}次采集结束{},休眠5秒", count, Thread.currentThread().getName());
                // This 5-second pause follows every pass, including one that found no files.
                Thread.sleep(5000);
            }
        } catch (InterruptedException e) {
            LOG.error("线程休眠异常", e);
            LOG.error("异常文件:{}", fileLog);
        }
    }

    /**
     * Busy-waits in 500 ms steps until run is back in its idle loop, which happens only after the
     * current collect pass and its 5-second sleep have finished.
     */
    public void stopRun() {
        enable = false;
        while (true) {
            if (isStop) {
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startRun() {
        enable = true;
    }

    private void collect() {
        // 采集模式二、三下作准备工作
        switch (Config.collectMode) {
            case COLLECT_MODEL_2:
                preWork4CollectMode2();
                break;
            case COLLECT_MODEL_3:
                preWork4CollectMode3();
                break;
            default:
                break;
        }

        // 读取文件夹
        List<String> fileNames = getFileNames(folder, ruleFileName);
        int fileSize = fileNames.size();
        // Returning here leaves fileLog unset, so the history load waits for a pass that finds
        // files.
        if (fileSize <= 0) {
            LOG.warn("找不到文件,本次采集结束/请检查T_TDTA_ADAPTER的S_RULE_FILE_NAME字段规则配置，文件夹：{}，规则：{}", folder, ruleFileName);
            return;
        }

        // 文件名处理
        // 创建文件记录
        // 获取历史文件记录
        if (fileLog == null) {
            // fileLog is null only until the first successful pass, so history is read from the
            // database once per thread unless every recorded file is finished.
            List<FileLog> filelogs = ConfDao.getFileLogs(taskName);
            if (filelogs == null || filelogs.size() == 0) {
                // 第一次程序运行的情况。
                needToReadFiles = fileNames;
                // With no history every matching file is pending, and reading starts at the first
                // name from offset zero.
                fileLog = new FileLog(needToReadFiles.get(0), taskName);
                LOG.info("程序首次启动，创建文件记录{}", fileLog);
            } else {
                // 这种情况是程序重新启动加载文件记录的情况。
                needToReadFiles = getNeedToReadFiles(fileNames, filelogs);
                // fileLog stays null on this return, so the next pass repeats the history load and
                // picks up any new files.
                if (needToReadFiles.isEmpty()) {
                    // 记录的文件都已读完且没有新文件，下一轮再找
                    return;
                }
                fileLog = getFileLogForHis(needToReadFiles.get(0), filelogs);
                LOG.info("程序重新启动，获取未读完记录{}", fileLog);
                // The stored record goes first, with no text: its leftover reaches the adapter and the
                // reporter knows the file to mark finished when a later file follows.
                sendFragment(fileLog);
            }
            // The starting record goes to insertFileLogNotExist, and stamping the time lets the
            // daily reset apply from now on.
            ConfDao.insertFileLogNotExist(fileLog);
            lastReadFileTime = System.currentTimeMillis();
        } else {
            // 这种情况是程序运行时第二次以后进入的情况。
            needToReadFiles = getNeedToReadFiles(fileLog.getFileName(), fileNames, needToReadFiles);
        }

        LOG.info("需要读取的文件有{}", ArrayUtils.toString(needToReadFiles));

        // 读取上个文件内容
        readLastFile();
        // 读取文件内容
        readFiles(needToReadFiles);
    }

    /**
     * 从历史数据中获取fileName的记录
     *
     * @param name
     * @param filelogs
     * @return
     */
    private FileLog getFileLogForHis(String name, List<FileLog> filelogs) {
        // Returns the stored record with that name, or a fresh record at offset zero when the
        // history has none.
        for (FileLog log : filelogs) {
            if (log.getFileName().equals(name)) {
                return log;
            }
        }
        return new FileLog(name, taskName);
    }

    /**
     * 每日修改文件记录
     */
    private void preWork4CollectMode2() {
        // 轮询时修改文件记录,确认是否是第二天
        if (fileLog != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Midnight of today in the JVM default time zone, in epoch milliseconds.
            long todayUpdateTime = cal.getTime().getTime(); // 当天凌晨时间戳
            // Resets only when the last read or reset was before today's midnight and the file was
            // modified after it, e.g. last read yesterday 23:00 and modified today 01:00; the new
            // lastReadFileTime then blocks a second reset today.
            if (lastReadFileTime > 0 && lastReadFileTime < todayUpdateTime) {// 不是读文件第一次
                File file = new File(folder + "/" + fileLog.getFileName());
                if (file.exists() && file.isFile()) { // 文件已经存在
                    // 文件更新时间大于当天凌晨
                    if (file.lastModified() >= todayUpdateTime) {
                        lastReadFileTime = System.currentTimeMillis();
                        // Zero positions and a cleared finish flag make readFiles read the same
                        // file name again from its start.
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
    }

    private void preWork4CollectMode3() {
    }


    private void readLastFile() {
        if (lastFileLog != null) {
            long curLength = 0;// 当前文件长度
            File file = new File(folder, lastFileLog.getFileName());
            curLength = file.length();
            // Growth is measured against the length stored at the previous check; when larger, a
            // single chunk of up to maxReadLine lines is read from the stored end pointer and
            // queued.
            if (curLength > lastFileLog.getLength()) {
                LOG.info("上一个文件发生了变化,重新读取文件{}", lastFileLog.getFileName());
                lastFileLog.setLength(curLength);
                lastFileLog = readFile(file, lastFileLog);
                sendFragment(lastFileLog);
            }
        }
    }

    public void sendFragment(FileLog fileLog) {
        // 用一个新文件记录去适配
        FileLog sendFileLog = null;
        try {
            // The copy is taken before the leftover is cleared, so the queued copy still carries
            // it while the kept record does not.
            sendFileLog = (FileLog) fileLog.clone();
            // A leftover restored from the database goes to the adapter with the first fragment only.
            fileLog.setLastText("");
        } catch (CloneNotSupportedException e1) {
            LOG.error("文件记录对象克隆异常", e1);
        }

        int size = 0;
        // Back-pressure: waits in 5-second steps while the task's adapted queue is above
        // Config.maxAdaptedQueueSize; since the check is strictly greater, this reader can bring
        // the queue to one over the limit.
        while (true) {
            size = SyncAdaptedQueue.size(taskName);
            if (size > Config.maxAdaptedQueueSize) {
                LOG.info("适配队列长度{}大于配置{},线程休眠5秒", size, Config.maxAdaptedQueueSize);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }


        SyncAdaptedQueue.add(taskName, sendFileLog);
        // Counts one queued fragment for the task.
        Monitor.addCollectTextNum(taskName, 1);
    }

    /**
     * 获取最新需要读取的文件合集，此方法在程序运行时二次启动获取待采集文件
     *
     * @param fileNames 文件合集
     * @param filelogs  历史文件记录
     * @return fileNames中未读完的文件合集
     */
    public static List<String> getNeedToReadFiles(List<String> fileNames, List<FileLog> filelogs) {
        // 判断filelogs中文件是否在fileNames中，如果不在，则说明是过期文件
        // 判断fileNames中文件是否在filelogs中，如果在说明文件已经在记录里了,不需要重复读取
        // 获取fileNames中未读完的文件集合
        // filelogs中按照顺序排列,第一个为最新的文件记录
        String tmpName = filelogs.get(0).getFileName();// 第一个文件作为需要处理的文件名
        // The first history record sets the start: listing [a, b, c, d] with first record b
        // becomes [b, c, d]; then finished records are dropped, so a finished b leaves [c, d]. A
        // first name missing from the listing keeps the whole listing.
        int fromIndex = fileNames.indexOf(tmpName);
        if (fromIndex != -1) {
            // subList is a view, so the removals below also change the list passed in.
            fileNames = fileNames.subList(fromIndex, fileNames.size());
        }
        // 剔除已读完的文件
        for (FileLog log : filelogs) {
            if (log.getFinish() != 0) {// 已读完
                if (fileNames.contains(log.getFileName())) {
                    fileNames.remove(log.getFileName());
                }
            }
        }
        return fileNames;
    }

    public static List<String> getNeedToReadFiles(String lastFileName, List<String> fileNames, List<String> needs) {
        // Example: last file b, listing [a, b, c], pending [b]: unread is [b, c], dropping b
        // leaves [c], pending grows to [b, c] and the result starts at b. unread is not empty here
        // because collect returns early on an empty listing.
        List<String> unread = getNeedToReadFiles(lastFileName, fileNames);
        // 上次的文件已在待读集合中，去掉重复项
        if (lastFileName.equals(unread.get(0))) {
            unread.remove(0);
        }
        if (unread.size() > 0) {
            // 将新发现的文件加入待读集合
            needs.addAll(unread);
        }
        return getNeedToReadFiles(lastFileName, needs);
    }

    /**
     * 获取fileNames中需要读取的文件
     *
     * @param lastFileName 上次读取完成，文件的名字
     * @param needs
     * @return
     */
    public static List<String> getNeedToReadFiles(String lastFileName, List<String> needs) {
        // A null name returns the given list itself; otherwise a new list from lastFileName to the
        // end, or a copy of every name when lastFileName is absent.
        if (lastFileName == null) {
            return needs;
        }
        List<String> list = new ArrayList<String>();
        if (needs.contains(lastFileName)) {
            int fileSize = needs.size();
            int index = needs.indexOf(lastFileName);
            list.addAll(needs.subList(index, fileSize));
        } else {
            list.addAll(needs);
        }
        return list;
    }

    /**
     * 获取路径下满足指定规则的文件名合集
     *
     * @param folder       文件所在文件夹路径
     * @param ruleFileName 规则名字
     * @return 文件名集合
     */
    public static List<String> getFileNames(String folder, String ruleFileName) {
        LOG.debug("{} 目录下,找规则 :{} 的文件", folder, ruleFileName);
        List<String> fileNames = new ArrayList<String>();
        try {
            // Any failure while listing is logged and leaves the empty list, which collect treats
            // as no files found.
            fileNames = RegularUtils.readFileNames(folder, ruleFileName);
        } catch (Exception e) {
            LOG.error("根据规则获取文件名列表异常,目录{},规则{}", folder, ruleFileName, e);
        }
        LOG.debug("{}目录下,找到规则文件:{}", folder, ArrayUtils.toString(fileNames));
        return fileNames;
    }

    /**
     * 读取多个文件
     *
     * @param fileNames
     */
    public void readFiles(List<String> fileNames) {
        long length = 0;
        File file = null;
        for (String fileName : fileNames) {
            file = new File(folder, fileName);
            length = file.length();
            // 判断是否有新日志
            if (!fileName.equals(fileLog.getFileName())) {// 不相同是增加文件记录
                lastFileLog = fileLog;// 保存上一个文件的记录
                FileLog stored = ConfDao.getFileLog(fileName, taskName);// 已有记录时从记录处继续
                fileLog = stored != null ? stored : new FileLog(fileName, taskName);
                ConfDao.insertFileLogNotExist(fileLog);
            } else {
                // Same file with the end pointer at the current length means nothing new, so it is
                // skipped this pass.
                if (fileLog.getEndPointer() == length) {
                    LOG.info("{}已读取到文件末梢，{}", fileName, Config.collectMode == COLLECT_MODEL_1 ? "有新文件则读新文件，无则继续读当前文件" : "继续读当前文件");
                    // 当前已读取到文件的末梢
                    continue;
                }
            }
            // Chunks are read until the end pointer reaches the length taken at the top of this
            // file's turn; lines written meanwhile wait for a later pass.
            fileLog.setLength(length);
            while (fileLog.getLength() > fileLog.getEndPointer()) {
                // 有新日志时读取新日志
                fileLog = readFile(file, fileLog);
                sendFragment(fileLog);
            }
        }
    }

    /**
     * 读取一个文件
     *
     * @param file    文件
     * @param fileLog 文件记录
     * @return
     */
    public FileLog readFile(File file, FileLog fileLog) {
        LargeFileReader reader = null;
        String readStr = null;
        int linerNumber = 0;
        try {
            reader = new LargeFileReader();
            LOG.info("读取文件{},开始偏移量{}", fileLog.getFileName(), fileLog.getEndPointer());
            // Reads up to maxReadLine lines from byte offset endPointer in the task encoding; the
            // reader then reports the offset it stopped at and the number of lines read.
            readStr = reader.read(file, fileLog.getEndPointer(), maxReadLine, encoding, LargeFileReader.DELIMITER);
            linerNumber = reader.getLineNumber();
            // Each chunk starts where the last ended, e.g. end pointer 100 and 3 lines ending at
            // byte 160 give start 100, end 160, and the lines advance from endLine to endLine + 3.
            fileLog.setStartPointer(fileLog.getEndPointer());
            fileLog.setEndPointer(reader.getPointer());
            fileLog.setStartLine(fileLog.getEndLine());
            fileLog.setEndLine(fileLog.getEndLine() + linerNumber);
            fileLog.setFragment(readStr);
            Object[] objs = {fileLog.getFileName(), fileLog.getStartLine(), fileLog.getEndLine(), fileLog.getStartPointer(),
                    fileLog.getEndPointer()};
            LOG.info("读取文件{},第{}行,到{}行,开始偏移量{},结束偏移量{}", objs);
            LOG.debug("读取到的内容:\n{}", readStr);
        } catch (IOException e) {
            LOG.error("文件读取异常,文件记录{}", fileLog, e);
            // 位置不变，本轮不再读取此文件，也不重发上一片段；下一轮再读
            fileLog.setLength(fileLog.getEndPointer());
            fileLog.setFragment("");
        }
        return fileLog;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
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
