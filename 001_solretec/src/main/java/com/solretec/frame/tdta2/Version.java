/*
 * Registers the program's identity and its release history with BaseVersion, in a static
 * initializer that runs once, when the class first loads. The block sets inherited static fields
 * from Config's constants. It then builds one VersionBean per release and passes each to
 * addVersion in order, oldest first. main turns missing arguments into a default flag and hands
 * them to show on a new instance.
 */
package com.solretec.frame.tdta2;

import com.solretec.pub.connector.bean.VersionBean;
import com.solretec.pub.connector.version.BaseVersion;

/**
 * 版本信息类
 */
public class Version extends BaseVersion {
	static {
		// procName and supportScriptName both take Config.MUC_ID, and defDataSourceId takes
		// Config.DS_ID, so changing those constants in Config also changes what is reported here.
		procName = Config.MUC_ID;// 添加程序标记
		projectNote = "动态文本解析器\n"
				+ "性能：假设一条告警占20行，那么给程序设置256MB内存，一个任务，每次任务读取5000行；本程序的文件读取效率为每分钟15MB左右，入库数据1W条左右。";// 添加版本说明
		teamName = "研发部-综合网管接口组";
		defDataSourceId = Config.DS_ID;
		supportScriptName = Config.MUC_ID;
		scriptCharset = "UTF-8";// 脚本编码
		// One variable is reused, but each block assigns a new VersionBean before setting it, so a
		// bean already passed to addVersion is not changed by the next block.
		VersionBean vb = null;

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.0.0.140702");
		vb.setReleaseTime("2014-07-02 16:00:00");
		vb.setLastModifyContent("新建");
		vb.setScriptVersion(1.0);
		// Every record names the same update and rollback script pair under defDataSourceId, with
		// script version 1.0.
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.0.0.140724");
		vb.setReleaseTime("2014-07-02 17:00:00");
		vb.setLastModifyContent("1、添加规则类型4，获取常量；"
				+ "2、适配关系模板添加数据源ID字段，模板表删除数据源ID字段；");
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.1.0.0-beta");
		vb.setReleaseTime("2014-08-14 14:30:00");
		vb.setLastModifyContent("1、解决枚举bug；\n" + "2、添加简单监控功能；\n"
				+ "3、添加适配异常正文记录；\n" + "4、使用手册和脚本配置模版更新；");
		// The first two records set no update step; each record from this one on does.
		vb.setUpdateStep("1、替换所有jar文件和启动脚本；\n" + "2、替换2个logback配置文件；\n"
				+ "3、修改DynamicTextAdapter_conf.xml监控周期，当前默认300秒，修改任务、采集模式等配置；\n"
				+ "4、脚本更新：S_DATASOURCE_ID由T_TDTA_TEMPLATE移动到T_TDTA_REL_ADAPTER；");
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.1.0.0-beta2");
		vb.setReleaseTime("2014-08-18 16:00:00");
		vb.setLastModifyContent("1、解决不会读新文件的bug；\n" + "2、日志打印优化、内存优化；");
		vb.setUpdateStep("1、替换程序jar文件；");
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.1.0.0-beta3");
		vb.setReleaseTime("2014-08-21 15:00:00");
		// The setters here run in a different order than in the blocks above, but all of them
		// still run before addVersion.
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		vb.setLastModifyContent("1、新增变量sql查询规则处理逻辑；");
		vb.setUpdateStep("1、替换程序jar文件；");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.1.0.0-beta4");
		vb.setReleaseTime("2014-09-11 14:00:00");
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		vb.setLastModifyContent("1、修正文件采集日志信息模糊问题；\n"
				+ "2、修正全量规则日志错误，支持只配置模板，不配置字段、变量、上报规则；\n"
				+ "3、添加配置文件异常程序退出的逻辑；\n" + "4、修正对外提供接口报文头尾判断缺失问题；\n"
				+ "5、新增需求实现：变量枚举/方法失败支持获取字段值；\n" + "6、使用手册更新；");
		vb.setUpdateStep("1、替换程序jar文件；");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.1.0.0-beta5");
		vb.setReleaseTime("2014-10-28 16:30:00");
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		vb.setLastModifyContent("1、完善文件采集方法；\n");
		vb.setUpdateStep("1、替换程序jar文件；");
		addVersion(vb);

		vb = new VersionBean();
		vb.setAuthor("张明");
		vb.setVer("V1.1.0.0-beta6");
		vb.setReleaseTime("2014-11-14 14:30:00");
		vb.setScriptVersion(1.0);
		vb.addUpdateScript(defDataSourceId,
				"script/PUB_TDTA_create_2014-07-01_zhangming.sql");
		vb.addRollbackScript(defDataSourceId,
				"script/PUB_TDTA_rollback_2014-07-01_zhangming.sql");
		vb.setLastModifyContent("1、解决剩余未适配文本中，包含单引号无法入库的问题；\n");
		vb.setUpdateStep("1、替换程序jar文件；");
		// The newest release is registered last; a new release goes in a further block after this
		// one.
		addVersion(vb);

	}

	/**
	 * Creating the instance forces the static block to run first, so every record is registered
	 * before show runs.
	 */
	public static void main(String[] args) {
		// A null or empty argument array is replaced by the single flag -U, so show always gets at
		// least one argument.
		if (args == null || args.length <= 0) {
			args = new String[] { "-U" };
		}
		(new Version()).show(args);
	}
}
