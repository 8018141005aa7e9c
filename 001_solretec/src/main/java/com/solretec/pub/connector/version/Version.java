/*
 * Static entry point that hands the command-line arguments straight to the shared run.
 */
package com.solretec.pub.connector.version;

/**
 * 版本信息基类（静态方法）：Xxx.show(args)
 */
public class Version extends AbstractVersion {

	public static void show(String[] args) {
		run(args);
	}
}
