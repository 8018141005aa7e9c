/*
 * One named enumeration whose key-to-text map keeps insertion order; CattXMLSpaceBox fills it
 * through the live map that getEnums returns.
 */
package com.solretec.pub.connector.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置枚举：枚举名及其键值对
 */
public class EnumBean {
	private String name;
	private Map<String, String> enums = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getEnums() {
		return enums;
	}
}
