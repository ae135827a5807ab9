// Stand-in for the WM ad SDK (com.talnobex.common.AbstractWMPopupSDKProcessor): the base class of a
// network adapter that the SDK drives for interstitial ads.
package com.talnobex.common;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AbstractWMPopupSDKProcessor {
    protected Activity activity;

    public AbstractWMPopupSDKProcessor(Activity activity) {
        this.activity = activity;
    }

    public abstract Object topup(String appId, String positionId, AbsInterstitialADListener listener);

    public abstract void loadAd();

    public abstract void showAd();

    public abstract void closeAd();

    public abstract void destroyAd();

    public abstract Object topupXunfei(ViewGroup container, String appId, String adUnitId,
                                       AbsInterstitialADListener listener);
}
