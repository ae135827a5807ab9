/*
 * Carries two raw string fields, adParams and postParams, that a SearchNavigationItemModle holds
 * as its params. The fields have package access, so code in this package can set them directly as
 * well as through the setters.
 */
package com.melredor.zhuanba.bean;

public class SearchNavigationItemParamsModle extends BaseModle{

	private static final long serialVersionUID = -6300861076111694933L;

	String adParams;
	
	String postParams;

	public String getAdParams() {
		return adParams;
	}

	public void setAdParams(String adParams) {
		this.adParams = adParams;
	}

	public String getPostParams() {
		return postParams;
	}

	public void setPostParams(String postParams) {
		this.postParams = postParams;
	}
}
