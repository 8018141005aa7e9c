/*
 * Reads XML configuration documents into a named space of CattXMLSpaceBox and answers path lookups
 * against them. The loading methods parse a file or a string and hand the document to
 * CattXMLSpaceBox.put. Lookups go through getElement and the recursive find, newest document
 * first, so the newest document that contains a path decides its value. Instances with the same
 * name see the same documents. Refresh needs setReflash(true) before setPeriod, which then starts
 * one daemon timer per name to re-read changed files.
 */
package com.solretec.pub.conf2;

import com.solretec.pub.connector.bean.DataSourceBean;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多文件配置管理器。同名实例共用一个配置空间，后加载的文档在查找时优先。
 * 文档格式：根元素下的 base、bases、datasources、space、enums 及任意元素。
 */
public class MultipleUtilityConf {
	private static final Logger LOG = LoggerFactory.getLogger(MultipleUtilityConf.class);
	/**
	 * One timer per space name, shared by every instance with that name and guarded by
	 * synchronizing on this map.
	 */
	private static final Map<String, Timer> TIMERS = new LinkedHashMap<String, Timer>();

	private final String name;
	private boolean reflash = false;

	public MultipleUtilityConf(String name) {
		// A null name becomes the empty string, so it still works as a map key and in the timer
		// thread's name.
		this.name = name == null ? "" : name;
	}

	public MultipleUtilityConf(Class<?> clazz) {
		this(clazz.getName());
	}

	public void addXMLFile(String path) throws DocumentException {
		addXMLFile(new File(path));
	}

	public void addXMLFile(File file) throws DocumentException {
		if (!file.isFile()) {
			throw new DocumentException("配置文件不存在：" + file.getAbsolutePath());
		}
		// The path as given is the document key, so one file loaded once by a relative and once by
		// an absolute path is stored twice.
		CattXMLSpaceBox.put(name, file.getPath(), new SAXReader().read(file));
		LOG.info("加载配置文件：{}", file.getAbsolutePath());
	}

	public void addXMLPath(String path) throws DocumentException {
		addXMLFile(new File(path));
	}

	/**
	 * 加载失败只记录日志
	 */
	public void addXmlFile(String path) {
		try {
			addXMLFile(new File(path));
		} catch (DocumentException e) {
			LOG.error("加载配置文件失败：{}", path, e);
		}
	}

	/**
	 * 以docName为名加载一段XML文本，同名文档被替换
	 */
	public void addXmlString(String docName, String xml) {
		try {
			// A parse failure is only logged, and any older document under this docName stays in
			// place.
			CattXMLSpaceBox.put(name, docName, new SAXReader().read(new StringReader(xml)));
		} catch (DocumentException e) {
			LOG.error("解析XML文本失败：{}", xml, e);
		}
	}

	/**
	 * 开启后按setPeriod的周期重新读取已修改的文件
	 */
	public void setReflash(boolean reflash) {
		this.reflash = reflash;
		// Turning refresh off cancels this space's timer at once; turning it on starts nothing
		// until setPeriod is called.
		if (!reflash) {
			synchronized (TIMERS) {
				Timer t = TIMERS.remove(name);
				if (t != null) {
					t.cancel();
				}
			}
		}
	}

	/**
	 * 刷新周期（秒）
	 */
	public void setPeriod(int seconds) {
		if (!reflash || seconds <= 0) {
			return;
		}
		synchronized (TIMERS) {
			Timer old = TIMERS.get(name);
			if (old != null) {
				// The old timer is cancelled first, so repeated calls leave a single timer per
				// name.
				old.cancel();
			}
			Timer timer = new Timer("conf-reflash-" + name, true);
			timer.schedule(new TimerTask() {
				public void run() {
					reload();
				}
			}, seconds * 1000L, seconds * 1000L);
			TIMERS.put(name, timer);
		}
	}

	private void reload() {
		List<String> paths;
		synchronized (CattXMLSpaceBox.BOX) {
			Map<String, Document> docs = CattXMLSpaceBox.BOX.get(name);
			// Paths are copied under the lock and the files are parsed outside it, so lookups are
			// not blocked while a file is read.
			paths = docs == null ? new ArrayList<String>() : new ArrayList<String>(docs.keySet());
		}
		for (String p : paths) {
			File f = new File(p);
			Long last = CattXMLSpaceBox.MODIFIED.get(p);
			// Skipped: documents loaded from strings, deleted files, and files whose modification
			// time still matches the stored one.
			if (last == null || !f.isFile() || f.lastModified() == last) {
				continue;
			}
			try {
				Document doc = new SAXReader().read(f);
				synchronized (CattXMLSpaceBox.BOX) {
					// Replacing in place keeps the document's position in the newest-first order.
					CattXMLSpaceBox.BOX.get(name).put(p, doc);
					CattXMLSpaceBox.MODIFIED.put(p, f.lastModified());
				}
				LOG.info("刷新配置文件：{}", p);
			} catch (DocumentException e) {
				// On a parse error the stored time is left unchanged, so the file is tried again
				// on the next tick.
				LOG.error("刷新配置文件失败：{}", p, e);
			}
		}
	}

