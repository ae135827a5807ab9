// Stand-in for the WM ad SDK (com.talnobex.allmodules.pot.reward.WMRewardVideoAd): the constructor
// loads and shows the video; with no ad service the listener gets onAdError on the main looper.
package com.talnobex.allmodules.pot.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WMRewardVideoAd {

    public WMRewardVideoAd(Activity activity, String adId, String sign, String appId, int orientation,
                           String userId, final WmRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError("no ad");
            }
        });
    }
}
