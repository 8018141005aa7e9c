package com.solretec.frame.isp.bean;

import com.solretec.pub.db.DBTools;

/**
 * <p>
 * Title: Auto generates the implements of each entity
 * </p>
 */
public class AutoGenerationBean {

	public static void main(String[] args) {
		String pdmPath = "./doc/InterfaceServicesProvide.pdm";
		String packageName = "com.solretec.frame.isp.entity";
		String path = "./src/java/com/solretec/frame/isp/entity/";
		String tables[] = { "T_ISP_USER" };
		DBTools.getBeanFromPDM(pdmPath, packageName, path, tables);
		System.out.println("success");
	}

}
