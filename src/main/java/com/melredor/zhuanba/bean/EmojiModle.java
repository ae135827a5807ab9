/*
 * A key and text pair for one emoji. The no-argument constructor leaves both null for code that
 * fills the fields afterwards.
 */
package com.melredor.zhuanba.bean;

/**
 * One emoji: its key (the file f<key>.png) and the text it stands for.
 */
public class EmojiModle extends BaseModle {

    private String key;
    private String value;

    public EmojiModle() {
    }

    public EmojiModle(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
