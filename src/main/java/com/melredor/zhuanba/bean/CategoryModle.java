/*
 * A read-only holder of a category's id, name and image; with no setters, its values come from
 * whatever fills the fields.
 */
package com.melredor.zhuanba.bean;

/**
 * A category in the category lists.
 */
public class CategoryModle extends BaseModle {

    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
