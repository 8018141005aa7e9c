/*
 * Routes requests to annotated action methods. At init it scans the package named by the
 * packageScanPath parameter. For each class marked @UrlMapping it joins the context path, the
 * class mapping and each method mapping into a URL, and stores an instance and the Method under
 * that URL in a static map. doGet and doPost apply the configured encoding, look up the exact
 * request URI, and either invoke the method or redirect to 404.jsp.
 */
package com.solretec.zhwg.servlet.common;

import com.solretec.util.lang.StringUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.tuple.Pair;

public class DispatcherServlet extends HttpServlet {

	private static final long serialVersionUID = 7744222957711350728L;

	/**
	 * 包扫描路径
	 */
	private static final String PACKAGE_SCAN_PATH = "packageScanPath";

	/**
	 * Used only when a class mapping is blank: the class name must end in Action, and the part
	 * before it becomes the URL segment.
	 */
	private static final Pattern CLASSNAME_PATTERN = Pattern
			.compile("(\\w+)Action");

	/**
	 * 映射集合 url : (Controller对象,Method)
	 */
	private static final Map<String, Pair<Object, Method>> URL_MAPPINGS = new HashMap<String, Pair<Object, Method>>();

	/** 字符集默认是UTF-8 */
	private static String characterEncoding = "UTF-8";

	@Override
	public void init(ServletConfig config) throws ServletException {
		String tmpEncoding = config.getInitParameter("characterEncoding");
		String ctxPath = config.getServletContext().getContextPath();
		String pkgScanPath = config.getInitParameter(PACKAGE_SCAN_PATH);
		if (StringUtils.isBlank(pkgScanPath)) {
			throw new IllegalArgumentException("包扫描路径没有配置！");
		}
		if (StringUtils.isNotBlank(tmpEncoding)) {
			characterEncoding = tmpEncoding;
		}
		// One class that cannot be mapped aborts init with a ServletException. Classes without
		// @UrlMapping are skipped, and a later class mapping the same URL replaces the earlier
		// one.
		List<Class<?>> clazzs = PackageScanUtil.scanPackage(pkgScanPath);
		for (Class<?> clazz : clazzs) {
			try {
				Map<String, Pair<Object, Method>> tmpUM;
				if ((tmpUM = parseTypes(clazz, ctxPath)) != null) {
					URL_MAPPINGS.putAll(tmpUM);
				}
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
		System.out.println(URL_MAPPINGS);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// The request encoding must be set before any parameter is read to take effect, which is
		// why it comes before the action runs.
		req.setCharacterEncoding(characterEncoding);
		resp.setCharacterEncoding(characterEncoding);
		resp.setContentType("text/html;charset=" + characterEncoding);
		String reqURI = req.getRequestURI();
		// The key is the URI including the context path and excluding the query string, so
		// /ctx/config/saveConfig.act reaches ConfigAction.saveConfig.
		Pair<Object, Method> action = URL_MAPPINGS.get(reqURI);
		if (action == null) {
			resp.sendRedirect(req.getContextPath() + "/404.jsp");
		} else {
			try {
				// The target must be a public method taking exactly the request and response.
				// Anything it throws arrives wrapped and is rethrown as a ServletException.
				action.getRight().invoke(action.getLeft(), req, resp);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * 解析类型
	 * 
	 * @param clazz
	 * @param ctxPath
	 * @return
	 * @throws Exception
	 */
	public Map<String, Pair<Object, Method>> parseTypes(Class<?> clazz,
			String ctxPath) throws Exception {
		String url = null;
		UrlMapping urlMp = clazz.getAnnotation(UrlMapping.class);
		if (urlMp == null) {
			return null;
		}
		if (StringUtils.isNotBlank(urlMp.value())) {
			// No slash is added after an explicit value, so method mappings must begin with one,
			// as in config plus /saveConfig.act. The form built from the class name ends with a
			// slash instead.
			url = ctxPath + '/' + urlMp.value();
		} else {
			Matcher matcher = CLASSNAME_PATTERN
					.matcher(clazz.getSimpleName());
			if (matcher.matches()) {
				String tmpClsName = matcher.group(1);
				tmpClsName = StringUtils.toFirstLowerCase(tmpClsName);
				url = ctxPath + '/' + tmpClsName + '/';
			}
		}
		if (url != null) {
			return parseMethods(clazz, url);
		}
		throw new Exception("[" + clazz.getName() + "]类URL映射无法解析！");
	}

	/**
	 * 解析多方法
	 * 
	 * @param clazz
	 * @param clazzUrl
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 */
	public Map<String, Pair<Object, Method>> parseMethods(Class<?> clazz,
			String clazzUrl) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			InstantiationException {
		Method[] methods = clazz.getMethods();
		Map<String, Pair<Object, Method>> urlMps = new HashMap<String, Pair<Object, Method>>();
		for (Method method : methods) {
			UrlMapping urlMp = method.getAnnotation(UrlMapping.class);
			if (urlMp != null) {
				String methodUrl = null;
				if (StringUtils.isNotBlank(urlMp.value())) {
					methodUrl = urlMp.value();
				} else {
					methodUrl = method.getName();
				}
				// Each annotated method gets its own new instance, so the class needs an
				// accessible no-argument constructor and its methods share no instance fields. A
				// duplicate URL within one class keeps whichever method getMethods lists last, and
				// that order is unspecified.
				urlMps.put(clazzUrl + methodUrl,
						new MPair<Object, Method>(clazz.newInstance(), method));
			}
		}
		return urlMps;
	}

	/**
	 * Minimal concrete version of Commons Lang's Pair, which leaves getLeft, getRight and setValue
	 * abstract. setValue returns the previous right value, because getValue reads getRight.
	 */
	private static class MPair<L, R> extends Pair<L, R> {

		private static final long serialVersionUID = -5558439639816490685L;

		private L left;
		private R right;

		public MPair(L left, R right) {
			super();
			this.left = left;
			this.right = right;
		}

		@Override
		public L getLeft() {
			return left;
		}

		@Override
		public R getRight() {
			return right;
		}

		@Override
		public R setValue(R value) {
			R tmp = getValue();
			this.right = value;
			return tmp;
		}

	}
}
