/*
 * Holds the home page setup: a banner section, an ordered list of banners, and the position at
 * which user dynamics are shown.
 */
package com.melredor.zhuanba.bean;

import java.util.LinkedList;

/**
 *  首页配置
 */
public class HomeModle extends BaseModle{

	private BannerSectionModle bannerSectionContent;
	private LinkedList<BannerModle> bannerList;
	/**用户动态展示的位置*/
	private int dynamicLocation = -1;

	public HomeModle(){}
	/**
	 * Sets only the two banner parts; dynamicLocation keeps its -1 default, just as with the empty
	 * constructor.
	 */
	public HomeModle(BannerSectionModle bannerSectionContent , LinkedList<BannerModle> bannerList){
		this.bannerSectionContent = bannerSectionContent;
		this.bannerList = bannerList;
	}

	public BannerSectionModle getBannerSectionContent() {
		return bannerSectionContent;
	}
	public void setBannerSectionContent(BannerSectionModle bannerSectionContent) {
		this.bannerSectionContent = bannerSectionContent;
	}
	public LinkedList<BannerModle> getBannerList() {
		return bannerList;
	}
	public void setBannerList(LinkedList<BannerModle> bannerList) {
		this.bannerList = bannerList;
	}
	public int getDynamicLocation() {
		return dynamicLocation;
	}
	public void setDynamicLocation(int dynamicLocation) {
		this.dynamicLocation = dynamicLocation;
	}
}
