/*
 * Holds one service record as a plain getter and setter bean. The fields keep the column-style
 * names I_ID, S_NAME, S_IP, I_PORT, S_TYPE, I_ENABLE and S_CLASS, and toString labels the output
 * T_ISP_SERVICES. No SQL lives here. Any code that fills the bean by property name depends on
 * these exact names, so renaming a field or accessor changes that binding.
 */
package com.solretec.frame.isp.bean;

/**
 * Service Info
 */
public class ServicesBean {
	private Integer I_ID;

	private String S_NAME;

	private String S_IP;

	private Integer I_PORT;

	private String S_TYPE;
	
	private Integer I_ENABLE;
	
	private String S_CLASS;

	@Override
	public String toString() {
		return "T_ISP_SERVICES [I_ID=" + I_ID + ", S_NAME=" + S_NAME + ", S_IP=" + S_IP + ", I_PORT=" + I_PORT + ", S_TYPE=" + S_TYPE
				+ ", I_ENABLE=" + I_ENABLE + ", S_CLASS=" + S_CLASS + "]";
	}

	public Integer getI_ID() {
		return I_ID;
	}

	public void setI_ID(Integer i_ID) {
		I_ID = i_ID;
	}

	public String getS_NAME() {
		return S_NAME;
	}

	public void setS_NAME(String s_NAME) {
		S_NAME = s_NAME;
	}

	public String getS_IP() {
		return S_IP;
	}

	public void setS_IP(String s_IP) {
		S_IP = s_IP;
	}

	public Integer getI_PORT() {
		return I_PORT;
	}

	public void setI_PORT(Integer i_PORT) {
		I_PORT = i_PORT;
	}

	public String getS_TYPE() {
		return S_TYPE;
	}

	public void setS_TYPE(String s_TYPE) {
		S_TYPE = s_TYPE;
	}

	public Integer getI_ENABLE() {
		return I_ENABLE;
	}

	public void setI_ENABLE(Integer i_ENABLE) {
		I_ENABLE = i_ENABLE;
	}

	public String getS_CLASS() {
		return S_CLASS;
	}

	public void setS_CLASS(String s_CLASS) {
		S_CLASS = s_CLASS;
	}

}
