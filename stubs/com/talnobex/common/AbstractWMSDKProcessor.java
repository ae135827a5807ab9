// Stand-in for the WM ad SDK (com.talnobex.common.AbstractWMSDKProcessor): the base class of a
// network adapter that the SDK drives for splash and banner ads.
package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AbstractWMSDKProcessor {
    protected Activity activity;

    public AbstractWMSDKProcessor(Activity activity) {
        this.activity = activity;
    }

    public abstract void splash(Activity splashActivity, ViewGroup viewGroup, String appId, String positionId,
                                WmAdCommonListener listener);

    public abstract void banner(ViewGroup viewGroup, String appId, String positionId, WmBannerListener listener);

    public abstract void bannerDestroy();
}
