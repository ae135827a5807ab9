/*
 * Callbacks an ad view uses to tell its host about failure, dismissal and clicks.
 */
package com.bc.loader.listener;

public interface AdListener {

    /**
     * 广告请求失败时回调接口
     */
    void onAdFailed(int code, String errorMsg);

    void onAdDismiss(int code);

    void onAdClick();
}
