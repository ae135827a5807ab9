/*
 * Holds one comment and its display data as string fields with get/set pairs, and has no logic
 * beyond a few default values. A comment can hold other comments of the same type: child_data for
 * replies and parent_data for the comments it answers, so a thread is a tree of these objects
 * built by whoever fills them. Neither setter links the two directions, so a reply placed in
 * child_data does not get this comment in its parent_data unless the caller sets it too. Values
 * that look numeric, such as the counts, floor, depth and level, are kept as strings and must be
 * parsed by the reader.
 */
package com.melredor.zhuanba.bean;

import java.util.LinkedList;
import java.util.List;

public class CommentModle extends BaseModle {
	/**
	 * Java serialization compares this value when an instance is read back; changing it stops
	 * instances written earlier from being read.
	 */
	private static final long serialVersionUID = -986391815520200698L;
	private String comment_id;
	private String user_id;
	private String user_smzdm_id;
	private String comment_author;
	private String comment_content;
	private String comment_parentid;
	private String comment_parent_ids;
	/**
	 * The support and oppose counts start as "0", so a comment whose data leaves them out shows
	 * zero instead of null. They stay strings, so adding a vote means parsing, adding and storing
	 * the text again, for example "0" becomes "1".
	 */
	private String support_count = "0";
	private String oppose_count = "0";
	private String comment_date;
	private String format_date;
	private String format_date_client;
	private String ding_class;
	private String post_author;
	private String has_christmas_hat;
	private String floor;
	private String head;
	private String depth;
	private String level_logo;
	private String level;
	private String official;
	private String have_current_user;
	private String is_anonymous;
	private String from_client_version;
	private String from_client;
	private String post_title;
	private String article_id;
	private String replyNum;
	/**
	 * Both thread lists stay null until set, so callers must check for null before walking them;
	 * this class puts no limit on how deep replies nest.
	 */
	private List<CommentModle> child_data;//子回复
	/**
	 * Declared as LinkedList rather than List, so getParent_data gives callers the list's
	 * insert-at-head and remove-from-either-end operations without a cast.
	 */
	private LinkedList<CommentModle> parent_data;//父评论
	
	
	/**
	 * isUser defaults to "1" when nothing sets it, while flag and userlevel have no default and
	 * stay null.
	 */
	private String isUser = "1";
	private String flag;
	private String userlevel;
	/**
	 * The only boolean among the comment's flags; it starts false and is read through isZaned and
	 * written through setZaned, the boolean-style accessor names.
	 */
	private boolean isZaned=false;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	
	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_smzdm_id() {
		return user_smzdm_id;
	}

	public void setUser_smzdm_id(String user_smzdm_id) {
		this.user_smzdm_id = user_smzdm_id;
	}

	public String getComment_author() {
		return comment_author;
	}

	public void setComment_author(String comment_author) {
		this.comment_author = comment_author;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_parentid() {
		return comment_parentid;
	}

	public void setComment_parentid(String comment_parentid) {
		this.comment_parentid = comment_parentid;
	}

	public String getComment_parent_ids() {
		return comment_parent_ids;
	}

	public void setComment_parent_ids(String comment_parent_ids) {
		this.comment_parent_ids = comment_parent_ids;
	}

	public String getSupport_count() {
		return support_count;
	}

	public void setSupport_count(String support_count) {
		this.support_count = support_count;
	}

	public String getOppose_count() {
		return oppose_count;
	}

	public void setOppose_count(String oppose_count) {
		this.oppose_count = oppose_count;
	}

	public String getComment_date() {
		return comment_date;
	}

	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}

	public String getFormat_date() {
		return format_date;
	}

	public void setFormat_date(String format_date) {
		this.format_date = format_date;
	}

	public String getFormat_date_client() {
		return format_date_client;
	}

	public void setFormat_date_client(String format_date_client) {
		this.format_date_client = format_date_client;
	}

	public String getDing_class() {
		return ding_class;
	}

	public void setDing_class(String ding_class) {
		this.ding_class = ding_class;
	}

	
	public String getPost_author() {
		return post_author;
	}

	public void setPost_author(String post_author) {
		this.post_author = post_author;
	}

	public String getHas_christmas_hat() {
		return has_christmas_hat;
	}

	public void setHas_christmas_hat(String has_christmas_hat) {
		this.has_christmas_hat = has_christmas_hat;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getDepth() {
		return depth;
	}

	public void setDepth(String depth) {
		this.depth = depth;
	}

	public String getLevel_logo() {
		return level_logo;
	}

	public void setLevel_logo(String level_logo) {
		this.level_logo = level_logo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getOfficial() {
		return official;
	}

	public void setOfficial(String official) {
		this.official = official;
	}

	public String getHave_current_user() {
		return have_current_user;
	}

	public void setHave_current_user(String have_current_user) {
		this.have_current_user = have_current_user;
	}

	public String getIs_anonymous() {
		return is_anonymous;
	}

	public void setIs_anonymous(String is_anonymous) {
		this.is_anonymous = is_anonymous;
	}

	public String getFrom_client_version() {
		return from_client_version;
	}

	public void setFrom_client_version(String from_client_version) {
		this.from_client_version = from_client_version;
	}

	public String getFrom_client() {
		return from_client;
	}

	public void setFrom_client(String from_client) {
		this.from_client = from_client;
	}

	/**
	 * Returns the same LinkedList last passed to setParent_data, or null if none was set.
	 */
	public LinkedList<CommentModle> getParent_data() {
		return parent_data;
	}

	public void setParent_data(LinkedList<CommentModle> parent_data) {
		this.parent_data = parent_data;
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public List<CommentModle> getChild_data() {
		return child_data;
	}

	/**
	 * Stores the caller's list as is, without copying, so later changes made through either
	 * reference show in both.
	 */
	public void setChild_data(List<CommentModle> child_data) {
		this.child_data = child_data;
	}

	public String getIsUser() {
		return isUser;
	}

	public void setIsUser(String isUser) {
		this.isUser = isUser;
	}

	/**
	 * Returns the plain boolean directly, so unlike the string flags it can never be null.
	 */
	public boolean isZaned() {
		return isZaned;
	}

	public void setZaned(boolean isZaned) {
		this.isZaned = isZaned;
	}

	public String getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(String userlevel) {
		this.userlevel = userlevel;
	}

}
