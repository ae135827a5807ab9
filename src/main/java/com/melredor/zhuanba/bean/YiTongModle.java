/*
 * A read-only holder of one task-wall app: its display name, package name and icon url.
 */
package com.melredor.zhuanba.bean;

/**
 * An app offered by the YiTong task wall.
 */
public class YiTongModle extends BaseModle {

    private String name;
    private String packageName;
    private String icon_url;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
