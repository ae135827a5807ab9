/*
 * Groups a list of YouHuiListModle items under one type code and one type name, with accessors and
 * an all-fields constructor.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

/**
 * 福利原始数据 List<YouHuiListModle> items;
 */
public class FuLiModle extends BaseModle{
	private List<YouHuiListModle> items;
	private String youhuitype;
	private String youhuitypename;
	
	public List<YouHuiListModle> getItems() {
		return items;
	}
	public void setItems(List<YouHuiListModle> items) {
		this.items = items;
	}
	
	public String getYouhuitype() {
		return youhuitype;
	}
	public void setYouhuitype(String youhuitype) {
		this.youhuitype = youhuitype;
	}
	public String getYouhuitypename() {
		return youhuitypename;
	}
	public void setYouhuitypename(String youhuitypename) {
		this.youhuitypename = youhuitypename;
	}
	
	/**
	 * Stores the given list itself without copying; with the empty constructor, items stays null
	 * until set.
	 */
	public FuLiModle(List<YouHuiListModle> items, String youhuitype,
			String youhuitypename) {
		super();
		this.items = items;
		this.youhuitype = youhuitype;
		this.youhuitypename = youhuitypename;
	}
	public FuLiModle() {
		super();
	}
	
}
