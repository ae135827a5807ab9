/*
 * Wraps an AdMob interstitial behind the shared popup processor interface: topup builds the ad
 * object and its request and keeps both in fields, loadAd sends the stored request, and showAd
 * displays the ad once it has loaded. Each AdMob listener callback is logged and passed on to the
 * caller's AbsInterstitialADListener, if one was given. The calls must come in the order topup,
 * loadAd, showAd; before topup, both later methods find a null ad and do nothing.
 */
package com.talnobex.admob;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talnobex.common.AbsInterstitialADListener;
import com.talnobex.common.AbstractWMPopupSDKProcessor;

public class AdmobWMPopupSDKProcesser extends AbstractWMPopupSDKProcessor {

    /**
     * Gates every LogUtil call; when false, log output is dropped.
     */
    private boolean show_log = true;
    private InterstitialAd iad;
    private AdRequest adRequest;


    public AdmobWMPopupSDKProcesser(Activity context) {
        super(context);
    }


    /**
     * Each call replaces both fields with a new ad and request, so a later loadAd or showAd acts
     * only on the newest ad; the returned object is the same one kept in iad.
     */
    @Override
    public InterstitialAd topup(String appid, String positionId, final AbsInterstitialADListener absInterstitialADListener) {
        adRequest = new AdRequest.Builder()
                .addTestDevice("D93B7E0C6FAB4EB5D53B273C72E959A5")
                .build();
        iad = new InterstitialAd(activity);
        iad.setAdUnitId(positionId);
        iad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtil("广告加载完成--onAdLoaded");
                if (absInterstitialADListener != null)
                    absInterstitialADListener.onReceive();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil("广告加载失败--onAdFailedToLoad");
                // The AdMob error code is passed on as text, for example code 3 becomes the
                // message " error code3".
                if (absInterstitialADListener != null)
                    absInterstitialADListener.onNoAd(" error code" + errorCode);
            }

            @Override
            public void onAdOpened() {
                LogUtil("  在广告开始展示并铺满设备屏幕时，系统会调用此方法--onAdOpened");
                if (absInterstitialADListener != null)
                    absInterstitialADListener.onAdOpen();
            }

            // Leaving the app is reported to the caller as a click.
            @Override
            public void onAdLeftApplication() {
                LogUtil("  方法会在用户点击打开其他应用--onAdLeftApplication");
                if (absInterstitialADListener != null)
                    absInterstitialADListener.onADClicked();
            }

            @Override
            public void onAdClosed() {
                LogUtil("  此方法会在用户点按“关闭”图标或使用“返回”--onAdClosed");
                if (absInterstitialADListener != null)
                    absInterstitialADListener.onAdDismiss();
            }
        });
        return iad;

    }

    /**
     * Only starts the request; the result arrives later through onAdLoaded or onAdFailedToLoad,
     * which topup set up.
     */
    @Override
    public void loadAd() {
        if (iad != null) {
            iad.loadAd(adRequest);
        }
    }

    @Override
    public void showAd() {
        // When iad.isLoaded() returns false the call is dropped, not queued, so showAd has to be
        // called again later.
        if (iad != null && iad.isLoaded()) {
            iad.show();
        }
    }

    @Override
    public void closeAd() {
        if (iad != null) {

        }
    }

    @Override
    public void destroyAd() {
        if (iad != null) {

        }
    }

    private void LogUtil(String log) {
        if (show_log) {
            Log.d("AdmobWMPopupSDKPr", log);
        }
    }

    @Override
    public Object topupXunfei(ViewGroup container, String appId, String adUnitId, AbsInterstitialADListener listener) {
        return null;
    }

}
