/*
 * Holds one item of a personal-center list, extending BaseModle, with plain accessors. It carries
 * an int icon, text fields and a nested BannerModle reference.
 */
package com.melredor.zhuanba.bean;

public class MyCenterItemModle extends BaseModle {

    /**
     * An int rather than a String, so an unset icon reads 0.
     */
    private int icon;
    private String shareFlag;
    private String tip_number;
    private String login_type;
    private String login_type_name;

    /**
     * setModle stores the given reference and getModle returns that same object, so changes made
     * through either side are shared.
     */
    private BannerModle modle;
    private String tip_note;

    public String getTip_note() {
        return tip_note;
    }

    public void setTip_note(String tip_note) {
        this.tip_note = tip_note;
    }

    public BannerModle getModle() {
        return modle;
    }

    public void setModle(BannerModle modle) {
        this.modle = modle;
    }

    public String getTip_number() {
        return tip_number;
    }

    public void setTip_number(String tip_number) {
        this.tip_number = tip_number;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getLogin_type_name() {
        return login_type_name;
    }

    public void setLogin_type_name(String login_type_name) {
        this.login_type_name = login_type_name;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }


}
