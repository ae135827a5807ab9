/*
 * A read-only holder of a finished task's order id, task name, award, title and a banner shown
 * with it.
 */
package com.melredor.zhuanba.bean;

/**
 * The award of a finished third-party task.
 */
public class TaskAwardModle extends BaseModle {

    private String taskOrderId;
    private String taskname;
    /**
     * The award is kept as a string, as received.
     */
    private String taskaward;
    private String title;
    private BannerModle banner;

    public String getTaskOrderId() {
        return taskOrderId;
    }

    public String getTaskname() {
        return taskname;
    }

    public String getTaskaward() {
        return taskaward;
    }

    public String getTitle() {
        return title;
    }

    public BannerModle getBanner() {
        return banner;
    }
}
