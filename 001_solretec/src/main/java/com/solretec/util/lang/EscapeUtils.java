package com.solretec.util.lang;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON 转换工具 (Jackson), 以及 XML 元素文本转义.<br>
 * Public fields and public getters/setters are both used; null values are written; unknown
 * properties are ignored when reading. Dates are written as epoch milliseconds.
 */
public class EscapeUtils {

	private static final Logger LOG = LoggerFactory.getLogger(EscapeUtils.class);

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	/**
	 * 对象转 JSON 字符串, 失败时返回 null
	 */
	public static String escapeJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (Exception e) {
			LOG.error("对象转换JSON失败: {}", obj, e);
			return null;
		}
	}

	/**
	 * JSON 字符串转对象, null 或格式错误时返回 null
	 */
	public static Object unescapeJsonToObj(String json, Class<?> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (Exception e) {
			LOG.error("JSON转换对象失败: {}", json, e);
			return null;
		}
	}

	/**
	 * JSON 对象字符串转 Map, null 或格式错误时返回 null
	 */
	public static Map<String, Object> unescapeJsonToMap(String json) {
		if (json == null) {
			return null;
		}
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
			});
		} catch (Exception e) {
			LOG.error("JSON转换Map失败: {}", json, e);
			return null;
		}
	}

	/**
	 * 转义XML元素文本中的&、<、>, null 返回 null.<br>
	 * '&' is replaced first so the entities added after it are not escaped again: "a<b&c" becomes
	 * "a&lt;b&amp;c". Quotes are left as they are, so this is meant for element text.
	 */
	public static String escapeXml(String text) {
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
