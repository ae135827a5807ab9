/*
 * Holds one search link entry: a type, a value, a display name, a picture, extra parameters and an
 * optional list of tags. The shorter constructors all forward to the five-argument one.
 */
package com.melredor.zhuanba.bean;

import java.util.LinkedList;

public class SearchUrlModle  extends BaseModle {

	private static final long serialVersionUID = 7101530295204386306L;

	private String type;
	
	private String value;
	
	private String name;
	
	private String pic;

	private String extendParams;

	/**
	 * No constructor sets the tags, so the list stays null until setTags is called.
	 */
	private LinkedList<SearchTagModle> tags;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getExtendParams() {
		return extendParams;
	}

	public void setExtendParams(String extendParams) {
		this.extendParams = extendParams;
	}

	public LinkedList<SearchTagModle> getTags() {
		return tags;
	}

	public void setTags(LinkedList<SearchTagModle> tags) {
		this.tags = tags;
	}


	public SearchUrlModle() {
		super();
	}

	/**
	 * Forwards to the five-argument form in that form's parameter order, with empty strings for
	 * extendParams and pic. For example ("a","b","c") gives type "a", value "b", name "c".
	 */
	public SearchUrlModle(String type, String value, String name) {
		this("",value, type, "", name);
	}

	/**
	 * Same as the three-argument form, but it forwards extendParams instead of an empty string.
	 */
	public SearchUrlModle(String type, String value, String name,String extendParams) {
		this(extendParams,value, type, "", name);
	}


	public SearchUrlModle(String extendParams,String value, String type,String pic, String name) {
		super();
		this.extendParams = extendParams;
		this.value = value;
		this.type = type;
		this.pic = pic;
		this.name = name;
	}
	
}
