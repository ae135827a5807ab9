/*
 * A read-only holder: it has only getters, so its name and selected state come from whatever fills
 * its fields.
 */
package com.melredor.zhuanba.bean;

/**
 * A category choice with its selected state.
 */
public class CategoryItemModle extends BaseModle {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
