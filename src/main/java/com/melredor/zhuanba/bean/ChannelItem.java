/*
 * Data for one tab. Only name can be read back here; id, order and selection have setters only.
 */
package com.melredor.zhuanba.bean;

/**
 * A tab of a channel bar.
 */
public class ChannelItem extends BaseModle {

    private int id;
    private String name;
    private int orderId;
    /**
     * Selection is kept as an int, not a boolean.
     */
    private int selected;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
