/*
 * Reads conversion rules from the config space once. The children of eventMsgs become a list, and
 * the children of ruleTables are indexed by their msgType attribute. getInstn creates the instance
 * and runs the read on the first call, and the getters then return these same collections.
 */
package com.solretec.frame.collect.config.sup;

import com.solretec.frame.collect.common.Params;
import com.solretec.pub.conf2.MultipleUtilityConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * @describe 转换规则配置文件管理类
 */
public class ConvertConfig {
	// 配置文件管理实例对象
	private MultipleUtilityConf mConf;
	
	// 存储eventMsgs下的节点列表
	private List<Element> eventMsgList = new ArrayList<Element>();
	// 存储转换规则的节点列表，key为消息类型标记ID
	private Map<String, Element> ruleTableMap = new HashMap<String, Element>();
	
	// ConvertConfig实例化对象
	private static volatile ConvertConfig instance = null;
	
	/**
	 * @describe ConvertConfig构造函数
	 */
	private ConvertConfig() {
		mConf = new MultipleUtilityConf(Params.SPACE_BOX_NAME);
	}
	
	/**
	 * @describe 单例方式获取ConvertConfig对象
	 * @return 返回ConvertConfig对象
	 */
	public static ConvertConfig getInstn() {
		if(instance == null) {
			synchronized(ConvertConfig.class) {
				if(instance == null) {
					instance = new ConvertConfig();
					instance.readConvertRule();
				}
			}
		}
		return instance;
	}
	
	/**
	 * @describe 读取配置文件中的转换规则，转换完成的结果为Map对象，其中key为消息类型，value为解析该
	 * 		消息的Table节点对象
	 */
	public void readConvertRule() {
		String msgType = "";
		
		// 获取事件消息的节点列表
		Element eventMsgEle = mConf.getElement("eventMsgs");
		// Replaces the empty default list with the child elements of eventMsgs.
		eventMsgList = eventMsgEle.elements();
		
		// 获取转换规则的节点列表
		Element convertEle = mConf.getElement("ruleTables");
		List<Element> tableList = convertEle.elements();
		for(Element table : tableList) {
			// A table with no msgType, or an empty one, is skipped. If two tables share a msgType,
			// the later one in document order overwrites the earlier one.
			msgType = table.attributeValue("msgType");
			if(msgType != null && !"".equals(msgType)) {
				ruleTableMap.put(msgType, table);
			}
		}
	}
	
	public List<Element> getEventMsgList() {
		return eventMsgList;
	}
	
	public Map<String, Element> getRuleTableMap() {
		return ruleTableMap;
	}
}
