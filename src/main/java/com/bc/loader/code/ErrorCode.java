/*
 * Maps the numeric ad error codes to short English messages and builds the lookup table lazily on
 * the first lookup.
 */
package com.bc.loader.code;

import android.util.SparseArray;

public class ErrorCode {
    public static final int CODE_UNKONWN = 1000; // 由于一些未知异常导致错误
    public static final int CODE_REQUEST_TIMEOUT = 1001; // 网络请求超时
    public static final int CODE_NO_AD_FILL = 1002; // 无广告填充
    public static final int CODE_LOAD_IMAGE_FAILED = 1003; // 广告图片下载失败
    public static final int CODE_ACTIVITY_DESTROYED = 1004; // activity已经被销毁
    public static final int CODE_CONTAINER_NOT_VISIBILITY = 1005; // 广告容器不可见
    public static final int CODE_CONTAINER_WIDTH_OR_HEIGHT_INVALID = 1006; // 广告容器宽高不对

    private static SparseArray<String> errorMessages;

    /**
     * Returns the stored message for a known code and "unknown error" for anything else.
     * CODE_UNKONWN (1000) has no entry, so it also yields "unknown error"; 1002 yields "no ad
     * fill".
     */
    public static String getErrorMsg(int errorCode) {
        init();
        if (errorMessages != null) {
            if (errorMessages.indexOfKey(errorCode) >= 0) {
                return errorMessages.get(errorCode);
            }
        }

        return "unknown error";
    }

    /**
     * The table is filled only on the first call; after that the map is non-null and the method
     * returns at once.
     */
    private static void init() {
        if (errorMessages == null) {
            errorMessages = new SparseArray<>();
            errorMessages.put(CODE_REQUEST_TIMEOUT, "request time out");
            errorMessages.put(CODE_NO_AD_FILL, "no ad fill");
            errorMessages.put(CODE_LOAD_IMAGE_FAILED, "load image failed");
            errorMessages.put(CODE_ACTIVITY_DESTROYED, "activity is destroyed");
            errorMessages.put(CODE_CONTAINER_NOT_VISIBILITY, "container not visibility");
            errorMessages.put(CODE_CONTAINER_WIDTH_OR_HEIGHT_INVALID, "container width or height invalid");
        }
    }
}
