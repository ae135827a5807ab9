/*
 * A read-only holder of a mall's names, site, isKfc mark and images, plus a letter that the list
 * sets for its index.
 */
package com.melredor.zhuanba.bean;

/**
 * A mall or store in the mall lists and search; sortLetters is set by the list for the letter index.
 */
public class SearchMallModle extends BaseModle {

    private String name;
    private String ename;
    private String site;
    private String isKfc;
    private String img;
    /**
     * Image height and width arrive as strings, so callers must parse them before using them as
     * sizes.
     */
    private String img_h;
    private String img_w;
    private String background_img;
    /**
     * The only field with a setter: the list computes it; it is not read from the data.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public String getEname() {
        return ename;
    }

    public String getSite() {
        return site;
    }

    public String getIsKfc() {
        return isKfc;
    }

    public String getImg() {
        return img;
    }

    public String getImg_h() {
        return img_h;
    }

    public String getImg_w() {
        return img_w;
    }

    public String getBackground_img() {
        return background_img;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
