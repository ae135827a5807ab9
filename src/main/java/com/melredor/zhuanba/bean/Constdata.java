/*
 * Static switches and folder paths shared across the app. The two flags are plain mutable statics,
 * and the paths are built once, when the class loads.
 */
package com.melredor.zhuanba.bean;

import android.os.Environment;

/**
 * Build switches and the app's folders on the device.
 */
public class Constdata extends BaseModle {


    /** Debug build behaviour (cache always refreshed, stack traces printed); set from the settings at start. */
    public static boolean QMM_DEBUG = false;
    /** Shows tracking information on screen; set from the settings at start. */
    public static boolean QMM_SHOW_TRACK = false;

    /**
     * Resolved once at class load, and every path below is built on it. Each path keeps its own
     * trailing-slash rule, so code that joins file names must follow it.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/SampleApp";
    /** Saved and shared pictures (no trailing slash). */
    public static String DETAIL_IMAGES_LOCATION = ROOT + "/Download/Image";
    /** Cached icons of the bottom menu (with trailing slash). */
    public static String FIRST_TAOKA_BOTTOM_LOCATION = ROOT + "/Menu/";
    /** Downloaded task apps (no trailing slash). */
    public static String FILE_APK_DOWNLOAD = ROOT + "/Download/Apk";

}
