/*
 * Holds the top of a search home menu: a total count string, a title and link for the right-hand
 * entry, and the list of menu sections built from TaoKeSearchMenuModel.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

public class TaoKeSearchHomeMenuModel extends BaseModle {

    private String quan_total_count;
    private String right_title;
    private String right_url;

    public String getQuan_total_count() {
        return quan_total_count;
    }

    public void setQuan_total_count(String quan_total_count) {
        this.quan_total_count = quan_total_count;
    }

    public String getRight_title() {
        return right_title;
    }

    public void setRight_title(String right_title) {
        this.right_title = right_title;
    }

    public String getRight_url() {
        return right_url;
    }

    public void setRight_url(String right_url) {
        this.right_url = right_url;
    }

    public TaoKeSearchHomeMenuModel() {
        super();
    }

    public List<TaoKeSearchMenuModel> getTaoKeSearchMenuModels() {
        return taoKeSearchMenuModels;
    }

    public void setTaoKeSearchMenuModels(List<TaoKeSearchMenuModel> taoKeSearchMenuModels) {
        this.taoKeSearchMenuModels = taoKeSearchMenuModels;
    }
    /**
     * Declared after its accessors; with the no-argument constructor it stays null until set.
     */
    private List<TaoKeSearchMenuModel> taoKeSearchMenuModels;

    /**
     * Takes right_url before right_title, the opposite of the field order, so swapping the two
     * arguments swaps the title and the link.
     */
    public TaoKeSearchHomeMenuModel(String quan_total_count, String right_url,String right_title, List<TaoKeSearchMenuModel> taoKeSearchMenuModels) {
        super();
        this.quan_total_count = quan_total_count;
        this.right_url = right_url;
        this.right_title = right_title;
        this.taoKeSearchMenuModels = taoKeSearchMenuModels;
    }

}
