/*
 * Carries a coupon's price, time and link as plain strings with no parsing or checks, filled
 * either by the setters or by the three-argument constructor.
 */
package com.melredor.zhuanba.bean;

/**
 * 领券实体类
 */
public class TaoKeTicketModel extends BaseModle {
	private String coupon_price;
	private String coupon_time;
	private String ticket_url;

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}

	public String getCoupon_time() {
		return coupon_time;
	}

	public void setCoupon_time(String coupon_time) {
		this.coupon_time = coupon_time;
	}

	public String getTicket_url() {
		return ticket_url;
	}

	public void setTicket_url(String ticket_url) {
		this.ticket_url = ticket_url;
	}

	public TaoKeTicketModel() {
		super();
	}

	/**
	 * Assigns the arguments in order, so callers must pass price, then time, then link; nulls are
	 * stored as given.
	 */
	public TaoKeTicketModel(String coupon_price, String coupon_time, String ticket_url) {
		super();
		this.coupon_price = coupon_price;
		this.coupon_time = coupon_time;
		this.ticket_url = ticket_url;
	}

}
