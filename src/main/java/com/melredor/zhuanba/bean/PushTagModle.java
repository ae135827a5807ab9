/*
 * Describes one tag or tracking instruction, as consumed by RequestModle.setSuperPropertiesData
 * and setTags. There, tagProperty selects handling codes, tagAction "2" means remove, and
 * trackContent is parsed as JSON into a map.
 */
package com.melredor.zhuanba.bean;

public class PushTagModle extends BaseModle {
    private String tagName;
    private String keyword;
    private String tagAction;
    /**
     * A comma-separated list of codes such as "1,3". RequestModle treats an empty value as "2" and
     * ignores codes other than "1" to "4".
     */
    private String tagProperty;
    private String trackEventName;
    /**
     * A JSON object string. Each of its key-value pairs is merged into events, preferences or URL
     * parameters, depending on the tagProperty code.
     */
    private String trackContent;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTagAction() {
        return tagAction;
    }

    public void setTagAction(String tagAction) {
        this.tagAction = tagAction;
    }

    public String getTagProperty() {
        return tagProperty;
    }

    public void setTagProperty(String tagProperty) {
        this.tagProperty = tagProperty;
    }

    public String getTrackEventName() {
        return trackEventName;
    }

    public void setTrackEventName(String trackEventName) {
        this.trackEventName = trackEventName;
    }

    public String getTrackContent() {
        return trackContent;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }
}
