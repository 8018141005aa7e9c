/*
 * Describes one release and holds its update and rollback scripts as {dataSourceId, scriptPath}
 * pairs, in the order they were added. AbstractVersion.print reads the descriptive fields. run
 * executes the pairs forward for an update and backward for a rollback.
 */
package com.solretec.pub.connector.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个版本的说明与它的升级、回滚脚本（数据源ID, 脚本路径）
 */
public class VersionBean {
	private String author;
	private String ver;
	private String releaseTime;
	private String lastModifyContent;
	private String updateStep;
	private String verifyStep;
	/**
	 * Printed as a double, so a value of 2 shows as 2.0.
	 */
	private double scriptVersion;
	/**
	 * Each entry is a two-element array: index 0 is the data source id and index 1 is the script
	 * path, as run reads them.
	 */
	private List<String[]> updateScripts = new ArrayList<String[]>();
	private List<String[]> rollbackScripts = new ArrayList<String[]>();

	public void addUpdateScript(String dataSourceId, String script) {
		updateScripts.add(new String[] { dataSourceId, script });
	}

	public void addRollbackScript(String dataSourceId, String script) {
		rollbackScripts.add(new String[] { dataSourceId, script });
	}

	/**
	 * Returns the list itself, so adding to it changes this bean.
	 */
	public List<String[]> getUpdateScripts() {
		return updateScripts;
	}

	public List<String[]> getRollbackScripts() {
		return rollbackScripts;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getLastModifyContent() {
		return lastModifyContent;
	}

	public void setLastModifyContent(String lastModifyContent) {
		this.lastModifyContent = lastModifyContent;
	}

	public String getUpdateStep() {
		return updateStep;
	}

	public void setUpdateStep(String updateStep) {
		this.updateStep = updateStep;
	}

	public String getVerifyStep() {
		return verifyStep;
	}

	public void setVerifyStep(String verifyStep) {
		this.verifyStep = verifyStep;
	}

	public double getScriptVersion() {
		return scriptVersion;
	}

	public void setScriptVersion(double scriptVersion) {
		this.scriptVersion = scriptVersion;
	}
}
