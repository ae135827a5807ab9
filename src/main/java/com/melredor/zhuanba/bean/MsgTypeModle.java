/*
 * Holds one message-category row (icon, date, title, badge flag, summary, type, action, tag,
 * publish flag) for a message list, extending BaseModle. It has three constructors that fill
 * different subsets of fields, plus plain accessors that only store or return them.
 */
package com.melredor.zhuanba.bean;

public class MsgTypeModle extends BaseModle {
	private String Icon;// 礼券icon
	private String LatestMessageDate;// 最新一条的通知
	private String Name;// 标题
	/**
	 * Because this is an int, it reads 0 when never set, which is the no-badge case.
	 */
	private int ShowType;// 0不显示角标；1显示角标
	private String Summary;// 第一条的通知下面的小标题
	/**
	 * Type is kept as a String, so the listed codes are matched as text such as "1".
	 */
	private String Type;// 1系统通知，2个人中心，3红包页面
	private String Action;
	private String Tag;
	private String IsPublish;
	
	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getLatestMessageDate() {
		return LatestMessageDate;
	}

	public void setLatestMessageDate(String latestMessageDate) {
		LatestMessageDate = latestMessageDate;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int showType) {
		ShowType = showType;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
	
	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public String getIsPublish() {
		return IsPublish;
	}

	public void setIsPublish(String isPublish) {
		IsPublish = isPublish;
	}

	public MsgTypeModle() {
		super();
	}

	/**
	 * Leaves Action, Tag and IsPublish null, so callers must set them separately if they are
	 * needed.
	 */
	public MsgTypeModle(String icon, String latestMessageDate, String name, int showType, String summary, String type) {
		super();
		Icon = icon;
		LatestMessageDate = latestMessageDate;
		Name = name;
		ShowType = showType;
		Summary = summary;
		Type = type;
	}

	/**
	 * Argument order differs from field order: action comes first, and tag sits between summary
	 * and type. Swapping two of the same-typed Strings still compiles, so check the order when
	 * calling.
	 */
	public MsgTypeModle(String action, String icon, String latestMessageDate, String name, int showType, String summary, String tag, String type, String isPublish) {
		super();
		Action = action;
		Icon = icon;
		LatestMessageDate = latestMessageDate;
		Name = name;
		ShowType = showType;
		Summary = summary;
		Tag = tag;
		Type = type;
		IsPublish = isPublish;
	}
}
