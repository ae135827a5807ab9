/*
 * A read-only holder of one navigation entry's value.
 */
package com.melredor.zhuanba.bean;

/**
 * A recommended navigation entry.
 */
public class RecommendNavigaitonModle extends BaseModle {

    private String value;

    public String getValue() {
        return value;
    }
}
