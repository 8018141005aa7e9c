/*
 * Reads the ISP XML configuration once and fills a Param object that the rest of the program
 * reads. getInstance builds the single Config on its first call, and the constructor runs loadXML.
 * loadXML loads the control file first, because that file names the app and conf files to load
 * next. All three files go into the shared static muc instance, and later lookups read from it.
 * Base values, three service definitions, adapters with their filters and translates, and login
 * users are then copied into param in that order.
 */
package com.solretec.frame.isp;

import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.FilterBean;
import com.solretec.frame.isp.bean.ServicesBean;
import com.solretec.frame.isp.bean.TranslateBean;
import com.solretec.frame.isp.bean.User;
import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.util.lang.StringUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @className	： Config
 * @description	：isp配置读取
 *
 */
public class Config {

    private static final Logger LOG = LoggerFactory.getLogger(Config.class);

    /**
     * Set once by the first getInstance call and returned by every later call.
     */
    private static Config config = null;

    /**
     * Filled by loadXML during construction; Main passes this object to the adapter manager.
     */
    private Param param = new Param();

    /**
     * Resolved against the JVM working directory, so the conf folder is looked up where the
     * process was started.
     */
    public static final String PATH = System.getProperty("user.dir") + File.separator + "conf" + File.separator;

    public static final String APP_PATH = PATH + "app" + File.separator;

    /**
     * @deprecated 废弃不用
     */
    @Deprecated
    public String confFile = PATH + "ISPFrame_conf.xml";

    /**
     * @deprecated 废弃不用
     */
    @Deprecated
    public String appFile = PATH + "ISPFrame_app_cfg.xml";

    /**
     * A quoted, comma-separated name list; loadXML only appends to it, e.g. a configured "'X'"
     * yields "'CattSys','DemoAdapter','X'".
     */
    public String adapterWhere = "'CattSys','DemoAdapter'";

    /**
     * Every XML file is added to this one static instance, and all getBaseValue, getBases and
     * getElement lookups read from it.
     */
    public static MultipleUtilityConf muc = new MultipleUtilityConf(Config.class);

    private Config() {
	System.out.println("配置文件路径:" + PATH);
	// The first argument is the control file; it is read first because its appFile and confFile
	// entries give the other two paths.
	loadXML(Config.PATH + "ISPFrame_control_conf.xml", confFile);
    }

    private void loadXML(String appFile, String confFile) {
	LOG.info("读取配置文件");
	try {
	    // Without the control file no other path is known, so a parse failure ends the process
	    // with status 1.
	    muc.addXMLFile(new File(appFile));
	} catch (DocumentException e) {
	    LOG.error("配置文件加载失败，程序退出", e);
	    System.exit(1);
	}

	// 加载app配置
	String temp = null;
	// The appFile and confFile values are relative to PATH; if either file fails to load, only a
	// warning is logged and loading goes on.
	temp = muc.getBaseValue("appFile");
	String appPath = PATH + temp;
	try {
	    muc.addXMLFile(new File(appPath));
	} catch (DocumentException e) {
	    LOG.warn("应用配置文件加载失败", e);
	}
	temp = muc.getBaseValue("confFile");
	String confPath = PATH + temp;
	try {
	    muc.addXMLFile(new File(confPath));
	} catch (DocumentException e) {
	    LOG.warn("应用配置文件加载失败", e);
	}

	// The Param default of 20 stays unless a non-empty value is set; a non-numeric value throws
	// NumberFormatException out of the constructor.
	temp = muc.getBaseValue("loginTimeOut");
	if (StringUtils.isNotEmpty(temp))
	    param.setLoginTimeOut(Integer.parseInt(temp));
	LOG.info("xml conf-> loginTimeOut: {}", temp);

	temp = muc.getBaseValue("super_sessionId");
	if (StringUtils.isNotEmpty(temp))
	    param.setSuperSessionId(temp);

	// The configured value is added after the built-in names, so those names are always kept.
	temp = muc.getBaseValue("adapterWhere");
	if (StringUtils.isNotEmpty(temp))
	    adapterWhere += "," + temp;

	LOG.info("xml conf-> adapterWhere: {}", temp);

	// 加载服务配置
	ServicesBean bean = null;
	List<ServicesBean> list = new ArrayList<ServicesBean>();
	// 0 leaves a service disabled unless its own section sets enable.
	int defEnable = 0;
	// Loopback is used when looking up the host address throws.
	String localIp = "127.0.0.1";
	try {
	    localIp = InetAddress.getLocalHost().getHostAddress();
	} catch (Exception e) {
	}
	// If building a service bean throws, that service is left out of the list with nothing logged;
	// 7999, 7888 and 7777 are the default ports.
	try {
	    bean = getServicesBean(muc.getBases("ISP-SOCKET"), defEnable, localIp, 7999, "SOKCET");
	    list.add(bean);
	} catch (Exception e) {
	}
	try {
	    bean = getServicesBean(muc.getBases("ISP-WEBSERVICE"), defEnable, localIp, 7888, "webservice");
	    list.add(bean);
	} catch (Exception e) {
	}
	try {
	    bean = getServicesBean(muc.getBases("ISP-JMS"), defEnable, localIp, 7777, "JMS");
	    list.add(bean);
	} catch (Exception e) {
	}
	// The list holds, in order, whichever of socket, webservice and JMS were built.
	param.setServers(list);
	// 加载适配器配置
	loadAdapterConf(muc.getElement("adapterConf"));
	// 加载登陆用户配置
	param.setLoginUsers(loadUsers(muc.getElement("users")));
	LOG.info("读取配置文件完成");
    }

