/*
 * Handles the adapter management commands: starting, stopping, querying, registering and
 * cancelling adapters held in the shared ISPManager.adapters map. Each public method reads its
 * parameters from cmd.inMap and writes its outcome to cmd.recode and cmd.redesc, plus cmd.outMap
 * for queries, instead of returning a value. Registration runs in a fixed order: dbInsert writes
 * the T_ISP_ADAPTER row, initOperate adds it to InitConf.conf_adapters, and instanceOperate builds
 * and starts the adapter. A failed start goes through rollback, which cancelAdapter also uses to
 * drop an adapter from both maps and disable its row. All public methods are static synchronized,
 * so they share one lock and never interleave.
 */
package com.solretec.frame.isp.monitor;

import com.solretec.frame.isp.InitConf;
import com.solretec.frame.isp.adapter.TopAdapter;
import com.solretec.frame.isp.entity.Command;
import com.solretec.frame.isp.entity.T_ISP_ADAPTER;
import com.solretec.frame.isp.manager.ISPManager;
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
 * 适配器的启停、查询、注册和注销
 */
public class AdapterControl {
	
	private static Logger logger = LoggerFactory.getLogger("ISP");
	public static ISPManager isp = ISPManager.getInstance();
	
	/** 
	 * 启动适配器
	 * @param cmd
	 */
	public static synchronized void startAdapter(Command cmd){
		// The aid must be in inMap; a missing key makes get return null and toString throw
		// NullPointerException before any recode is set.
		String aid = cmd.getInMap().get("aid").toString();
		TopAdapter adapter = ISPManager.adapters.get(aid);
		if(adapter == null){
			cmd.recode = Command.RS_INVALID_PARA;
			cmd.redesc = "适配器不存在！";
		}else{
			// An adapter that is already enabled is reported as RS_OHTER rather than started
			// twice, so only a disabled one reaches adapter.startAdapter, whose boolean result
			// picks success or failure.
			if(adapter.isEnable()){
				cmd.recode = Command.RS_OHTER;
				cmd.redesc = "适配器已经启动！";
			}else{
				if(adapter.startAdapter()){
					cmd.recode = Command.RS_SUCCESS;
					cmd.redesc = "适配器启动成功！";
				}else{
					cmd.recode = Command.RS_OHTER;
					cmd.redesc = "适配器启动异常！";
				}
			}
		}
	}

	/** 
	 * 停止适配器
	 * @param cmd
	 */
	public static synchronized void stopAdapter(Command cmd) {
		String aid = cmd.getInMap().get("aid").toString();
		TopAdapter adapter = ISPManager.adapters.get(aid);
		if(adapter == null){
			cmd.recode = Command.RS_INVALID_PARA;
			cmd.redesc = "适配器不存在！";
		}else{
			// Mirrors startAdapter: only an enabled adapter is passed to stopAdapter.
			if(!adapter.isEnable()){
				cmd.recode = Command.RS_OHTER;
				cmd.redesc = "适配器已经关闭！";
			}else{
				if(adapter.stopAdapter()){
					cmd.recode = Command.RS_SUCCESS;
					cmd.redesc = "适配器关闭成功！";
				}else{
					cmd.recode = Command.RS_OHTER;
					cmd.redesc = "适配器关闭异常！";
				}
			}
		}
	}

	/** 
	 * 查询适配器信息：带aid时查询单个适配器，否则汇总全部适配器
	 * @param cmd
	 */
	public static synchronized void adapterInfo(Command cmd) {
		StringBuffer buf = new StringBuffer();
		// With an aid, only that adapter is described; without one, every entry of
		// ISPManager.adapters is listed with its state and counted. Example: three adapters with
		// two enabled end with start 2 and stop 1.
		if(cmd.inMap.containsKey("aid")){
			buf = adapterInfo(cmd.inMap.get("aid").toString());
			// null from the private overload means the aid is not in the map, so the method
			// returns early and outMap gets no adapterInfo.
			if(buf==null){
				cmd.recode = Command.RS_INVALID_PARA;
				cmd.redesc = "适配器不存在！";
				return;
			}
		}else{
			int size = ISPManager.adapters.size();
			int start = 0;
			int stop = 0;
			Set<Map.Entry<String, TopAdapter>> set = ISPManager.adapters.entrySet();
			Iterator<Map.Entry<String, TopAdapter>> it = set.iterator();
			buf.append("实例化的适配器有：").append(size).append(" 个！分别是：\n");
			while (it.hasNext()) {
				Map.Entry<String, TopAdapter> i = it.next();
				
				TopAdapter ad = i.getValue();
				boolean enable = ad.isEnable();
				buf.append(i.getKey());
				if(enable){
					start++;
					buf.append("，启动\n");
				}else{
					stop++;
					buf.append("，关闭\n");
				}
			}
			buf.append("启动的适配器有：").append(start).append(" 个，关闭的适配器有：").append(stop).append(" 个。");
		}
		cmd.outMap.put("adapterInfo", buf.toString());
		cmd.recode = Command.RS_SUCCESS;
		cmd.redesc = "适配器信息查询成功！";
	}
	
