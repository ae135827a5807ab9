/*
 * Holds one posted item's detail view: who posted it, its counts, title, dates, share text and
 * link, and the comments under it as CommentModle objects. Every field is a string except the
 * comment list, and the class has only accessors and two constructors, one empty and one that sets
 * all fifteen fields.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

public class DynamicDetailModle extends BaseModle{
	/**
	 * Counts such as commentCount, fansNum and topCount are strings, so a missing value is null,
	 * not zero, and callers must parse them before doing arithmetic.
	 */
	private String commentCount;//string 评论数
	private String shareContent;
	private String dynamicID;
	private String fansNum;
	private String level;
	private String publishDate;
	private String title;
	private String sharedUrl;
	private String topCount;
	private String type;
	private String userHeader;
	private String userID;
	private String username;
	private String appShowContent;
	/**
	 * Comments for this item; the getter returns the stored list itself, so it is null until set
	 * and changes a caller makes to it show here.
	 */
	private List<CommentModle> dynamicCommentList;
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getDynamicID() {
		return dynamicID;
	}
	public void setDynamicID(String dynamicID) {
		this.dynamicID = dynamicID;
	}
	public String getFansNum() {
		return fansNum;
	}
	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTopCount() {
		return topCount;
	}
	public void setTopCount(String topCount) {
		this.topCount = topCount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserHeader() {
		return userHeader;
	}
	public void setUserHeader(String userHeader) {
		this.userHeader = userHeader;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAppShowContent() {
		return appShowContent;
	}
	public void setAppShowContent(String appShowContent) {
		this.appShowContent = appShowContent;
	}
	public List<CommentModle> getDynamicCommentList() {
		return dynamicCommentList;
	}
	public void setDynamicCommentList(List<CommentModle> dynamicCommentList) {
		this.dynamicCommentList = dynamicCommentList;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public String getSharedUrl() {
		return sharedUrl;
	}
	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}
	public DynamicDetailModle() {
		// Calls BaseModle's no-argument constructor, the same call the compiler would insert if it
		// were left out.
		super();
	}
	/**
	 * Parameters follow the field order exactly; since fourteen of them are strings, swapping two
	 * arguments compiles silently and stores each value in the wrong field, so callers must keep
	 * this order.
	 */
	public DynamicDetailModle(String commentCount, String shareContent,
			String dynamicID, String fansNum, String level, String publishDate,
			String title, String sharedUrl, String topCount, String type,
			String userHeader, String userID, String username,
			String appShowContent, List<CommentModle> dynamicCommentList) {
		super();
		this.commentCount = commentCount;
		this.shareContent = shareContent;
		this.dynamicID = dynamicID;
		this.fansNum = fansNum;
		this.level = level;
		this.publishDate = publishDate;
		this.title = title;
		this.sharedUrl = sharedUrl;
		this.topCount = topCount;
		this.type = type;
		this.userHeader = userHeader;
		this.userID = userID;
		this.username = username;
		this.appShowContent = appShowContent;
		this.dynamicCommentList = dynamicCommentList;
	}
	
}
