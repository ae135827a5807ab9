/*
 * Carries one search tag's display data as strings: a title and display title, a tag id, an image,
 * a url, a mall region and a link type with its value, filled by the nine-argument constructor or
 * one by one through the setters.
 */
package com.melredor.zhuanba.bean;

public class SearchTagModle  extends BaseModle{

	private static final long serialVersionUID = 1507625007752237824L;
	private String title;
	private String display_title;
	private String tag_id;
	private String obviously;
	
	private String url;
	private String mall_region;
	private String link_value;
	private String link_type;

	private String img;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDisplay_title() {
		return display_title;
	}

	public void setDisplay_title(String display_title) {
		this.display_title = display_title;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getObviously() {
		return obviously;
	}

	public void setObviously(String obviously) {
		this.obviously = obviously;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMall_region() {
		return mall_region;
	}

	public void setMall_region(String mall_region) {
		this.mall_region = mall_region;
	}

	public String getLink_value() {
		return link_value;
	}

	public void setLink_value(String link_value) {
		this.link_value = link_value;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * The no-argument form leaves every field null until the setters fill them.
	 */
	public SearchTagModle() {
		super();
	}
	/**
	 * Arguments come in a different order from the fields: img is fifth, after obviously and
	 * before url. A call that follows field order would therefore put the url into img.
	 */
	public SearchTagModle(String title, String display_title, String tag_id,
			String obviously,String img,
			String url, String mall_region, String link_value, String link_type) {
		super();
		this.title = title;
		this.display_title = display_title;
		this.tag_id = tag_id;
		this.obviously = obviously;


		this.img = img;

		this.url = url;
		this.mall_region = mall_region;
		this.link_value = link_value;
		this.link_type = link_type;
	}
}
