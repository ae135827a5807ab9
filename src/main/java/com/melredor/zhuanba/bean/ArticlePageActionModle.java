/*
 * Holds an action, its name and separate parameter strings for iOS and Android. They are set by
 * the four-argument constructor or by the setters and returned unchanged.
 */
package com.melredor.zhuanba.bean;

public class ArticlePageActionModle extends BaseModle {
    /**
     * Setters assign their lower-case parameters to these capitalised fields without a this.
     * prefix, which works only because the names differ in case.
     */
    private String Action;
    private String ActionName;
    private String ActionParamsForIOS;
    private String ActionParamsForAndroid;

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getActionName() {
        return ActionName;
    }

    public void setActionName(String actionName) {
        ActionName = actionName;
    }

    public String getActionParamsForIOS() {
        return ActionParamsForIOS;
    }

    public void setActionParamsForIOS(String actionParamsForIOS) {
        ActionParamsForIOS = actionParamsForIOS;
    }

    public String getActionParamsForAndroid() {
        return ActionParamsForAndroid;
    }

    public void setActionParamsForAndroid(String actionParamsForAndroid) {
        ActionParamsForAndroid = actionParamsForAndroid;
    }

    public ArticlePageActionModle() {

    }

    /**
     * Stores the arguments as given, with no null or empty check.
     */
    public ArticlePageActionModle(String action, String actionName, String actionParamsForIOS, String actionParamsForAndroid) {
        Action = action;
        ActionName = actionName;
        ActionParamsForIOS = actionParamsForIOS;
        ActionParamsForAndroid = actionParamsForAndroid;
    }

}
