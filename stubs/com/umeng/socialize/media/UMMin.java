// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMMin): a WeChat mini-program card.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private final String url;
    private String path;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
