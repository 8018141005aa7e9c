/*
 * Command-line tool that asks DBTools to generate entity bean classes for the listed tables. It
 * uses the CollectMid connection from DBManager and the configuration file registered first.
 */
package com.solretec.frame.collect.db;

import com.solretec.frame.collect.config.sup.DBConfig;
import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.db.DBTools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.dom4j.DocumentException;

/**
 * 基于数据库表 自动生成 该表对应的实体bean
 *
 */
public class AutoGenerationBean {
	/**
	 * Only the three checked exceptions are caught and printed; runtime exceptions end main.
	 */
	public static void main(String[] args) {
		try {
			getBeanFromBD();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	public static void getBeanFromBD() throws SQLException, IOException, DocumentException{
		/**
		 * 初始化配置
		 */
		MultipleUtilityConf mConf = new MultipleUtilityConf("CollectFrame");
		//此处还需要传递XML的全路径，当前路径的相对路径
		mConf.addXMLPath("conf/CollectFrame_conf.xml");
		DBConfig.getInstn();		
		// getConn logs and returns null if no connection can be opened, and that null is still
		// passed on to DBTools.
		Connection conn=DBManager.getConn();
		System.out.println("success conn");
		String packageName="com.solretec.frame.collect.db.entity.table";
		// Relative path, resolved against the working directory the tool is started from.
		String path="./src/ZHWGFrame/CollectFrame/com/solretec/frame/collect/db/entity/table";
		/**
		 * 此处需要传递数据库中表名
		 */
		String[] table = { "T_CF_TASK", "T_CF_COLLECTOR_CONFIG"};
		DBTools.addRemoveTablePre(new String[] { "T_CF_", "T_ZHWG_", "T_" });
		DBTools.getBeanFromDB(conn, packageName, path,table);
		System.out.println("success");
	}
}