	/** 
	 * @param aid
	 * @return 适配器信息，适配器不存在时返回null
	 */
	private static StringBuffer adapterInfo(String aid) {
		// Reports the enabled state and the current sizes of the adapter's send and return command
		// lists.
		StringBuffer buf = new StringBuffer();
		if(ISPManager.adapters.containsKey(aid)){
			TopAdapter ad = ISPManager.adapters.get(aid);
			buf.append("适配器：").append(aid).append(ad.isEnable()?"启动中！\n":"关闭了！\n");
			
			buf.append("命令队列有：").append(ad.getCmdSendList().size()).append(" 个命令！");
			buf.append("返回队列有：").append(ad.getCmdReturnList().size()).append(" 个命令！");
			
			return buf;
		}else{
			return null;
		}
	}
	
	
	/** 
	 * @param aid
	 * @return 实例化队列中不存在该aid的适配器时返回true
	 */
	private static boolean isAidFree(String aid) {
		// Only the in-memory map is checked, so a disabled row left in the database does not block
		// the aid, and dbInsert can re-enable that row.
		TopAdapter ad = ISPManager.adapters.get(aid);
		if(ad == null) return true;
		return false;
	}
	
	/** 
	 * 实例化并启动适配器
	 * @param adapter
	 * @return
	 */
	private static boolean instanceOperate(T_ISP_ADAPTER adapter) {
		TopAdapter ta = null;
		try {
			// The class named by S_CLASS is created by reflection and must be a TopAdapter;
			// otherwise the cast throws and the catch returns false.
			ta = (TopAdapter) ObjectUtils.instanceClass(adapter.getS_CLASS());
			ta.init(adapter, null, null);
			// The adapter enters the map before beforeStart and startAdapter run, so an exception
			// from either leaves it there; registerAdapter's rollback then removes it.
			ISPManager.adapters.put(adapter.getS_EN_NAME(), ta);
			ta.beforeStart();
			ta.startAdapter();
		} catch (Exception e) {
			logger.error("找不到【适配器】类路径或实例化异常，请确认【适配器】类路径配置和类类型！",e);
			return false;
		} 
		return true;
	}
	
