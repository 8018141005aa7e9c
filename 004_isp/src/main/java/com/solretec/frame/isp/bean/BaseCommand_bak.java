package com.solretec.frame.isp.bean;

/**
 * 旧版命令基类（Command_bak 使用）：参数以 JSON 串保存，resultCode 为 -1 表示尚未设置。
 */
public class BaseCommand_bak {

	protected String cmdCode;// 命令码

	protected String sessionId;

	protected String inParaListJsonStr;// 输入参数JSON

	protected String outParaListJsonStr;// 输出参数JSON

	protected int resultCode = -1;// 结果码

	protected String resultDesc;// 结果描述

}
