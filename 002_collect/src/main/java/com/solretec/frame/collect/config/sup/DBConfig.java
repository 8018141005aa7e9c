/*
 * Reads the middle-database charset and the stored-procedure schedule from the config space once.
 * When procedures are enabled, it keeps only procedure nodes that are themselves enabled and have
 * a numeric cycleMinute, then starts the ExecProcedure thread. The first getInstn call therefore
 * has that side effect.
 */
package com.solretec.frame.collect.config.sup;

import com.solretec.frame.collect.common.Params;
import com.solretec.frame.collect.procedure.ExecProcedure;
import com.solretec.pub.conf2.MultipleUtilityConf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * @describe 数据库配置文件管理类
 */
public class DBConfig {
	// 配置文件管理实例对象
	private MultipleUtilityConf mConf;
	
	// 中间库编码
	private String midDBCharset = "UTF-8";
	
	// 是否启用存储过程
	private boolean enableProcedures = true;
	// 存储存储过程的列表，每项存储procedures下的一个节点
	private List<Element> procedureList = new ArrayList<Element>();
	
	// 配置文件管理实例化对象
	private static volatile DBConfig instance = null;
	
	/**
	 * @describe 配置文件信息单例处理类构造函数
	 */
	protected DBConfig() {
		mConf = new MultipleUtilityConf(Params.SPACE_BOX_NAME);
	}
	
	/**
	 * @describe 单例方式获取配置文件管理对象
	 * @return 返回单例化的DBConfig对象
	 */
	public static DBConfig getInstn() {
		if(instance == null) {
			synchronized(DBConfig.class) {
				if(instance == null) {
					instance = new DBConfig();
					instance.readDbConfig();
				}
			}
		}
		return instance;
	}
	
	/**
	 * @describe 读取数据库配置信息
	 */
	public void readDbConfig() {
		// 获取中间数据库配置
		midDBCharset = mConf.getValue("datasources/datasource[@id=CollectMid]/charset");
		
		// 获取存储过程执行配置
		Element proceduresEle = mConf.getElement("procedures");
		// The list holds every child of procedures. Filtering below runs only when the group is
		// enabled, so a disabled group leaves every node in place.
		procedureList = proceduresEle.elements();
		// Digits only, and the empty string also matches, so cycleMinute="" is kept while "5m" or
		// "-1" is removed.
		String numRegex = "^[\\d]*$";		// 数字验证表达式
		// Only the exact text "true" enables; a missing attribute or "TRUE" disables.
		if("true".equals(proceduresEle.attributeValue("enable"))) {
			enableProcedures = true;
			Element e = null;
			// 当不执行执行存储过程或执行频率非数字时，删除该存储过程节点
			Iterator<Element> its = procedureList.iterator();
			while(its.hasNext()) {
				e = its.next();
				if(false == "true".equals(e.attributeValue("enable"))) {
					its.remove();
					continue;
				}
				
				if(e.attributeValue("cycleMinute") == null
						|| false == (e.attributeValue("cycleMinute").matches(numRegex))) {
					its.remove();
					continue;
				}
			}
		}
		else {
			enableProcedures = false;
		}
		// 若启用存储过程执行，则启动处理线程
		if(enableProcedures) {
			ExecProcedure.getInstn().start();
		}
	}
	
	public String getMidDBCharset() {
		return midDBCharset;
	}
	
	public boolean isEnableProcedures() {
		return enableProcedures;
	}
	
	public List<Element> getProcedureList() {
		return procedureList;
	}
}
