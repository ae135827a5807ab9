/*
 * A read-only holder of a server message, with its type, texts, coin_time and a click action.
 * isNull tells callers when nothing is to be shown.
 */
package com.melredor.zhuanba.bean;

/**
 * A message the server asks the app to show (toastShow): type "0" plain, "1" task, "2" award, "3" banner.
 */
public class ToastModle extends BaseModle {

    private String type;
    private String msg;
    private String title;
    private String description;
    private String coin_time;
    private BannerModle clickAction;

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoin_time() {
        return coin_time;
    }

    public BannerModle getClickAction() {
        return clickAction;
    }

    /** True when there is nothing to show: no type and no message. */
    public boolean isNull() {
        // Both fields must be empty or null. Type "" with msg null gives true; type "0" with msg
        // null gives false, so a type alone counts as something to show.
        return (type == null || type.length() == 0) && (msg == null || msg.length() == 0);
    }

}
