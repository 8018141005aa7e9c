/*
 * Keeps every parsed XML document in one process-wide registry, grouped by space name, and builds
 * settings objects from it. Loaders call put, which also records file modification times for later
 * refresh. Readers call documents to get a snapshot list, in load order or newest first. getSpace
 * folds the space and enums sections of the chosen documents into a fresh instance, so later
 * documents override earlier ones. Writes to both static maps happen while holding BOX.
 */
package com.solretec.pub.conf2;

import com.solretec.pub.connector.bean.EnumBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 配置空间箱：按名称保存已加载的XML文档，同名的MultipleUtilityConf共用一个空间。
 * getSpace()给出空间设置（重连参数）与枚举。
 */
public class CattXMLSpaceBox {
	/** 空间名 -> (文档名 -> 文档)，按加载顺序，后加载的优先 */
	static final Map<String, LinkedHashMap<String, Document>> BOX = new LinkedHashMap<String, LinkedHashMap<String, Document>>();
	/** 文件文档的路径与最后修改时间，用于刷新 */
	static final Map<String, Long> MODIFIED = new HashMap<String, Long>();

	/**
	 * These defaults (3, 60000, 3) stay in place when no document sets the attribute or its text
	 * is not an integer.
	 */
	private int reConnCount = 3;
	private int reConnTime = 60000;
	private int reExecuteCount = 3;
	private Map<String, EnumBean> enums = new HashMap<String, EnumBean>();

	/**
	 * 所有已加载文档的空间设置与枚举
	 */
	public static CattXMLSpaceBox getSpace() {
		return getSpace(null);
	}

	/**
	 * 某个空间（null为全部）的设置：先加载的文档先读，后加载的覆盖
	 */
	static CattXMLSpaceBox getSpace(String name) {
		CattXMLSpaceBox space = new CattXMLSpaceBox();
		// Documents are read oldest first, so each later one overwrites the value: reConnCount 5
		// in the first and 7 in the second gives 7.
		for (Document doc : documents(name, false)) {
			Element root = doc.getRootElement();
			Element s = root.element("space");
			if (s != null) {
				// Each attribute is read on its own, so a document may set only reConnTime and
				// keep the counts taken from earlier ones.
				space.reConnCount = toInt(s.attributeValue("reConnCount"), space.reConnCount);
				space.reConnTime = toInt(s.attributeValue("reConnTime"), space.reConnTime);
				space.reExecuteCount = toInt(s.attributeValue("reExecuteCount"), space.reExecuteCount);
			}
			Element es = root.element("enums");
			if (es == null) {
				continue;
			}
			for (Object o : es.elements("enum")) {
				Element e = (Element) o;
				// Enums with the same name in several documents merge into one bean, and an item
				// key seen again takes the later text.
				EnumBean bean = space.enums.get(e.attributeValue("name"));
				if (bean == null) {
					bean = new EnumBean();
					bean.setName(e.attributeValue("name"));
					space.enums.put(bean.getName(), bean);
				}
				for (Object i : e.elements("item")) {
					Element item = (Element) i;
					bean.getEnums().put(item.attributeValue("key"), item.getTextTrim());
				}
			}
		}
		return space;
	}

	/**
	 * 空间内的文档；newestFirst为true时后加载的在前
	 */
	static List<Document> documents(String name, boolean newestFirst) {
		List<Document> list = new ArrayList<Document>();
		synchronized (BOX) {
			for (Map.Entry<String, LinkedHashMap<String, Document>> e : BOX.entrySet()) {
				if (name == null || name.equals(e.getKey())) {
					list.addAll(e.getValue().values());
				}
			}
		}
		// The reverse runs on the private copy outside the lock, and later puts never change a
		// list already returned.
		if (newestFirst) {
			java.util.Collections.reverse(list);
		}
		return list;
	}

	static void put(String name, String docName, Document doc) {
		synchronized (BOX) {
			LinkedHashMap<String, Document> docs = BOX.get(name);
			if (docs == null) {
				docs = new LinkedHashMap<String, Document>();
				BOX.put(name, docs);
			}
			// Removing first moves a reloaded docName to the end: with a and b loaded, putting a
			// again gives b, a, so a becomes the newest.
			docs.remove(docName);
			docs.put(docName, doc);
			File f = new File(docName);
			// Only real files get a timestamp, so documents stored under any other name are never
			// refreshed.
			if (f.isFile()) {
				MODIFIED.put(docName, f.lastModified());
			}
		}
	}

	private static int toInt(String s, int def) {
		try {
			// Null or non-numeric text yields def because the exception is caught; spaces are
			// trimmed first, so " 5 " gives 5.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public int getReConnCount() {
		return reConnCount;
	}

	public int getReConnTime() {
		return reConnTime;
	}

	public int getReExecuteCount() {
		return reExecuteCount;
	}

	public Map<String, EnumBean> getEnums() {
		return enums;
	}
}
