/*
 * Maps one row of T_ISP_USER: id, name, password, an integer admin value and a remark. SQL_QUERY
 * aliases each column to a property name, so a row can be copied onto the bean by name.
 */
package com.solretec.frame.isp.bean;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * T_ISP_USER
 */
public class User {

	/**
	 * Each quoted alias must match a property name exactly. The setter parameters are named after
	 * the columns, but the binding follows the property names.
	 */
	public static final String SQL_QUERY="SELECT I_ID AS \"id\", S_NAME AS \"name\", S_PASSWORD AS \"password\", I_ADMIN AS \"admin\",  S_REMARK AS \"remark\" FROM T_ISP_USER";

	private Integer id;

	private String name;

	private String password;

	private Integer admin;

	private String remark;

	public void setId(Integer I_ID) {
		this.id = I_ID;
	}

	public Integer getId() {
		return this.id;
	}

	public void setName(String S_NAME) {
		this.name = S_NAME;
	}

	public String getName() {
		return this.name;
	}

	public void setPassword(String S_PASSWORD) {
		this.password = S_PASSWORD;
	}

	public String getPassword() {
		return this.password;
	}

	public void setAdmin(Integer I_ADMIN) {
		this.admin = I_ADMIN;
	}

	public Integer getAdmin() {
		return this.admin;
	}

	public void setRemark(String S_REMARK) {
		this.remark = S_REMARK;
	}

	public String getRemark() {
		return this.remark;
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
	}
}
