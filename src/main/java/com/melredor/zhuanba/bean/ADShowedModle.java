/*
 * A plain holder with accessors: one record per interstitial banner already shown.
 */
package com.melredor.zhuanba.bean;

/**
 * A banner shown as an interstitial: its article id and the time until which it is not shown again.
 */
public class ADShowedModle extends BaseModle {

    private String article_id;
    /**
     * Stores the moment until which the banner is held back; nothing in this class checks it
     * against the clock.
     */
    private long endTime;

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
