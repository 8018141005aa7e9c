/*
 * Constants shared by the collector: default config file path, config space name and logger name.
 */
package com.solretec.frame.collect.common;

/**
 * @describe 程序参数定义
 */
public class Params {
	public static final String USER_CONF_PATH = "conf/CollectFrame_conf.xml";
	public static final String SPACE_BOX_NAME = "CollectFrame";
	public static final String LOG_NAME = "CollectFrame";
}
