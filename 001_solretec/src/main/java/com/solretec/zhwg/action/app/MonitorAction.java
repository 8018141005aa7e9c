/*
 * Serves a sorted, paged list of the running Windows processes. listMonitor runs tasklist in
 * verbose CSV mode and reads its output as GBK text. resolveMonitorResult turns that text into one
 * map per process, keyed by the header columns. The list is then sorted on the requested column,
 * cut to the requested page, and returned as JSON with the full row count.
 */
package com.solretec.zhwg.action.app;

import com.solretec.util.lang.StringUtils;
import com.solretec.zhwg.action.BaseAction;
import com.solretec.zhwg.servlet.common.UrlMapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@UrlMapping(value = "monitor")
public class MonitorAction extends BaseAction {

	/* 监控命令 */
	private static final String COMMAND = "tasklist /V /FO CSV";

	@UrlMapping(value = "/list.act")
	public void listMonitor(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		// pageNo is 1-based and limit is the page size; both must be present and numeric or
		// parseInt throws.
		final int pagenum = Integer.parseInt(req.getParameter("pageNo"));
		final int limit = Integer.parseInt(req.getParameter("limit"));
		final String sort = req.getParameter("sort");
		final String order = req.getParameter("order");
		String rowStr;
		Process proc = Runtime.getRuntime().exec(COMMAND);
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		try {
			in = proc.getInputStream();
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = in.read(b)) > 0) {
				sb.append(new String(b, 0, len, "GBK"));
			}
		} finally {
			if (in != null)
				in.close();
		}
		List<Map<String, String>> monRes = resolveMonitorResult(sb.toString());
		int size = monRes == null ? 0 : monRes.size();
		if (monRes != null) {
			Collections.sort(monRes, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> o1, Map<String, String> o2) {
					// 没有sort或sort不是列名时各行相等，保持原顺序
					if ("asc".equals(order)) {
						// Values are compared as strings, so numbers order lexically: "100" sorts
						// before "20".
						return String.valueOf(o1.get(sort)).compareTo(String.valueOf(o2.get(sort)));
					} else {
						return String.valueOf(o2.get(sort)).compareTo(String.valueOf(o1.get(sort)));
					}
				}
			});
			// Example: with 25 rows, limit 10 and pageNo 3, limitTop is 25 and the start is 20,
			// giving rows 20 to 24. With pageNo 4 both bounds clamp to 25 and the page is empty.
			int limitTop = pagenum * limit > size ? size : (pagenum * limit);
			monRes = monRes.subList(Math.min((pagenum - 1) * limit, limitTop), limitTop);
		}
		rowStr = "{\"SUCCESS\":\"false\"," + "\"MESSAGE\":\"解析监控数据失败！\"}";
		if (monRes != null) {
			rowStr = toJson(monRes);
		}
		// total is the count before paging. On a parse failure it is 0 and rows holds the failure
		// object.
		rowStr = "{'total':" + size + ",'rows':" + rowStr + "}";
		responseStr(rowStr, resp);
	}

	/**
	 * 解析监控数据
	 * 
	 * @param monitor
	 * @return
	 */
	private List<Map<String, String>> resolveMonitorResult(String monitor) {
		List<Map<String, String>> monRes = new ArrayList<Map<String, String>>();
		// The split on line breaks also removes trailing spaces, the closing quote of one row and
		// the opening quote of the next, so only the first row keeps its leading quote.
		String monRows[] = monitor.split("\\s*\"?\r?\n\"?");
		String[] title = null;// 列头
		String[] els = null;
		boolean isTitle = true;
		for (String row : monRows) {
			if (StringUtils.isBlank(row)) {
				continue;
			}
			if (isTitle) {
				isTitle = false;
				// For example, the header "Image Name","PID" becomes the columns Image Name and
				// PID.
				title = row.replaceFirst("^\"", "").split("\\s*+\",\"\\s*+");
			} else {
				els = row.split("\\s*+\",\"\\s*+");
				// If any row has a different number of fields than the header, the whole output is
				// rejected with null.
				if (title == null || title.length != els.length) {
					System.out.println("解析监控数据失败！");
					return null;
				}
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < els.length; i++) {
					map.put(title[i], els[i]);
				}
				monRes.add(map);
			}
		}
		return monRes;
	}
}