    /**
     * Keyed by name, so a duplicate name keeps the last user; power "1" sets admin to 1, and any
     * other or missing value sets 0.
     */
    private Map<String, User> loadUsers(Element e) {
	LOG.info("加载登录用户配置");
	@SuppressWarnings("unchecked")
	Iterator<Element> it = e.elementIterator("user");
	Map<String, User> users = new HashMap<String, User>();

	while (it.hasNext()) {
	    Element userEle = it.next();
	    User u = new User();
	    u.setName(userEle.elementText("name"));
	    u.setPassword(userEle.elementText("pwd"));
	    Integer i = 0;
	    if ("1".equals(userEle.elementText("power")))
		i = 1;
	    u.setAdmin(i);
	    users.put(u.getName(), u);
	}
	LOG.info("加载登录用户配置完成");
	return users;
    }

    /**
     * Every adapter is set enabled, and cnName falls back to the id. If a Param setter throws, the
     * error is logged and the setters after it are skipped, so a failure in setAdapters leaves
     * filters and translates unset.
     */
    private void loadAdapterConf(Element e) {
	LOG.info("加载适配器配置");
	@SuppressWarnings("unchecked")
	Iterator<Element> it = e.elementIterator("adapter");
	List<AdapterBean> ads = new ArrayList<AdapterBean>();
	List<FilterBean> t_isp_filters = new ArrayList<FilterBean>();
	List<TranslateBean> t_isp_translates = new ArrayList<TranslateBean>();
	while (it.hasNext()) {
	    Element elm = it.next();
	    AdapterBean a = new AdapterBean();
	    a.setEnName(elm.attributeValue("id"));
	    a.setAdapterClass(elm.elementText("class"));
	    a.setEnable(1);
	    String cnName = elm.elementText("cnName");
	    if (StringUtils.isEmpty(cnName))
		cnName = a.getEnName();
	    a.setCnName(cnName);

	    // getInteger falls back to the default, e.g. a missing or "abc" timeOut gives 90.
	    int timeOut = getInteger(elm.elementText("timeOut"), 90);// 超时时间
	    a.setTimeOut(timeOut);

	    int maxConnection = getInteger(elm.elementText("maxConnection"), 50);// 最大连接数
	    a.setMaxConnection(maxConnection);

	    int interval = getInteger(elm.elementText("interval"), 5);// 时间间隔
	    a.setInterval(interval);
	    ads.add(a);
	    // 获取翻译器
	    String translates = elm.elementText("translates");
	    t_isp_translates.addAll(getTranslates(a, translates));
	    // 获取过滤器
	    String filters = elm.elementText("filters");
	    t_isp_filters.addAll(getFilters(a, filters));

	}
	try {
	    param.setAdapters(ads);
	    param.setFilters(t_isp_filters);
	    param.setTranslates(t_isp_translates);
	} catch (Exception e2) {
	    LOG.error("list转map异常，请检查adapterConf配置", e2);
	}
	LOG.info("加载适配器配置完成");
    }

