/*
 * Static command handlers that start, stop, report on, register and cancel adapters held in the
 * shared adapters map of AdapterMgr, returning each outcome through the Command's return code,
 * description and out map. Every public handler is static synchronized, so they run one at a time
 * on this class. Registration runs in a fixed order: the database row is inserted or re-enabled,
 * then the adapter bean goes into the Param configured-adapter map, then the adapter is created by
 * reflection and started. If that last step fails, rollback removes both map entries and disables
 * or deletes the row. Cancelling reuses the same rollback with update=true, so the row is kept but
 * disabled.
 */
package com.solretec.frame.isp.services.manager;

import com.solretec.frame.isp.Param;
import com.solretec.frame.isp.adapter.TopAdapter;
import com.solretec.frame.isp.bean.AdapterBean;
import com.solretec.frame.isp.bean.Command;
import com.solretec.frame.isp.dao.ConfDao;
import com.solretec.pub.db.DBUtils;
import com.solretec.util.lang.ObjectUtils;
import com.solretec.util.lang.StringUtils;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 适配器控制和管理
 * 
 */
public class AdapterControl {
	private static Logger logger = LoggerFactory.getLogger(AdapterControl.class);
	/**
	 * Both fields are read once when the class loads, so a Param set on the manager after that
	 * point is not seen here.
	 */
	private static AdapterMgr isp = AdapterMgr.getInstance();
	private static Param param = isp.getParam();

	/**
	 * 启动适配器
	 * 
	 * @param cmd
	 */
	public static synchronized void startAdapter(Command cmd) {
		// The "aid" key must be present: a missing key makes toString throw before any check runs.
		String aid = cmd.getInMap().get("aid").toString();

		TopAdapter adapter = isp.getAdapters().get(aid);
		if (adapter == null) {
			cmd.setRecode(Command.RS_INVALID_PARA);
			cmd.setRedesc("适配器不存在！");
		} else if (adapter.isEnable()) {
			cmd.setRecode(Command.RS_OHTER);
			cmd.setRedesc("适配器已经启动！");
		} else {
			if (adapter.startAdapter()) {
				cmd.setRecode(Command.RS_SUCCESS);
				cmd.setRedesc("适配器启动成功！");
			} else {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("适配器启动异常！");
			}
		}
	}

	/**
	 * 停止一个适配器
	 * 
	 * @param cmd
	 */
	public static synchronized void stopAdapter(Command cmd) {
		String aid = cmd.getInMap().get("aid").toString();
		TopAdapter adapter = isp.getAdapters().get(aid);
		if (adapter == null) {
			cmd.setRecode(Command.RS_INVALID_PARA);
			cmd.setRedesc("适配器不存在！");
		} else if (!adapter.isEnable()) {
			cmd.setRecode(Command.RS_OHTER);
			cmd.setRedesc("适配器已经关闭！");
		} else {
			if (adapter.stopAdapter()) {
				cmd.setRecode(Command.RS_SUCCESS);
				cmd.setRedesc("适配器关闭成功！");
			} else {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("适配器关闭异常！");
			}
		}

	}

	/**
	 * 查询适配器信息
	 * 
	 * @param cmd
	 */
	public static synchronized void adapterInfo(Command cmd) {
		StringBuffer buf = new StringBuffer();
		// With an aid this builds a report for that one adapter; without one it lists every
		// instance and adds totals.
		if (cmd.getInMap().containsKey("aid")) {
			buf = adapterInfo(cmd.getInMap().get("aid").toString());
			if (buf == null) {
				cmd.setRecode(Command.RS_INVALID_PARA);
				cmd.setRedesc("适配器不存在！");
				return;
			}
		} else {
			int size = isp.getAdapters().size();
			int start = 0;
			int stop = 0;
			TopAdapter ad = null;
			boolean enable = false;
			Set<Map.Entry<String, TopAdapter>> set = isp.getAdapters().entrySet();
			Iterator<Map.Entry<String, TopAdapter>> it = set.iterator();
			buf.append("实例化的适配器有：").append(size).append(" 个！分别是：\n");
			while (it.hasNext()) {
				Map.Entry<String, TopAdapter> i = it.next();
				ad = i.getValue();
				enable = ad.isEnable();
				buf.append(i.getKey());
				if (enable) {
					start++;
					buf.append("，启动\n");
				} else {
					stop++;
					buf.append("，关闭\n");
				}
			}
			// Example: with three instances of which two are enabled, the summary reads 3 in
			// total, 2 started and 1 stopped.
			buf.append("启动的适配器有：").append(start).append(" 个，关闭的适配器有：").append(stop).append(" 个。");
		}
		cmd.getOutMap().put("adapterInfo", buf.toString());
		cmd.setRecode(Command.RS_SUCCESS);
		cmd.setRedesc("适配器信息查询成功！");
	}

