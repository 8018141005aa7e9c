/*
 * Keeps nine message counters in one int array. Collector code increments them through add(), and
 * the monitor thread reads them through printSttcInfo() and checkSttcInfo(). Every access locks
 * the array itself, so each report is a consistent snapshot of all counters. The check report
 * tests four flow rules: collected equals converted; converted equals the sum of the null,
 * unknown-type, unknown-rule and normal counts; normal equals parsed; and parsed equals stored.
 */
package com.solretec.frame.collect.monitor;

import com.solretec.frame.collect.config.sup.BaseConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 程序执行情况统计类
 */
public class Statistic {
	/** 日志对象 */
	private static Logger logger = LoggerFactory.getLogger("CollectFrame");
	
	/** 唯一本类实例 */
	private volatile static Statistic instance  = null;
	
	/** 拼接统计信息所用的分隔符 */
	private String dilimiter;
	
	/** 时间格式化对象 */
	private SimpleDateFormat sdf;
	
	/** 核心统计数据存储容器 */
	private int[] sttcTable;      
	
	/** 数组长度，即总共需要存放的统计项数 */
	private final int ARRAY_SIZE = 9;
	
	/** 采集报文数：位于数组的索引 */
	public static final int COLLECT_MSG_IDX  = 0;     
	/** 转换报文数：位于数组的索引 */
	public static final int CONVERT_MSG_IDX  = 1;
	/** 空报文数：位于数组的索引 */
	public static final int NULL_MSG_IDX     = 2;
	/** 未知类型报文数：位于数组的索引 */
	public static final int UNTYPE_MSG_IDX   = 3;
	/** 未知规则报文数：位于数组的索引 */
	public static final int UNRULE_MSG_IDX   = 4;
	/** 可识别报文数：位于数组的索引 */
	public static final int NORMAL_MSG_IDX   = 5;
	/** 报文解析数：位于数组的索引 */
	public static final int PARSE_MSG_IDX    = 6;
	/** 报文入库数：位于数组的索引 */
	public static final int DB_MSG_IDX       = 7;
	/** 心跳报文数：位于数组的索引 */
	public static final int HB_MSG_IDX       = 8;
	
	
	/**
	 * 当前类的构造函数
	 */
	public Statistic() {
		// ARRAY_SIZE must stay one above the highest index constant (HB_MSG_IDX = 8), or add()
		// rejects the new index as illegal.
		sttcTable = new int[ARRAY_SIZE];
		
		for (int i = 0; i< ARRAY_SIZE; i++) {
			sttcTable[i] = 0;
		}
		
		// The platform line separator ends every appended item, so each header, counter and check
		// result prints on its own line.
		dilimiter = System.getProperty("line.separator");
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 获取本类的唯一实例
	 * @return  本类唯一的实例
	 */
	public static Statistic getInstn() {
        if (instance == null) {
            synchronized (Statistic.class) {
                // Rechecked under the class lock so racing first callers share a single instance.
                if (instance == null) {
                    instance = new Statistic();
                }
            }
        }

        return instance;
	}
	
	/**
	 * 数据统计
	 * @param sttcType   统计类型
	 */
	public void add(int sttcType) {
		// An index outside 0..8 is logged and dropped instead of raising
		// ArrayIndexOutOfBoundsException.
		if (sttcType < 0 || sttcType >= ARRAY_SIZE) {
			logger.warn("非法的统计类型:[索引值" + sttcType + "].");
			return;
		}
		
		// Locking the array makes the ++ read-modify-write atomic across threads, and the two
		// report methods take the same lock.
		synchronized (sttcTable) {
			sttcTable[sttcType]++;
		}
	}
	
	/**
	 * 对已有的统计数据做核查
	 * <p>
	 * 该方法包括查询当前统计信息以及用预设的核查规则对数据做核查
	 * </p>
	 * @return 当前统计信息与核查情况
	 */
	public String checkSttcInfo() {
		boolean isPass = true;
		StringBuffer sb = new StringBuffer();
		// The timestamp is formatted before the lock is taken, so the locked section only reads
		// counters.
		String curTime = sdf.format(new Date());
		synchronized (sttcTable) {
			sb.append(dilimiter);
			sb.append("ProName: " + BaseConfig.getInstn().getProName()).append(dilimiter);
			sb.append("CurTime: " + curTime).append(dilimiter);
			
			sb.append("====== 核查统计数据 =======").append(dilimiter);
			if (sttcTable[COLLECT_MSG_IDX] != sttcTable[CONVERT_MSG_IDX]) {
				isPass = false;
				sb.append("【Step1核查:不通过】【[报文采集数:" + sttcTable[COLLECT_MSG_IDX] + "] != [报文转换数：" + sttcTable[CONVERT_MSG_IDX] + "]】").append(dilimiter);
			} else {
				sb.append("【Step1核查:通过】【[报文采集数:" + sttcTable[COLLECT_MSG_IDX] + "] = [报文转换数：" + sttcTable[CONVERT_MSG_IDX] + "]】").append(dilimiter);
			}
			
			// MsgParse.parseMsg counts each converted message in exactly one of these four
			// buckets. For example, convert 10 with null 1, unknown type 2, unknown rule 1 and
			// normal 6 gives 1+2+1+6 = 10, and this step passes.
			if (sttcTable[CONVERT_MSG_IDX] != (sttcTable[NULL_MSG_IDX] + sttcTable[UNTYPE_MSG_IDX] + sttcTable[UNRULE_MSG_IDX] + sttcTable[NORMAL_MSG_IDX])) {
				isPass = false;
				sb.append("【Step2核查:不通过】【[报文转换数:" + sttcTable[CONVERT_MSG_IDX] + "] != [空报文数：" + sttcTable[NULL_MSG_IDX] + "] + [未知类型报文数：" + sttcTable[UNTYPE_MSG_IDX] + "] + [未知规则报文数：" + sttcTable[UNRULE_MSG_IDX] + "] + [通常报文数：" + sttcTable[NORMAL_MSG_IDX] + "]】").append(dilimiter);
			} else {
				sb.append("【Step2核查:通过】【[报文转换数:" + sttcTable[CONVERT_MSG_IDX] + "] = [空报文数：" + sttcTable[NULL_MSG_IDX] + "] + [未知类型报文数：" + sttcTable[UNTYPE_MSG_IDX] + "] + [未知规则报文数：" + sttcTable[UNRULE_MSG_IDX] + "] + [通常报文数：" + sttcTable[NORMAL_MSG_IDX] + "]】").append(dilimiter);
			}
			
			if (sttcTable[NORMAL_MSG_IDX] != sttcTable[PARSE_MSG_IDX]) {
				isPass = false;
				sb.append("【Step3核查:不通过】【[通常报文数:" + sttcTable[NORMAL_MSG_IDX] + "] != [报文解析数：" + sttcTable[PARSE_MSG_IDX] + "]】").append(dilimiter);
			} else {
				sb.append("【Step3核查:通过】【[通常报文数:" + sttcTable[NORMAL_MSG_IDX] + "] = [报文解析数：" + sttcTable[PARSE_MSG_IDX] + "]】").append(dilimiter);
			}
			
			// Passes only when every parsed message was also counted as stored; with parse 6 and
			// db 5 this step fails and isPass becomes false.
			if (sttcTable[PARSE_MSG_IDX] != sttcTable[DB_MSG_IDX]) {
				isPass = false;
				sb.append("【Step4核查:不通过】【[报文解析数:" + sttcTable[PARSE_MSG_IDX] + "] != [报文入库数：" + sttcTable[DB_MSG_IDX] + "]】").append(dilimiter);
			} else {
				sb.append("【Step4核查:通过】【[报文解析数:" + sttcTable[PARSE_MSG_IDX] + "] = [报文入库数：" + sttcTable[DB_MSG_IDX] + "]】").append(dilimiter);
			}
			
		} // end synchronized
		
		// A single failing step among the four is enough to choose the partial-failure summary
		// line.
		if (isPass) {
			sb.append("【所有核查项：通过】").append(dilimiter);
		} else {
			sb.append("【部分核查项：不通过】").append(dilimiter);
		}
		sb.append("==========================").append(dilimiter);
		return sb.toString();
	}
	
	/**
	 * 查询当前的统计数据
	 * @return 当前的统计数据
	 */
	public String printSttcInfo() {
		StringBuffer sb = new StringBuffer();
		String curTime = sdf.format(new Date());
		// Read under the array lock so all nine values come from the same moment.
		synchronized (sttcTable) {
			sb.append(dilimiter);
			
			sb.append("ProName: " + BaseConfig.getInstn().getProName()).append(dilimiter);
			sb.append("CurTime: " + curTime).append(dilimiter);
			sb.append("====== 采集信息统计 =======").append(dilimiter);
			sb.append("采集报文数 : "         + sttcTable[COLLECT_MSG_IDX]).append(dilimiter);
			sb.append("转换报文数 : "         + sttcTable[CONVERT_MSG_IDX]).append(dilimiter);
			sb.append("空报文数 : "           + sttcTable[NULL_MSG_IDX]).append(dilimiter);
			sb.append("未知类型报文数 : "     + sttcTable[UNTYPE_MSG_IDX]).append(dilimiter);
			sb.append("未知规则报文数 : "     + sttcTable[UNRULE_MSG_IDX]).append(dilimiter);
			sb.append("通常报文数 : "         + sttcTable[NORMAL_MSG_IDX]).append(dilimiter);
			sb.append("报文解析数 : "         + sttcTable[PARSE_MSG_IDX]).append(dilimiter);
			sb.append("报文入库数 : "         + sttcTable[DB_MSG_IDX]).append(dilimiter);
			sb.append("心跳报文数 : "         + sttcTable[HB_MSG_IDX]).append(dilimiter);
			sb.append("==========================").append(dilimiter);
		}
		
		return sb.toString();
	}
}
