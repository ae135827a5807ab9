/*
 * Carries the settings of one countdown timer as strings: where and how large its digits are
 * drawn, its time and seconds, its colors and a play duration, as the field comment lists. It only
 * stores values; turning them into numbers, sizes or colors is left to the code that reads them.
 */
package com.melredor.zhuanba.bean;

public class CountTimerModle extends BaseModle{

	/**
	 * tcd_xp : 秒表数字字体横向位置,tcd_yp : 秒表数字字体纵向位置 tcd_hp : 秒表数字字体高度,单位 dp ,tcd_date :
	 * 秒表时间 ,tcd_second : 秒表秒数,tcd_cr : 秒表倒计时属性 ,tcd_color :
	 * 秒表数字颜色,tcd_bgcolor : 秒表背景颜色,tcd_tcolor : 结束标记文字颜色,tcd_showms : 播放毫秒数
	 */
	private String tcd_xp;
	private String tcd_yp;
	private String tcd_hp;
	private String tcd_date;
	private String tcd_second;
	private String tcd_cr;
	private String tcd_color;
	private String tcd_bgcolor;
	private String tcd_tcolor;
	private String tcd_showms;

	public String getTcd_xp() {
		return tcd_xp;
	}

	public void setTcd_xp(String tcd_xp) {
		this.tcd_xp = tcd_xp;
	}

	public String getTcd_yp() {
		return tcd_yp;
	}

	public void setTcd_yp(String tcd_yp) {
		this.tcd_yp = tcd_yp;
	}

	public String getTcd_hp() {
		return tcd_hp;
	}

	public void setTcd_hp(String tcd_hp) {
		this.tcd_hp = tcd_hp;
	}

	public String getTcd_date() {
		return tcd_date;
	}

	public void setTcd_date(String tcd_date) {
		this.tcd_date = tcd_date;
	}

	public String getTcd_second() {
		return tcd_second;
	}

	public void setTcd_second(String tcd_second) {
		this.tcd_second = tcd_second;
	}

	public String getTcd_cr() {
		return tcd_cr;
	}

	public void setTcd_cr(String tcd_cr) {
		this.tcd_cr = tcd_cr;
	}

	public String getTcd_color() {
		return tcd_color;
	}

	public void setTcd_color(String tcd_color) {
		this.tcd_color = tcd_color;
	}

	public String getTcd_bgcolor() {
		return tcd_bgcolor;
	}

	public void setTcd_bgcolor(String tcd_bgcolor) {
		this.tcd_bgcolor = tcd_bgcolor;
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

	/**
	 * The empty constructor leaves every field null, for callers that fill the timer through
	 * setters.
	 */
	public CountTimerModle() {
	}

	/**
	 * Sets nine of the ten fields in declaration order; tcd_showms is not a parameter, so it stays
	 * null until setTcd_showms is called. All nine parameters are strings, so passing two of them
	 * in swapped order still compiles.
	 */
	public CountTimerModle(String tcd_xp, String tcd_yp, String tcd_hp,
			String tcd_date, String tcd_second, String tcd_cr,
			String tcd_color, String tcd_bgcolor, String tcd_tcolor) {
		this.tcd_xp = tcd_xp;
		this.tcd_yp = tcd_yp;
		this.tcd_hp = tcd_hp;
		this.tcd_date = tcd_date;
		this.tcd_second = tcd_second;
		this.tcd_cr = tcd_cr;
		this.tcd_color = tcd_color;
		this.tcd_bgcolor = tcd_bgcolor;
		this.tcd_tcolor = tcd_tcolor;
	}

}
