/*
 * Registers this module's version metadata with BaseVersion in a static initializer, then main
 * passes command-line options to show.
 */
package com.solretec.frame.isp;

import com.solretec.pub.connector.bean.VersionBean;
import com.solretec.pub.connector.version.BaseVersion;

/**
 * 类描述：接口服务提供框架版本信息
 */
public class Version extends BaseVersion {
	
	static {
		procName = "isp" ;
		projectNote = "服务前置（接口服务提供框架）" ;
		teamName = "研发部-综合网管接口组" ;
		defDataSourceId = "PUB_ISP" ;
		supportScriptName = "InterfaceServicesProvide" ;
		scriptCharset = "UTF-8" ;
		
		VersionBean vb = null ;
		
		//V0.1.0.0
		vb = new VersionBean();
		vb.setAuthor("李明");
		vb.setVer("V0.1.0.0");
		vb.setReleaseTime("2014-07-28 12:00:00");
		vb.setLastModifyContent("新建");
		vb.setScriptVersion(1.0D);
		// Relies on defDataSourceId being assigned earlier in this block, so the update and
		// rollback scripts are keyed to that data source.
		vb.addUpdateScript(defDataSourceId, "script/isp_create_2013-03-07_liming.sql");
		vb.addRollbackScript(defDataSourceId, "script/isp_rollback_2013-03-07_liming.sql");
		addVersion(vb);

	}
	
	public static void main(String[] args) {
		// When no arguments are given, main falls back to "-u".
		if(args == null || args.length <= 0) {
			args = new String[] {"-u"} ;
		}
		
		new Version().show(args);
	}
}
