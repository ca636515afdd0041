package com.belnotec.tools;

/**
 * 接口返回信息：code 0 为网络失败，flag 0 时 msg 为提示，flag 1 时 msg 为结果
 */
public class MsgTip {
	public int code = 0;
	public int flag = 0;
	public String msg;
}
