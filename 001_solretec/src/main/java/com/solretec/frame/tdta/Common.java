/*
 * Holds the rule set for each adapter name in one static map. Both methods lock that map, so reads
 * and writes from different threads are serialized.
 */
package com.solretec.frame.tdta;

import com.solretec.frame.tdta.entity.AllRule;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储传递接口规则的集合
 * 1、运行过程中，所有接口规则会存到这里
 * 2、具体实现
 * 	（1）每个线程需要使用规则的时候，会调这里的getRule()，传入接口名称，获取对应接口的规则
 * 	（2）调用addRule()，把规则存起来，同名接口的旧规则会被覆盖。
 *
 */
@Deprecated
public class Common {
	
	public static Map<String,AllRule> rules = new HashMap<String,AllRule>();
	
	/**
	 * 添加规则
	 * @param adapterName
	 * @param allRule
	 */
	public static void addRule(String adapterName,AllRule allRule){
		// Locks on the map itself, so this put and getRule never run at the same time.
		synchronized (rules) {
			rules.put(adapterName, allRule);
		}
	}
	
	/**
	 * Returns the stored rule, or null when nothing was added for that name.
	 */
	public static AllRule getRule(String adapterName){
		synchronized (rules) {
			if(rules.containsKey(adapterName)){
				return rules.get(adapterName);
			}else{
				return null;
			}
		}
	}

}
