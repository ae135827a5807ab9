// Stand-in for the WM ad SDK (com.talnobex.common.WmBannerListener).
package com.talnobex.common;

public interface WmBannerListener {
    void show();

    void noAd(String message);

    void onClick();

    void adReceived();
}
