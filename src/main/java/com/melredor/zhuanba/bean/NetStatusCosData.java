/*
 * Groups int constants with no instances or behavior: RETRYCOUNT is a count, while the other four
 * are status codes 1 to 4.
 */
package com.melredor.zhuanba.bean;

public class NetStatusCosData {

	/**
	 * 重试失败次数
	 */
	public static final int RETRYCOUNT = 2;
	
	/**
	 * 搜索结果为空
	 */
	public static final int RESULTISNULL = 1;
	
	/**
	 * 今日已刷新提示
	 */
	public static final int REFRESHSUCCESS = 2;
	
	/**
	 * 搜索失败
	 */
	public static final int SEARCHEXCEPTION = 3;
	
	/**
	 * 本地数据
	 */
	public static final int LOCALDATA = 4;
}