    /**
     * 获取filters
     * 
     * @param adapter
     * @param filters
     */
    private List<FilterBean> getFilters(AdapterBean adapter, String filters) {
	// Sort numbers start at 1 in listed order, e.g. "a,b" gives a=1 and b=2; the split does not
	// trim spaces.
	List<FilterBean> fs = new ArrayList<FilterBean>();
	if (StringUtils.isNotEmpty(filters)) {
	    String[] datas = filters.split(",");
	    int i = 0;
	    for (String filterClass : datas) {
		FilterBean f = new FilterBean();
		f.setAdapterClass(adapter.getAdapterClass());
		f.setEnName(adapter.getEnName());
		f.setFilterClass(filterClass);
		f.setFilterSort(++i);
		fs.add(f);
	    }
	}
	return fs;
    }

    /**
     * 获取translates
     * 
     * @param translates
     */
    private List<TranslateBean> getTranslates(AdapterBean adapter, String translates) {
	// Same comma splitting as getFilters but with no sort order; each class gets the adapter's
	// class and enName.
	List<TranslateBean> ts = new ArrayList<TranslateBean>();
	if (StringUtils.isNotEmpty(translates)) {
	    String[] datas = translates.split(",");
	    for (String translateClass : datas) {
		TranslateBean t = new TranslateBean();
		t.setTranslateClass(translateClass);
		t.setAdapterClass(adapter.getAdapterClass());
		t.setEnName(adapter.getEnName());
		ts.add(t);
	    }
	}
	return ts;
    }

    /**
     * A null or non-numeric input makes parseInt throw, and the given default is returned.
     */
    private int getInteger(String strInt, int def) {
	try {
	    def = Integer.parseInt(strInt);
	} catch (Exception e) {
	}
	return def;
    }

    /**
     * 获取服务配置
     * 
     * @param map
     * @param defEnable
     * @param localIp
     * @param port
     * @param name
     * @return
     */
    private ServicesBean getServicesBean(Map<String, String> map, int defEnable, String localIp, int port, String name) {
	// A bad enable or port value is logged and the passed default is kept; an empty name or ip is
	// ignored. A missing class logs an error and leaves S_CLASS unset. Example: ISP-JMS with
	// {enable=1, port=abc} gives enable 1, port 7777, name "JMS" and the local IP.
	ServicesBean bean = new ServicesBean();
	if (map.containsKey("enable"))
	    try {
		defEnable = Integer.parseInt(map.get("enable"));
	    } catch (Exception e) {
		LOG.error("{}服务启动状态配置错误，默认不启动", name);
	    }
	bean.setI_ENABLE(defEnable);
	if (map.containsKey("name") && !"".equals(map.get("name")))
	    name = map.get("name");
	bean.setS_NAME(name);
	if (map.containsKey("port")) {
	    try {
		port = Integer.parseInt(map.get("port"));
	    } catch (Exception e) {
		LOG.error("{}服务端口配置错误，使用默认值", name, port);
	    }
	}
	bean.setI_PORT(port);
	if (map.containsKey("ip") && !"".equals(map.get("ip")))
	    localIp = map.get("ip");
	bean.setS_IP(localIp);
	if (map.containsKey("class") && !"".equals(map.get("class")))
	    bean.setS_CLASS(map.get("class"));
	else
	    LOG.error("{}服务类路径未配置", name);
	return bean;
    }

    /**
     * The first call builds the instance and does all file reading; later calls return it
     * unchanged.
     */
    public static Config getInstance() {
	if (null == config)
	    synchronized (Config.class) {
		if (null == config)
		    config = new Config();
	    }
	return config;
    }

    public Param getParam() {
	return param;
    }

    public void setParam(Param param) {
	this.param = param;
    }

}
