/*
 * Carries one description picture's url and size, and can turn itself into a row of the goods
 * detail list.
 */
package com.melredor.zhuanba.bean;

/**
 * A picture of a goods description, with its size.
 */
public class TaoKeDetailImgModel extends BaseModle {

    private String url;
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The picture as a full-width image row (article_flag "-2") of the goods detail list. */
    public YouHuiListModle toYouHuiListModel(String id) {
        // Builds a new row on every call, copying url, width and height unchanged. A 750×1000
        // picture gives a row with pic_width 750, pic_height 1000 and article_flag "-2".
        YouHuiListModle modle = new YouHuiListModle();
        modle.setArticle_id(id);
        modle.setArticle_flag("-2");
        modle.setArticle_pic(url);
        modle.setPic_width(width);
        modle.setPic_height(height);
        return modle;
    }

}
