/*
 * Describes one task result: text, a button's label and link, a coin amount, a stop flag, a
 * message, an optional banner and a numeric time. All are plain fields with no checks, and each
 * constructor fills a different subset.
 */
package com.melredor.zhuanba.bean;

/**
 * 用户 任务完成情况
 * 
 */
public class UserTaskModle extends BaseModle {

	private String desc;
	private String title;
	private String btnname;
	private String btnurl;
	private String coin_time; 
	private String msg; 
	private String is_stop; 
	private String coins; 
	private BannerModle banner;
	/**
	 * The only numeric field; it stays 0 unless setTime is called, since no constructor sets it.
	 */
	private long time;


	public BannerModle getBanner() {
		return banner;
	}

	public void setBanner(BannerModle banner) {
		this.banner = banner;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	
	public String getIs_stop() {
		return is_stop;
	}

	public void setIs_stop(String is_stop) {
		this.is_stop = is_stop;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCoin_time() {
		return coin_time;
	}

	public void setCoin_time(String coin_time) {
		this.coin_time = coin_time;
	}


	public String getBtnname() {
		return btnname;
	}

	public void setBtnname(String btnname) {
		this.btnname = btnname;
	}

	public String getBtnurl() {
		return btnurl;
	}

	public void setBtnurl(String btnurl) {
		this.btnurl = btnurl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	public UserTaskModle() {
	}
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	/**
	 * Fills coins, the stop flag and the message; the other strings stay null.
	 */
	public UserTaskModle(String coins, String is_stop, String msg) {
		this.coins = coins;
		this.is_stop = is_stop;
		this.msg = msg;
	}
	/**
	 * The message comes first and coins second, the reverse of the three-argument form, so
	 * swapping the arguments silently mixes the values.
	 */
	public UserTaskModle(String msg, String coins) {
		this.coins = coins;
		this.msg = msg;
	}
}
