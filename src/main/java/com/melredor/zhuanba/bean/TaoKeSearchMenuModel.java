/*
 * Holds one section of a search menu: a title, a picture with a ratio string, a column count, a
 * list of banner entries, a list of coupon goods and two display switches. The constructor sets
 * the first four, and the rest keep their field defaults until their setters run.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

public class TaoKeSearchMenuModel extends BaseModle {

    public TaoKeSearchMenuModel() {
        super();
    }

    /**
     * Leaves pic_radio, the coupon goods, isOnlyShowImage and showTagsFlag at their field
     * defaults. The searchUrlModles argument holds BannerModle items, not SearchUrlModle.
     */
    public TaoKeSearchMenuModel(String title, String pic,String columnNum,List<BannerModle> searchUrlModles) {
        super();
        this.title = title;
        this.pic = pic;
        this.columnNum = columnNum;
        this.searchUrlModles = searchUrlModles;
    }

    private String title;
    private String pic;
    /**
     * Defaults to "8.43", kept as a string and not parsed in this class.
     */
    private String pic_radio = "8.43";
    private String columnNum;
    private List<BannerModle> searchUrlModles;
    /**
     * Set by neither constructor, so it is null until setSearchSuperCouponModles runs.
     */
    private List<YouHuiListModle> searchSuperCouponModles;
    private boolean isOnlyShowImage = false;
    /**
     * Defaults to the string "1" rather than a boolean, unlike isOnlyShowImage.
     */
    private String showTagsFlag = "1";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_radio() {
        return pic_radio;
    }

    public void setPic_radio(String pic_radio) {
        this.pic_radio = pic_radio;
    }

    public String getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(String columnNum) {
        this.columnNum = columnNum;
    }

    public List<BannerModle> getSearchUrlModles() {
        return searchUrlModles;
    }

    public void setSearchUrlModles(List<BannerModle> searchUrlModles) {
        this.searchUrlModles = searchUrlModles;
    }

    public List<YouHuiListModle> getSearchSuperCouponModles() {
        return searchSuperCouponModles;
    }

    public void setSearchSuperCouponModles(List<YouHuiListModle> searchSuperCouponModles) {
        this.searchSuperCouponModles = searchSuperCouponModles;
    }

    public boolean isOnlyShowImage() {
        return isOnlyShowImage;
    }

    /**
     * The setter drops the "is" prefix of the field, while the getter keeps it as isOnlyShowImage.
     */
    public void setOnlyShowImage(boolean onlyShowImage) {
        isOnlyShowImage = onlyShowImage;
    }

    public String getShowTagsFlag() {
        return showTagsFlag;
    }

    public void setShowTagsFlag(String showTagsFlag) {
        this.showTagsFlag = showTagsFlag;
    }

}
