/*
 * Standalone program that passes a PDM model path, target package, output directory and the table
 * T_ISP_USER to DBTools.getBeanFromPDM, then prints success.
 */
package com.solretec.frame.isp.entity;

import com.solretec.pub.db.DBTools;

public class AutoGenerationBean {

	public static void main(String[] args) {
		String pdmPath = "./doc/InterfaceServicesProvide.pdm";
		String packageName ="com.solretec.frame.isp.entity" ;
		String path="./src/java/com/solretec/frame/isp/entity/";
		String [] table={"T_ISP_USER"};
		DBTools.getBeanFromPDM(pdmPath,packageName,path,table);
		System.out.println("success");
	}

}
