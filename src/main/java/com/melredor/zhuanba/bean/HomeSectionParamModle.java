/*
 * Stores the settings for one home page section as strings: its name, clip type, images, a more
 * entry with title, picture and action, an end time, a divider switch, and timer-style height,
 * colors and play time. The class only holds values; every field starts null, and there is no
 * constructor besides the default one.
 */
package com.melredor.zhuanba.bean;

/**
 * 首页其他配置 
 */
public class HomeSectionParamModle  extends BaseModle{
	/**
	 * show_divider:0/1 tcd_hp ：高度 ，tcd_color ：字体颜色，tcd_tcolor
	 * ：字体背景颜色，tcd_showms ：播放持续时间
	 */

	private String DlSectionName;
	private String clipsType;
	private String moreStr;
	private String img;
	private String imgBg;
	/**
	 * hasMore is text rather than a boolean, so callers compare strings. It is stored apart from
	 * moreTitle, morePic and moreAction, and nothing here keeps them consistent.
	 */
	private String hasMore;
	private String moreTitle;
	private String morePic;
	private String moreAction;

	/**
	 * endTime is kept exactly as given; nothing here parses it or compares it with the current
	 * time.
	 */
	private String endTime;

	private String show_divider;// 分割线

	/**
	 * These four timer settings share names with fields of CountTimerModle, but the two classes
	 * are not linked, so values are not copied between them.
	 */
	private String tcd_hp;
	private String tcd_color;
	private String tcd_tcolor;
	private String tcd_showms;

	public String getClipsType() {
		return clipsType;
	}

	public void setClipsType(String clipsType) {
		this.clipsType = clipsType;
	}

	public String getMoreStr() {
		return moreStr;
	}

	public void setMoreStr(String moreStr) {
		this.moreStr = moreStr;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgBg() {
		return imgBg;
	}

	public void setImgBg(String imgBg) {
		this.imgBg = imgBg;
	}

	public String getHasMore() {
		return hasMore;
	}

	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}

	public String getMoreTitle() {
		return moreTitle;
	}

	public void setMoreTitle(String moreTitle) {
		this.moreTitle = moreTitle;
	}

	public String getMorePic() {
		return morePic;
	}

	public void setMorePic(String morePic) {
		this.morePic = morePic;
	}

	public String getMoreAction() {
		return moreAction;
	}

	public void setMoreAction(String moreAction) {
		this.moreAction = moreAction;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getShow_divider() {
		return show_divider;
	}

	public void setShow_divider(String show_divider) {
		this.show_divider = show_divider;
	}

	public String getTcd_hp() {
		return tcd_hp;
	}

	public void setTcd_hp(String tcd_hp) {
		this.tcd_hp = tcd_hp;
	}

	public String getTcd_color() {
		return tcd_color;
	}

	public void setTcd_color(String tcd_color) {
		this.tcd_color = tcd_color;
	}

	public String getTcd_tcolor() {
		return tcd_tcolor;
	}

	public void setTcd_tcolor(String tcd_tcolor) {
		this.tcd_tcolor = tcd_tcolor;
	}

	public String getTcd_showms() {
		return tcd_showms;
	}

	public void setTcd_showms(String tcd_showms) {
		this.tcd_showms = tcd_showms;
	}

	public String getDlSectionName() {
		return DlSectionName;
	}

	/**
	 * The field name begins with an uppercase D while the parameter is lowercase, so the
	 * assignment needs no this prefix.
	 */
	public void setDlSectionName(String dlSectionName) {
		DlSectionName = dlSectionName;
	}

}