	/** 
	 * 从内存中移除适配器，并在数据库中禁用（update为true）或删除该记录
	 * @param ad
	 * @param update
	 */
	private static void rollback(T_ISP_ADAPTER ad, boolean update) {
		logger.debug("【适配器】注册失败回滚操作！");
		// Both in-memory maps are cleared first, so the adapter leaves memory even when the
		// database step below fails and only logs.
		InitConf.conf_adapters.remove(ad.getS_EN_NAME());
		ISPManager.adapters.remove(ad.getS_EN_NAME());
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			if(update){
				// The aid is escaped because these helpers take the WHERE condition as raw SQL
				// text.
				T_ISP_ADAPTER.update(conn, "I_ENABLE = 0", "S_EN_NAME = '"+escapeSql(ad.getS_EN_NAME())+"'");
			}else{
				T_ISP_ADAPTER.delete(conn, "S_EN_NAME = '"+escapeSql(ad.getS_EN_NAME())+"'");
			}
		} catch (Exception e) {
			logger.error("适配器数据回滚异常："+ad.getS_EN_NAME());
			return;
		}finally{
			DBUtils.close(conn);
		}
	}
	
	/** 
	 * 加入conf_adapters集合
	 * @param adapter
	 * @return 集合中已存在该适配器时返回false
	 */
	private static boolean initOperate(T_ISP_ADAPTER adapter) {
		if(InitConf.conf_adapters.containsKey(adapter.getS_EN_NAME())){
			return false;
		}else{
			InitConf.conf_adapters.put(adapter.getS_EN_NAME(), adapter);
			return true;
		}
		
	}
	
	/** 
	 * 重新启用已禁用的记录，否则插入新记录
	 * @param adapter
	 * @return
	 */
	private static boolean dbInsert(T_ISP_ADAPTER adapter) {
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			List<T_ISP_ADAPTER> ads = T_ISP_ADAPTER.find(conn, "S_EN_NAME = '"+escapeSql(adapter.getS_EN_NAME())+"'", 1);
			// A disabled row is enabled again and takes the new name, class, timeOut and
			// maxConnection. Any other case inserts a new row.
			if(ads.size() == 1 && ads.get(0).getI_ENABLE() == 0){
				// This update binds its values as parameters, so only the find condition above
				// needs escapeSql.
				DBUtils.update(conn, "UPDATE T_ISP_ADAPTER SET S_CN_NAME = ?, S_CLASS = ?, I_TIME_OUT = ?, I_MAX_CONNECTION = ?, I_ENABLE = 1 WHERE S_EN_NAME = ?",
						new Object[]{adapter.getS_CN_NAME(), adapter.getS_CLASS(), adapter.getI_TIME_OUT(), adapter.getI_MAX_CONNECTION(), adapter.getS_EN_NAME()});
				// Copying the existing I_ID is what registerAdapter later tests when it chooses
				// between disabling and deleting in rollback.
				adapter.setI_ID(ads.get(0).getI_ID());
			}else{
				adapter.insert(conn);
			}
		} catch (Exception e) {
			logger.error("注册适配器失败，适配器信息入库异常或更新异常！请检查aid和class是否重复！",e);
			return false;
		}finally{
			DBUtils.close(conn);
		}
		return true;
	}

	/** 
	 * 转义SQL字符串字面量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays one SQL string literal, e.g. a'b becomes
		// a''b; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/** 
	 * @param cmd
	 */
	public static synchronized void registerAdapter(Command cmd) {
		String aid = (String) cmd.inMap.get("aid");
		String name = (String) cmd.inMap.get("name");
		String _class = (String) cmd.inMap.get("class");
		// aid, name and class are required; an empty or missing value stops registration before
		// any database or memory change.
		if(StringUtils.isEmpty(aid) || StringUtils.isEmpty(name) || StringUtils.isEmpty(_class)){
			cmd.recode = Command.RS_OHTER;
			cmd.redesc = "注册适配器参数不足，必须包含aid、name、class！";
			return;
		}else{
			//判断实例化内存中是否有aid值相同的适配器
			if(!isAidFree(aid)){
				cmd.recode = Command.RS_OHTER;
				cmd.redesc = "该ID已经存在于适配器实例化队列中，无法注册！";
				return;
			}
		}
		
		// Defaults apply when timeOut or maxConnection is absent or unparsable. For example, "abc"
		// throws NumberFormatException, which is logged, and 30 or 50 is kept.
		Integer timeOut = 30;
		Integer maxConnection = 50;
		try{
			if(cmd.inMap.containsKey("timeOut")){
				timeOut = Integer.parseInt(cmd.inMap.get("timeOut").toString());
			}
		}catch(Throwable e){
			logger.error("timeOut错误", e);
		}
		try{
			if(cmd.inMap.containsKey("maxConnection")){
				maxConnection = Integer.parseInt(cmd.inMap.get("maxConnection").toString());
			}
		}catch(Throwable e){
			logger.error("maxConnection错误", e);
		}
		/**
		 * 步骤：流程
		 * 1、更新数据库还是插入新的一条记录
		 * 2、更新conf_adapters集合
		 * 3、更新adapters集合，启动
		 * 回滚操作
		 */
		T_ISP_ADAPTER adapter = new T_ISP_ADAPTER();
		adapter.setI_ENABLE(1);
		adapter.setI_MAX_CONNECTION(maxConnection);
		adapter.setI_TIME_OUT(timeOut);
		adapter.setS_EN_NAME(aid);
		adapter.setS_CN_NAME(name);
		adapter.setS_CLASS(_class);
		adapter.setI_ENABLE(1);
		
		//数据库操作
		if(!dbInsert(adapter)){
			cmd.recode = Command.RS_OHTER;
			cmd.redesc = "注册适配器失败，适配器信息入库异常或更新异常！请检查aid和class是否重复！";
			return;
		}
		//初始数据操作：已在conf_adapters中（如启动时读到的已禁用记录）时仍继续启动
		if(!initOperate(adapter)){
			// This failure only sets recode and redesc. Registration goes on, and the outcome of
			// instanceOperate below overwrites both fields.
			cmd.recode = Command.RS_OHTER;
			cmd.redesc = "适配器加载数据和数据库数据不同步！";
		}
		//实例化操作
		if(!instanceOperate(adapter)){
			cmd.recode = Command.RS_OHTER;
			cmd.redesc = "注释适配器成功：适配器启动失败！";
			// dbInsert重新启用的已有记录（带I_ID）只禁用，不删除
			rollback(adapter, adapter.getI_ID() != null);
		}else{
			cmd.recode = Command.RS_SUCCESS;
			cmd.redesc = "适配器注册成功！适配器已启动！";
		}
	}

	/** 
	 * @param cmd
	 */
	public static synchronized void cancelAdapter(Command cmd) {
		String aid = (String) cmd.getInMap().get("aid");
		if(StringUtils.isEmpty(aid)){
			cmd.recode = Command.RS_OHTER;
			cmd.redesc = "适配器aid不能为空！";
			return;
		}
		
		/**
		 * 1、停止适配器
		 * 2、更新数据库
		 */
		TopAdapter ad = ISPManager.adapters.get(aid);
		// Only an adapter in the in-memory map can be cancelled; an unknown aid changes nothing in
		// the database.
		if(ad == null){
			cmd.recode = Command.RS_OHTER;
			cmd.redesc = "实例化队列中不存在该id的适配器，无法注销！";
			return;
		}
		// The result of stopAdapter is not checked. rollback with update true then removes the aid
		// from both maps and sets I_ENABLE to 0, keeping the row so that a later registration can
		// re-enable it.
		ad.stopAdapter();
		T_ISP_ADAPTER tad = new T_ISP_ADAPTER();
		tad.setS_EN_NAME(aid);
		rollback(tad,true);
		// rollback returns nothing, so the reply is success whatever its database step did.
		cmd.recode = Command.RS_SUCCESS;
		cmd.redesc = "适配器注销成功！";
	}
	
}
