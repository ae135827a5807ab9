package com.melredor.zhuanba.bean;

/**
 * A picture for the pull-to-refresh header in the bottom menu config; nothing reads its fields yet.
 */
public class RefreshPicModle extends BaseModle {
}