	/**
	 * Returns null, not an empty buffer, for an unknown aid, so the caller can answer with
	 * RS_INVALID_PARA.
	 */
	private static StringBuffer adapterInfo(String aid) {
		StringBuffer buf = new StringBuffer();
		if (isp.getAdapters().containsKey(aid)) {
			TopAdapter ad = isp.getAdapters().get(aid);
			buf.append("适配器：").append(aid).append(ad.isEnable() ? "启动中！\n" : "关闭了！\n");
			buf.append("命令队列有：").append(ad.getCmdSendList().size()).append(" 个命令！");
			buf.append("返回队列有：").append(ad.getCmdReturnList().size()).append(" 个命令！");
		} else {
			return null;
		}
		return buf;
	}

	/**
	 * Only the running adapters map is checked; a matching row in the database or the Param map
	 * does not make the aid taken.
	 */
	private static boolean isAidFree(String aid) {
		TopAdapter ad = isp.getAdapters().get(aid);
		if (ad == null) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static boolean instanceOperate(AdapterBean adapter) {
		TopAdapter ta = null;
		try {
			ta = (TopAdapter) ObjectUtils.instanceClass(adapter.getAdapterClass());
			ta.init(adapter, null, null);
			isp.getAdapters().put(adapter.getEnName(), ta);
			ta.beforeStart();
			ta.startAdapter();
			return true;
		} catch (Exception e) {
			logger.error("找不到【适配器】类路径或实例化异常，请确认【适配器】类路径配置和类类型！", e);
			return false;
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the name can sit inside a quoted SQL literal; for example
		// O'x becomes O''x. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Memory entries are removed first, unconditionally. A database failure is only logged, so
	 * memory and table can disagree afterwards.
	 */
	private static void rollback(AdapterBean ad, boolean update) {
		logger.debug("【适配器】注册失败回滚操作！");
		param.getConf_adapters().remove(ad.getEnName());
		isp.getAdapters().remove(ad.getEnName());
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			if (update) {
				ConfDao.updateAdapter(conn, "I_ENABLE = 0", "S_EN_NAME = '" + escapeSql(ad.getEnName()) + "'");
			} else {
				ConfDao.deleteAdapter(conn, "S_EN_NAME = '" + escapeSql(ad.getEnName()) + "'");
			}
		} catch (Exception e) {
			logger.error("适配器数据回滚异常：" + ad.getEnName());
		} finally {
			DBUtils.close(conn);
		}
	}

	/**
	 * Refuses to overwrite a bean that is already configured under the same name, and returns
	 * false in that case.
	 */
	private static boolean initOperate(AdapterBean adapter) {
		if (param.getConf_adapters().containsKey(adapter.getEnName())) {
			return false;
		} else {
			param.getConf_adapters().put(adapter.getEnName(), adapter);
			return true;
		}
	}

	/**
	 * Looks up rows by name. Exactly one row with I_ENABLE 0 is re-enabled through a parameterized
	 * UPDATE, and its id is copied into the bean. No row, several rows, or one enabled row all go
	 * to addAdapter. True means no exception was thrown.
	 */
	private static boolean dbInsert(AdapterBean adapter) {
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			List<AdapterBean> ads = ConfDao.getAdapterBeans(conn, "WHERE S_EN_NAME = '" + escapeSql(adapter.getEnName()) + "'");
			if (ads.size() == 1 && ads.get(0).getEnable().intValue() == 0) {
				// a cancelled row is enabled again and takes the new name, class, timeOut and maxConnection
				DBUtils.update(conn, "UPDATE T_ISP_ADAPTER SET S_CN_NAME = ?, S_CLASS = ?, I_TIME_OUT = ?, I_MAX_CONNECTION = ?, I_ENABLE = 1 WHERE S_EN_NAME = ?",
						new Object[] { adapter.getCnName(), adapter.getAdapterClass(), adapter.getTimeOut(), adapter.getMaxConnection(), adapter.getEnName() });
				adapter.setId(ads.get(0).getId());
			} else {
				ConfDao.addAdapter(conn, adapter);
			}

		} catch (Exception e) {
			logger.error("注册适配器失败，适配器信息入库异常或更新异常！请检查aid和class是否重复！", e);
			return false;
		} finally {
			DBUtils.close(conn);
		}
		return true;
	}

	/**
	 * 注册并启动一个适配器
	 * 
	 * @param cmd
	 */
	public static synchronized void registerAdapter(Command cmd) {
		// Values are cast to String, so a non-String value under one of these keys throws
		// ClassCastException.
		String aid = (String) cmd.getInMap().get("aid");
		String name = (String) cmd.getInMap().get("name");
		String _class = (String) cmd.getInMap().get("class");

		if (!StringUtils.isEmpty(aid) && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(_class)) {
			if (!isAidFree(aid)) {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("该ID已经存在于适配器实例化队列中，无法注册！");
				return;
			}

			// Defaults apply when a key is absent or fails to parse; for example timeOut "abc" is
			// logged and 30 is kept.
			Integer timeOut = 30;
			Integer maxConnection = 50;
			try {
				if (cmd.getInMap().containsKey("timeOut")) {
					timeOut = Integer.parseInt(cmd.getInMap().get("timeOut").toString());
				}
			} catch (Throwable e) {
				logger.error("timeOut错误", e);
			}

			try {
				if (cmd.getInMap().containsKey("maxConnection")) {
					maxConnection = Integer.parseInt(cmd.getInMap().get("maxConnection").toString());
				}
			} catch (Throwable e) {
				logger.error("maxConnection错误", e);
			}

			AdapterBean adapter = new AdapterBean();
			adapter.setEnable(1);
			adapter.setMaxConnection(maxConnection);
			adapter.setTimeOut(timeOut);
			adapter.setEnName(aid);
			adapter.setCnName(name);
			adapter.setAdapterClass(_class);

			// 操作配置表
			if (!dbInsert(adapter)) {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("注册适配器失败，适配器信息入库异常或更新异常！请检查aid和class是否重复！");
				return;
			}
			// 操作全局参数（加载）
			if (!initOperate(adapter)) {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("适配器加载数据和数据库数据不同步！");
			}

			// 操作运行实体类
			if (!instanceOperate(adapter)) {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("注释适配器成功：适配器启动失败！");
				// a row that dbInsert enabled again (it has its I_ID) is disabled, not deleted
				rollback(adapter, adapter.getId() != null);
				return;
			}

			cmd.setRecode(Command.RS_SUCCESS);
			cmd.setRedesc("适配器注册成功！适配器已启动！");
		} else {
			cmd.setRecode(Command.RS_OHTER);
			cmd.setRedesc("注册适配器参数不足，必须包含aid、name、class！");
		}
	}

	/**
	 * 注销并停止一个适配器
	 * 
	 * @param cmd
	 */
	public static synchronized void cancelAdapter(Command cmd) {
		// Unlike registration, a missing aid is reported here rather than failing, because
		// StringUtils.isEmpty is checked first.
		String aid = (String) cmd.getInMap().get("aid");
		if (StringUtils.isEmpty(aid)) {
			cmd.setRecode(Command.RS_OHTER);
			cmd.setRedesc("适配器aid不能为空！");
		} else {
			TopAdapter ad = isp.getAdapters().get(aid);
			if (ad == null) {
				cmd.setRecode(Command.RS_OHTER);
				cmd.setRedesc("实例化队列中不存在该id的适配器，无法注销！");
			} else {
				if (ad.isEnable())
					ad.stopAdapter();// 已停止的适配器（stopAdapter命令）不再停止
				AdapterBean tad = new AdapterBean();
				tad.setEnName(aid);
				// A bean carrying only the name is enough for rollback. The row is disabled, not
				// deleted, so a later registerAdapter can re-enable it through dbInsert.
				rollback(tad, true);
				cmd.setRecode(Command.RS_SUCCESS);
				cmd.setRedesc("适配器注销成功！");
			}
		}
	}

}
