/*
 * Models one banner entry as flat strings, several of which hold JSON text that helper methods
 * decode on demand. The section string is parsed into a BannerSectionModle. banner_params feeds
 * the head title, the interval unit and the task-award flag. The two track strings become maps,
 * from which getTrackEventName picks the event name. getBannerSectionObject, getBannerHeadTitle
 * and the track getters first treat a string that StringUtils.isEmpty reports empty, or the
 * literal "{}", as absent. dialogModles lets a banner carry a nested list of banners of the same
 * type.
 */
package com.melredor.zhuanba.bean;

import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BannerModle extends BaseModle {

    /**
     * A fixed serialization id keeps serialized instances readable across builds as long as this
     * value is unchanged.
     */
    private static final long serialVersionUID = -5201520618791804683L;
    private String banner_id;
    private String article_id;
    private String banner_vicetitle;
    private String banner_title;
    private String banner_pich;
    private String banner_picw;
    private String banner_pic;
    private String banner_pic_local_url;
    /**
     * getSeparateTimeMillis parses this string as an integer count of interval units.
     */
    private String banner_order;
    private String sub_type;
    private String sub_value;
    private String sub_name;
    private String banner_version;
    /**
     * JSON text read by getBannerHeadTitle (key headImg), getSeparateTimeMillis (key datetype) and
     * isTaskAwardHB (key isTaskAwardHB).
     */
    private String banner_params;
    private String banner_bg;
    private String banner_event_id;
    private String banner_flag;
    private String banner_section;
    private String show_track;
    private String click_track;
    private String banner_isv_code;
    private String banner_postModel;
    /**
     * Nested banners of the same type. No constructor sets this, so it stays null until
     * setDialogModles is called.
     */
    private List<BannerModle> dialogModles;
    public String getBanner_params() {
        return banner_params;
    }

    public void setBanner_params(String banner_params) {
        this.banner_params = banner_params;
    }

    public String getBanner_version() {
        return banner_version;
    }

    public void setBanner_version(String banner_version) {
        this.banner_version = banner_version;
    }

    public String getBanner_vicetitle() {
        return banner_vicetitle;
    }

    public void setBanner_vicetitle(String banner_vicetitle) {
        this.banner_vicetitle = banner_vicetitle;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public void setBanner_title(String banner_title) {
        this.banner_title = banner_title;
    }

    public String getBanner_pich() {
        return banner_pich;
    }

    public void setBanner_pich(String banner_pich) {
        this.banner_pich = banner_pich;
    }

    public String getBanner_picw() {
        return banner_picw;
    }

    public void setBanner_picw(String banner_picw) {
        this.banner_picw = banner_picw;
    }

    public String getBanner_pic() {
        return banner_pic;
    }

    public void setBanner_pic(String banner_pic) {
        this.banner_pic = banner_pic;
    }

    public String getBanner_pic_local_url() {
        return banner_pic_local_url;
    }

    public void setBanner_pic_local_url(String banner_pic_local_url) {
        this.banner_pic_local_url = banner_pic_local_url;
    }

    public String getBanner_order() {
        return banner_order;
    }

    public void setBanner_order(String banner_order) {
        this.banner_order = banner_order;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getSub_value() {
        return sub_value;
    }

    public void setSub_value(String sub_value) {
        this.sub_value = sub_value;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getBanner_bg() {
        return banner_bg;
    }

    public void setBanner_bg(String banner_bg) {
        this.banner_bg = banner_bg;
    }

    public String getBanner_event_id() {
        return banner_event_id;
    }

    public void setBanner_event_id(String banner_event_id) {
        this.banner_event_id = banner_event_id;
    }

    public String getBanner_flag() {
        return banner_flag;
    }

    public void setBanner_flag(String banner_flag) {
        this.banner_flag = banner_flag;
    }

    public String getBanner_section() {
        return banner_section;
    }

    public void setBanner_section(String banner_section) {
        this.banner_section = banner_section;
    }

    public String getClick_track() {
        return click_track;
    }

    public void setClick_track(String click_track) {
        this.click_track = click_track;
    }

    public String getShow_track() {
        return show_track;
    }

    public void setShow_track(String show_track) {
        this.show_track = show_track;
    }

    public String getBanner_postModel() {
        return banner_postModel;
    }

    public void setBanner_postModel(String post_model) { this.banner_postModel = post_model; }

    public String getBanner_isv_code() {
        return banner_isv_code;
    }

    public void setBanner_isv_code(String banner_isv_code) {
        this.banner_isv_code = banner_isv_code;
    }

    public List<BannerModle> getDialogModles() {
        return dialogModles;
    }

    public void setDialogModles(List<BannerModle> dialogModles) {
        this.dialogModles = dialogModles;
    }

    public BannerModle() {
    }


    /**
     * Leaves vicetitle, version, params, bg, event id, flag, section, both tracks, isv code and
     * postModel null.
     */
    public BannerModle(String banner_id, String article_id, String banner_title, String banner_pich, String banner_picw, String banner_pic, String banner_pic_local_url, String banner_order, String sub_type, String sub_value, String sub_name) {
        this.banner_id = banner_id;
        this.article_id = article_id;
        this.banner_title = banner_title;
        this.banner_pich = banner_pich;
        this.banner_picw = banner_picw;
        this.banner_pic = banner_pic;
        this.banner_pic_local_url = banner_pic_local_url;
        this.banner_order = banner_order;
        this.sub_type = sub_type;
        this.sub_value = sub_value;
        this.sub_name = sub_name;
    }

    /**
     * Parameter order differs from field order: banner_vicetitle comes after banner_title, and
     * click_track comes before show_track. Callers must therefore follow this signature rather
     * than the field list.
     */
    public BannerModle(String banner_id, String article_id, String banner_title,
                       String banner_vicetitle, String banner_pich, String banner_picw,
                       String banner_pic, String banner_pic_local_url, String banner_order,
                       String sub_type, String sub_value, String sub_name, String banner_version,
                       String banner_params, String banner_bg, String banner_event_id, String banner_flag,
                       String banner_section, String click_track, String show_track,String banner_isv_code) {
        this.banner_id = banner_id;
        this.article_id = article_id;
        this.banner_title = banner_title;
        this.banner_vicetitle = banner_vicetitle;
        this.banner_pich = banner_pich;
        this.banner_picw = banner_picw;
        this.banner_pic = banner_pic;
        this.banner_pic_local_url = banner_pic_local_url;
        this.banner_order = banner_order;
        this.sub_type = sub_type;
        this.sub_value = sub_value;
        this.sub_name = sub_name;
        this.banner_version = banner_version;
        this.banner_params = banner_params;
        this.banner_bg = banner_bg;
        this.banner_event_id = banner_event_id;
        this.banner_flag = banner_flag;
        this.banner_section = banner_section;
        this.click_track = click_track;
        this.show_track = show_track;
        this.banner_isv_code = banner_isv_code;
    }

    /**
     * Returns null for an empty or "{}" section string. Otherwise it builds a JSONObject and hands
     * it to JsonUtils.parseObject. Any exception from malformed JSON or from the mapping also
     * yields null, so callers must null-check.
     */
    public BannerSectionModle getBannerSectionObject(){
        BannerSectionModle bannerSectionModle=null;
        if (StringUtils.isEmpty(banner_section)||"{}".equals(banner_section))
            return bannerSectionModle;
        try {
            JSONObject object=new JSONObject(banner_section);
            bannerSectionModle= JsonUtils.parseObject(object,BannerSectionModle.class);
        } catch (Exception e) {
            return null;
        }
        return bannerSectionModle;
    }

    /**
     * Picks a title in three steps: the headImg value from banner_params when it is non-empty,
     * else sub_name when it starts with http, else banner_title. For example, params
     * {"headImg":"a.png"} gives a.png. Params "{}" with a sub_name that begins with http returns
     * that sub_name.
     */
    public String getBannerHeadTitle(){
        if (!StringUtils.isEmpty(banner_params)&&!"{}".equals(banner_params)){
            // A non-String value under headImg makes this cast throw ClassCastException to the
            // caller.
            String headTitle=(String) JsonUtils.toMap(banner_params).get("headImg");
            if (!StringUtils.isEmpty(headTitle))
                return headTitle;
        }
        // startsWith is case-sensitive, so only a lower-case http prefix counts; an https prefix
        // also matches because it begins with http.
        if (!StringUtils.isEmpty(sub_name)&&sub_name.startsWith("http"))
            return sub_name;
        return banner_title;
    }

    /**
     * show track object
     * @return
     */
    public HashMap<String,Object> getShowTrack(){
        // On this path an empty or "{}" string returns a fresh empty map instead of parsing, so
        // changes made to it are not kept.
        if (StringUtils.isEmpty(show_track)||"{}".equals(show_track))
            return new HashMap<>();
        return JsonUtils.toMap(show_track);
    }

    /**
     * click track object
     * @return
     */
    public HashMap<String,Object> getClickTrack(){
        if (StringUtils.isEmpty(click_track)||"{}".equals(click_track))
            return new HashMap<>();
        return JsonUtils.toMap(click_track);
    }

    /**
     * Returns the eventName entry when the map is non-null, non-empty and holds that key.
     * Otherwise it returns the fixed label 点击 when clickTrack is true and 曝光 when it is false. A
     * key mapped to null returns null, and a non-String value makes the cast throw.
     */
    public String getTrackEventName(HashMap<String,Object> hashMap,boolean clickTrack){
        if (hashMap!=null&&hashMap.size()>0&&hashMap.containsKey("eventName"))
            return (String) hashMap.get("eventName");
        if (clickTrack)
            return "点击";
        return "曝光";
    }

    /**
     * Converts banner_order into milliseconds using the datetype unit from banner_params, which
     * defaults to minute when absent. For example, order 3 with datetype hour gives 3*60*60*1000 =
     * 10800000. A non-numeric order, a value of zero or less, an unknown unit or any exception
     * yields 0.
     */
    public long getSeparateTimeMillis(){
        int separateInt=0;
        try {
            // Integer.parseInt throws NumberFormatException on null or non-numeric text, and the
            // catch turns that into 0.
            separateInt = Integer.parseInt(banner_order);
            if (separateInt<=0) return 0;
            String typeStr=JsonUtils.getParam(banner_params,"datetype");
            if (StringUtils.isEmpty(typeStr))
                typeStr="minute";
            if ("minute".equals(typeStr))
                return separateInt*60*1000L;
            if ("hour".equals(typeStr))
                return separateInt*60*60*1000L;
            if ("second".equals(typeStr))
                return separateInt*1000L;
            // separateInt*24*60*60 is computed in int before 1000L widens it, so it stays exact
            // only up to 24855 days (24855*86400 = 2147472000); larger counts wrap around.
            if ("day".equals(typeStr))
                return separateInt*24*60*60*1000L;
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * True only when isTaskAwardHB in banner_params equals the string "1". Any other value, a
     * missing key or an exception from JsonUtils.getParam gives false.
     */
    public boolean isTaskAwardHB(){
        try {
            if ("1".equals(JsonUtils.getParam(banner_params,"isTaskAwardHB")))
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
