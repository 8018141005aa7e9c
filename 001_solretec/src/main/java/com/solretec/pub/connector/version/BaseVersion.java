/*
 * Instance entry point: show runs the shared version flow, and getPrint returns the history text.
 */
package com.solretec.pub.connector.version;

/**
 * 版本信息基类（实例方法）：new XxxVersion().show(args)
 */
public class BaseVersion extends AbstractVersion {

	public void show(String[] args) {
		run(args);
	}

	public String getPrint() {
		return print();
	}
}
