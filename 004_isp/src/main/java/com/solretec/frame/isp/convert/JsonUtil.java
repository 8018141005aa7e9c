package com.solretec.frame.isp.convert;

import com.solretec.util.lang.EscapeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Map 与 JSON 串的转换
 */
public class JsonUtil {

	/**
	 * JSON 对象串转 Map；null 或无法解析时返回空 Map。
	 */
	public static Map<String, Object> getMapFromSimpleJson(String json) {
		Map<String, Object> map = EscapeUtils.unescapeJsonToMap(json);
		if (map == null)
			map = new HashMap<String, Object>();
		return map;
	}

	/**
	 * Map 转 JSON 串
	 */
	public static String getJsonString(Map<?, ?> map) {
		return EscapeUtils.escapeJson(map);
	}

	/**
	 * Map 转 JSON 串（旧版命令使用）
	 */
	public static String getBasetJsonData(Map<?, ?> map) {
		return getJsonString(map);
	}
}
