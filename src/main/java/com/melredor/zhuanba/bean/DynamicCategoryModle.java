/*
 * A read-only holder of a forum section's icon, name, description and youhuitype, with its own
 * child sections.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

/**
 * A forum section a post can go to; sections may have child sections.
 */
public class DynamicCategoryModle extends BaseModle {

    private String icon;
    private String name;
    private String description;
    private String youhuitype;
    /**
     * Children are the same type, so sections can nest to any depth. The list is null unless the
     * data filled it.
     */
    private List<DynamicCategoryModle> child;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getYouhuitype() {
        return youhuitype;
    }

    public List<DynamicCategoryModle> getChild() {
        return child;
    }
}