	/**
	 * 根元素下 base[@name=key] 的值
	 */
	public String getBaseValue(String key) {
		// The key must not contain '/', because getElement splits the path there.
		Element e = getElement("base[@name=" + key + "]");
		return e == null ? null : e.getTextTrim();
	}

	/**
	 * bases[@name=group] 下 base[@name=key] 的值
	 */
	public String getBaseValue(String group, String key) {
		Element e = getElement("bases[@name=" + group + "]/base[@name=" + key + "]");
		return e == null ? null : e.getTextTrim();
	}

	/**
	 * bases[@name=group] 下所有 base 的键值，组不存在时为空Map
	 */
	public Map<String, String> getBases(String group) {
		// Only the newest document that holds the group is read; base entries of the same group in
		// older documents are not merged in.
		Map<String, String> map = new LinkedHashMap<String, String>();
		Element e = getElement("bases[@name=" + group + "]");
		if (e != null) {
			for (Object o : e.elements("base")) {
				Element b = (Element) o;
				map.put(b.attributeValue("name"), b.getTextTrim());
			}
		}
		return map;
	}

	public String getValue(String path) {
		Element e = getElement(path);
		return e == null ? null : e.getTextTrim();
	}

	/**
	 * 按路径（如 a/b、datasources/datasource[@id=X]）在最新的文档中查找元素
	 */
	public Element getElement(String path) {
		for (Document doc : CattXMLSpaceBox.documents(name, true)) {
			// The first document with a match wins, so a newer document overrides an older one
			// only for the paths it actually contains.
			Element e = find(doc.getRootElement(), path.split("/"), 0);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static Element find(Element parent, String[] steps, int i) {
		String step = steps[i];
		String attr = null;
		String value = null;
		int b = step.indexOf('[');
		// A step such as base[@name='x'] becomes element base, attribute name (the character after
		// '[' is skipped) and value x, with one pair of quotes stripped.
		if (b > 0 && step.endsWith("]")) {
			String cond = step.substring(b + 1, step.length() - 1);
			step = step.substring(0, b);
			int eq = cond.indexOf('=');
			attr = cond.substring(1, eq).trim();
			value = cond.substring(eq + 1).trim().replaceAll("^['\"]|['\"]$", "");
		}
		// Children are tried in document order; if one matching child has nothing below it, its
		// later siblings are still searched.
		for (Object o : parent.elements(step)) {
			Element e = (Element) o;
			if (attr != null && !value.equals(e.attributeValue(attr))) {
				continue;
			}
			if (i == steps.length - 1) {
				return e;
			}
			Element r = find(e, steps, i + 1);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * datasources/datasource[@id=id] 的数据源，不存在为null
	 */
	public DataSourceBean getDataSource(String id) {
		return getDataSource(getElement("datasources/datasource[@id=" + id + "]"));
	}

	/**
	 * 在所有配置空间中查找数据源；id为null时取第一个加载的数据源
	 */
	public static DataSourceBean findDataSource(String id) {
		// With an id, every space is searched newest first; with null, the search runs oldest
		// first by space and then by document, and the first datasource met is returned.
		for (Document doc : CattXMLSpaceBox.documents(null, id != null)) {
			Element ds = doc.getRootElement().element("datasources");
			if (ds == null) {
				continue;
			}
			for (Object o : ds.elements("datasource")) {
				Element e = (Element) o;
				if (id == null || id.equals(e.attributeValue("id"))) {
					return getDataSource(e);
				}
			}
		}
		return null;
	}

	/**
	 * Only id, driver, url, username, password, pool and charset are filled, and a missing child
	 * element leaves its field null.
	 */
	private static DataSourceBean getDataSource(Element e) {
		if (e == null) {
			return null;
		}
		DataSourceBean ds = new DataSourceBean();
		ds.setId(e.attributeValue("id"));
		ds.setDriver(e.elementTextTrim("driver"));
		ds.setUrl(e.elementTextTrim("url"));
		ds.setUsername(e.elementTextTrim("username"));
		ds.setPassword(e.elementTextTrim("password"));
		ds.setPool(e.elementTextTrim("pool"));
		ds.setCharset(e.elementTextTrim("charset"));
		return ds;
	}

	public CattXMLSpaceBox getSpace() {
		return CattXMLSpaceBox.getSpace(name);
	}
}
