/*
 * Holds one search-navigation cell (type, content, order, title, refresh type, params) and orders
 * cells by their numeric order string through compareTo. The two constructors take overlapping
 * arguments in different orders, and only the second sets refreshType.
 */
package com.melredor.zhuanba.bean;

import android.support.annotation.NonNull;

public class SearchNavigationItemModle extends BaseModle implements Comparable{
	
	
	private static final long serialVersionUID = -1890987976281070393L;
	
	private String cellType;
	
	private String content;
	
	/**
	 * Kept as text and parsed in compareTo, so it must be a decimal int string such as "3"; "03"
	 * also parses to 3.
	 */
	private String order;
	
	private String title;
	
	private String refreshType;
	
	private SearchNavigationItemParamsModle params;
	
	
	/**
	 * Leaves every field null, so compareTo on such an item fails to parse order.
	 */
	public SearchNavigationItemModle(){
		
	}
	
	/**
	 * refreshType stays null. Note that order comes before title and content here, unlike the
	 * six-argument constructor.
	 */
	public SearchNavigationItemModle(String cellType, String order, String title, String content, SearchNavigationItemParamsModle params) {
		super();
		this.cellType = cellType;
		this.content = content;
		this.order = order;
		this.title = title;
		this.params = params;
	}
	
	/**
	 * Argument order is cellType, content, order, title, refreshType, params. All but params are
	 * Strings, so swapped arguments still compile.
	 */
	public SearchNavigationItemModle(String cellType, String content, String order, String title, String refreshType, SearchNavigationItemParamsModle params) {
		super();
		this.cellType = cellType;
		this.content = content;
		this.order = order;
		this.title = title;
		this.refreshType = refreshType;
		this.params = params;
	}

	public String getCellType() {
		return cellType;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public SearchNavigationItemParamsModle getParams() {
		return params;
	}

	public void setParams(SearchNavigationItemParamsModle params) {
		this.params = params;
	}

	public String getRefreshType() {
		return refreshType;
	}

	public void setRefreshType(String refreshType) {
		this.refreshType = refreshType;
	}

	/**
	 * order is parsed as an int. If either value fails to parse, both are treated as -1, and the
	 * result is 0.
	 */
	@Override
	public int compareTo(@NonNull Object another) {
		// Throws ClassCastException for any other type. A null argument passes the cast, then
		// fails inside the try below, so comparing with null returns 0.
		SearchNavigationItemModle model = (SearchNavigationItemModle)another;
		int compareTo = -1;
		int otherOrder;
		int thisOder;
        try {
            // For example, this "5" against other "2" returns 1, placing this item after the other
            // when sorted.
            otherOrder = Integer.parseInt(model.getOrder());
        	thisOder = Integer.parseInt(this.getOrder());
        } catch (Exception e) {
            e.printStackTrace();
            otherOrder = -1;
            thisOder = -1;
        }
        // Returns 1 when the other's order is less than this one's, 0 when equal, otherwise -1, so
        // items sort by ascending order.
        return otherOrder < thisOder ? 1 : (otherOrder == thisOder ? 0 : compareTo);
	}
}
