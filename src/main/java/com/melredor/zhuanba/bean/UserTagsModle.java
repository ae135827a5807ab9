/*
 * Holds one history tag's name, latest time and count as strings, set through the setters or the
 * three-argument constructor.
 */
package com.melredor.zhuanba.bean;

/**
 * 历史记录标签
 * 
 */
public class UserTagsModle extends BaseModle {

	private String tagName; //标签名字
	private String latestTime;
	private String count;

	
	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getLatestTime() {
		return latestTime;
	}

	public void setLatestTime(String latestTime) {
		this.latestTime = latestTime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	
	public UserTagsModle() {
	}
	
	/**
	 * Takes the arguments in the order name, time, count, all as strings; nothing is parsed or
	 * checked.
	 */
	public UserTagsModle(String tagName,  String latestTime, String count) {
		this.tagName = tagName;
		this.latestTime = latestTime;
		this.count = count;
	}
	private String weight;
	private String type;

}
