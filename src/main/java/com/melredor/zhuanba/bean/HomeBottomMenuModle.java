/*
 * Holds the bottom navigation bar: its items, selected and tint colors and a tab bar version, plus
 * a separate refresh picture version with its own list of RefreshPicModle.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

/**
 * 底部导航菜单
 */
public class HomeBottomMenuModle extends BaseModle {

	/**
	 * Java serialization compares this value when an instance is read back; changing it stops
	 * instances written earlier from being read.
	 */
	private static final long serialVersionUID = -8838603894389235090L;
	private List<HomeBottomMenuItemModel> items;
	private String selectedColor;
	private String tintColor;
	private String tabbarVersion;

	private String refreshPicVersion;

	private List<RefreshPicModle> refreshPicModles;
	

	public List<HomeBottomMenuItemModel> getItems() {
		return items;
	}

	public void setItems(List<HomeBottomMenuItemModel> items) {
		this.items = items;
	}

	public String getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}

	public String getTintColor() {
		return tintColor;
	}

	public void setTintColor(String tintColor) {
		this.tintColor = tintColor;
	}

	public String getTabbarVersion() {
		return tabbarVersion;
	}

	public void setTabbarVersion(String tabbarVersion) {
		this.tabbarVersion = tabbarVersion;
	}

	public String getRefreshPicVersion() {
		return refreshPicVersion;
	}

	public void setRefreshPicVersion(String refreshPicVersion) {
		this.refreshPicVersion = refreshPicVersion;
	}

	public List<RefreshPicModle> getRefreshPicModles() {
		return refreshPicModles;
	}

	public void setRefreshPicModles(List<RefreshPicModle> refreshPicModles) {
		this.refreshPicModles = refreshPicModles;
	}

	public HomeBottomMenuModle() {
		super();
	}

	/**
	 * Sets only the items, the two colors and the tab bar version; refreshPicVersion and
	 * refreshPicModles stay null until their setters run. The parameters put tabbarVersion before
	 * tintColor, unlike the field order, and all three are strings, so swapped arguments still
	 * compile.
	 */
	public HomeBottomMenuModle(List<HomeBottomMenuItemModel> items,
			String selectedColor, String tabbarVersion, String tintColor) {
		super();
		this.items = items;
		this.selectedColor = selectedColor;
		this.tabbarVersion = tabbarVersion;
		this.tintColor = tintColor;
	}

	/**
	 * Static accessor that hands out the private serialization id constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
