/*
 * Shows an AdMob banner inside a container supplied by the caller and reports its events through a
 * WmBannerListener. banner builds a request and a new AdView, attaches a listener that logs each
 * event and passes most of them on, starts loading, and then puts the view into the container in
 * place of whatever it held. bannerDestroy releases the most recent AdView, which is kept in a
 * field between the two calls.
 */
package com.talnobex.admob;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talnobex.common.AbstractWMSDKProcessor;
import com.talnobex.common.WmAdCommonListener;
import com.talnobex.common.WmBannerListener;

public class AdmobWMSDKProcesser extends AbstractWMSDKProcessor {
    private AdView adView;
    private boolean show_log = true;

    public AdmobWMSDKProcesser(Activity context) {
        super(context);
    }

    @Override
    public void splash(Activity splashActivity, ViewGroup viewGroup, String appid, String positionId, WmAdCommonListener listener) {

    }

    /**
     * The listener callbacks call wmBannerListener without a null check, so a non-null listener is
     * required; calling banner again replaces adView, so bannerDestroy reaches only the newest
     * one.
     */
    @Override
    public void banner(ViewGroup viewGroup, String appId, String postionId, final WmBannerListener wmBannerListener) {
        LogUtil(appId + "---" + postionId);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("D93B7E0C6FAB4EB5D53B273C72E959A5")
                .build();
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(postionId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtil("广告加载完成--onAdLoaded");
                wmBannerListener.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil(" 广告请求失败--onAdFailedToLoad---" + errorCode);
                wmBannerListener.noAd("errorCode:" + errorCode);
            }

            @Override
            public void onAdOpened() {
                LogUtil("点按广告--onAdOpened");
                wmBannerListener.onClick();
            }

            // Opening another app is reported as adReceived, while a tap (onAdOpened) is reported
            // as onClick.
            @Override
            public void onAdLeftApplication() {
                LogUtil("此方法会于 onAdOpened() 之后在用户点击打开其他应用（例如，Google Play）时调用，--onAdLeftApplication");
                wmBannerListener.adReceived();
            }

            @Override
            public void onAdClosed() {
                LogUtil("在用户查看广告的目标网址后返回应用时--onAdClosed");
            }
        });
        adView.loadAd(adRequest);
        // Clearing first leaves the banner as the container's only child, even if banner is called
        // repeatedly.
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
    }


    @Override
    public void bannerDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    private void LogUtil(String log) {
        if (show_log) {
            Log.d("AdmobWMSDKProcesser", log);
        }
    }

}
