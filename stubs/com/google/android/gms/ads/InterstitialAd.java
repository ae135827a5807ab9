// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd): loadAd answers
// "no fill" through the AdListener on the main looper, and nothing is ever loaded to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Always false here, and show does nothing; the real ad reports true after a successful load
     * and shows it.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
