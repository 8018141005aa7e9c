/*
 * Registers release metadata for a text-parsing adapter by setting inherited static fields and
 * adding one VersionBean per release, in release order. All of this runs in the static
 * initializer. That happens when the class is first loaded, which is before main passes its
 * arguments to the inherited show.
 */
package com.solretec.frame.tdta;

import com.solretec.pub.connector.bean.VersionBean;
import com.solretec.pub.connector.version.Version;

public class Version2 extends Version {
	static{
		procName = "DynamicTextAdapter";
		projectNote = "动态文本解析器";
		teamName = "研发部-综合网管接口组";
		// Each addUpdateScript and addRollbackScript call below uses this id as its key, so
		// changing it moves every script registration to a different datasource.
		defDataSourceId = "TDTA";
		
		// 支持脚本的数据源名
		supportScriptName = "DynamicTextAdapter";
		scriptCharset = "UTF-8";
		
		// A new VersionBean is created before each entry, so the setters for one release never
		// change an object that was already passed to addVersion.
		VersionBean vb = null;
		vb = new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V0.1.0.140210");
		vb.setReleaseTime("2014-02-10 14:00:00");
		vb.setLastModifyContent("新建");	
		// scriptVersion follows the script pair. It is 0.1 for the first three entries, which
		// share the create and rollback scripts. It becomes 0.2 when the next update script
		// appears, and 0.3 with the one after that.
		vb.setScriptVersion(0.1);	
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_create_2014-02-10_zhangsan.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-02-10_zhangsan.sql");
		addVersion(vb);
		vb = new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V0.2.0.140218");
		vb.setReleaseTime("2014-02-18 14:00:00");
		vb.setLastModifyContent("1、修改oracle数据库插入时间类型数据问题");
		vb.setScriptVersion(0.1);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_create_2014-02-10_zhangsan.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-02-10_zhangsan.sql");
		addVersion(vb);
		vb = new VersionBean();
		vb.setAuthor("李四,张三");
		vb.setVer("V0.3.0.140303");
		vb.setReleaseTime("2014-03-03 14:00:00");
		vb.setLastModifyContent("1、变量类型根据配置转换后入库！保证数据插入正常");
		vb.setUpdateStep("替换lib/DynamicTextAdapter.jar文件");
		vb.setVerifyStep("无");
		vb.setScriptVersion(0.1);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_create_2014-02-10_zhangsan.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-02-10_zhangsan.sql");
		addVersion(vb);	
		vb = new VersionBean();
		vb.setAuthor("王五");
		vb.setVer("V0.4.1.140330");
		vb.setReleaseTime("2014-03-30 18:00:00");
		// Multi-line notes are single strings with "\r\n" between items.
		vb.setLastModifyContent("1、上报方式为入库时，将数据库连接改为短连接；\r\n" +
				"2、修改告警适配Agent的解析规则，把指标[被删除的修改]去除；\r\n" +
				"3、新增[中兴IMS]告警的解析规则。\r\n");
		vb.setUpdateStep("1、替换lib/DynamicTextAdapter.jar文件；\r\n" +
				"2、选择对应中间库的脚本（复制到./script），然后执行autoDB.bat/sh升级数据库。");		
		vb.setVerifyStep("无");
		vb.setScriptVersion(0.2);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_update_2014-03-30_wangwu.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-03-30_wangwu.sql");
		addVersion(vb);
		vb = new VersionBean();
		vb.setAuthor("王五");
		vb.setVer("V0.4.2.140331");
		vb.setReleaseTime("2014-03-31 18:00:00");
		vb.setLastModifyContent("1、修正中兴IMS脚本。\r\n");
		vb.setUpdateStep("1、替换lib/DynamicTextAdapter.jar文件；\r\n" +
				"2、选择对应中间库的脚本（复制到./script），然后执行autoDB.bat/sh升级数据库。");		
		vb.setVerifyStep("无");
		vb.setScriptVersion(0.2);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_update_2014-03-30_wangwu.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-03-30_wangwu.sql");
		addVersion(vb);
		vb = new VersionBean();
		vb.setAuthor("王五");
		vb.setVer("V0.4.3.140401");
		vb.setReleaseTime("2014-04-01 18:00:00");
		vb.setLastModifyContent("1、增加采集模式2。\r\n" +
				"2、修正Agent告警统计解析脚本的规则模板。\r\n" +
				"3、增加Sybase脚本");		
		vb.setUpdateStep("1、替换lib/DynamicTextAdapter.jar文件；\r\n" +
				"2、选择对应中间库的脚本（复制到./script），然后执行autoDB.bat/sh升级数据库。");		
		vb.setVerifyStep("无");
		vb.setScriptVersion(0.3);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_update_2014-04-01_wangwu.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-04-01_wangwu.sql");
		addVersion(vb);
		vb = new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V0.4.5.140416");
		vb.setReleaseTime("2014-04-16 14:00:00");
		vb.setLastModifyContent("1、修改适配字段输出；2、添加DataReport类数值和时间类型转换的null判断；");		
		vb.setUpdateStep("1、替换lib/DynamicTextAdapter.jar文件；");		
		vb.setVerifyStep("无");
		vb.setScriptVersion(0.3);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_update_2014-04-01_wangwu.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-04-01_wangwu.sql");
		addVersion(vb);
		// The last entry introduces no new script. It re-registers the 0.3 pair with the same
		// scriptVersion.
		vb = new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V0.5.0.140528");
		vb.setReleaseTime("2014-05-28 10:00:00");
		vb.setLastModifyContent("1、定版");		
		vb.setUpdateStep("1、无");		
		vb.setVerifyStep("无");
		vb.setScriptVersion(0.3);
		vb.addUpdateScript(defDataSourceId, "script/PUB_TDTA_update_2014-04-01_wangwu.sql");
		vb.addRollbackScript(defDataSourceId, "script/PUB_TDTA_rollback_2014-04-01_wangwu.sql");
		addVersion(vb);
	}
	
	public static void main(String[] args) {
		// With no arguments (null or empty), "-u" is used as the default, so show always receives
		// at least one argument.
		if (args==null || args.length<=0) args = new String[]{"-u"};
		show(args);
	}
}
