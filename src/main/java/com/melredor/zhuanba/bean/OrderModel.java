/*
 * A read-only pair: a sort order's label and the value sent for it.
 */
package com.melredor.zhuanba.bean;

/**
 * A comment sort order: its label and the sort value sent to the server.
 */
public class OrderModel extends BaseModle {

    private String name;
    private String sort;

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }
}
