/*
 * Holds one search navigation group: a type, an order string, the index of the selected item, the
 * list of navigation items, an extra parameter string, an article id and a show-more flag. The
 * five-argument constructor fills all but the article id and the flag, and several accessors use
 * names that differ from their fields. Groups compare by their order parsed as an int, so a list
 * of them can be sorted with Collections.sort into ascending order of that number.
 */
package com.melredor.zhuanba.bean;

import android.support.annotation.NonNull;

import java.util.List;

public class SearchNavigatonNewModle extends BaseModle implements Comparable {

    private static final long serialVersionUID = 5807734993682474307L;

    private String article_id;

    private String type;

    /**
     * Read and written through getDefaultItemIndex and setDefaultItemIndex; the constructor's
     * defaultItemIndex argument lands here.
     */
    private String selectItemIndex;

    private String order;

    /**
     * Reached through getItemModles and setItemModles; the list is stored as given, not copied.
     */
    private List<SearchNavigationItemModle> items;

    /**
     * Starts false, and neither constructor touches it.
     */
    private boolean showMoreUp = false;

    /**
     * Reached through getSearchUrlNewParam and setSearchUrlNewParam.
     */
    private String params;

    public SearchNavigatonNewModle() {

    }

    public SearchNavigatonNewModle(String type, String defaultItemIndex, String order, List<SearchNavigationItemModle> itemModles, String searchUrlNewParam) {
        this.type = type;
        this.selectItemIndex = defaultItemIndex;
        this.order = order;
        this.items = itemModles;
        this.params = searchUrlNewParam;
    }

    public boolean isShowMoreUp() {
        return showMoreUp;
    }

    public void setShowMoreUp(boolean showMoreUp) {
        this.showMoreUp = showMoreUp;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultItemIndex() {
        return selectItemIndex;
    }

    public void setDefaultItemIndex(String defaultItemIndex) {
        this.selectItemIndex = defaultItemIndex;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public List<SearchNavigationItemModle> getItemModles() {
        return items;
    }

    public void setItemModles(List<SearchNavigationItemModle> itemModles) {
        this.items = itemModles;
    }

    public String getSearchUrlNewParam() {
        return params;
    }

    public void setSearchUrlNewParam(String searchUrlNewParam) {
        this.params = searchUrlNewParam;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // An argument of any other type throws ClassCastException here.
        SearchNavigatonNewModle modle = (SearchNavigatonNewModle) o;
        // Returns 1 when this order is greater than o's, 0 when equal, else -1. For example,
        // this 5 against o 3 gives 1. A null or non-numeric order on either side counts as -1.
        return Integer.compare(orderValue(getOrder()), orderValue(modle.getOrder()));
    }

    /**
     * Because the fallback is -1, an order of "-1" ties with an unparseable one, and padded text
     * such as " 5" also falls to -1, since parseInt does not trim spaces.
     */
    private static int orderValue(String order) {
        try {
            return Integer.parseInt(order);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
