// Stand-in for the WM ad SDK (com.talnobex.common.AbsInterstitialADListener).
package com.talnobex.common;

public abstract class AbsInterstitialADListener {
    public abstract void onReceive();

    public abstract void onNoAd(String message);

    public abstract void onAdOpen();

    public abstract void onADClicked();

    public abstract void onAdDismiss();
}
