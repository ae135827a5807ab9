/*
 * Pairs a category name with a LinkedList of CategoryModle entries, set through the two-argument
 * constructor or the setters.
 */
package com.melredor.zhuanba.bean;

import java.util.LinkedList;

public class CategoryListModle extends BaseModle{

    private static final long serialVersionUID = -8143748113731376849L;

    private String name;
    private LinkedList<CategoryModle> shops;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LinkedList<CategoryModle> getShops() {
        return shops;
    }

    public void setShops(LinkedList<CategoryModle> shops) {
        this.shops = shops;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through getShops.
     */
    public CategoryListModle(String name, LinkedList<CategoryModle> shops) {
        this.name = name;
        this.shops = shops;
    }
    public CategoryListModle() {

    }
}
