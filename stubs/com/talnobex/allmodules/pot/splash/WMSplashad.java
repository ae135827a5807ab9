// Stand-in for the WM ad SDK (com.talnobex.allmodules.pot.splash.WMSplashad): the constructor
// requests the splash; with no ad service the listener is told "no ad" on the main looper.
package com.talnobex.allmodules.pot.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class WMSplashad {

    public WMSplashad(Activity activity, ViewGroup container, String appId, String sign, String positionId,
                      final WmAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWmAdfailed("no ad");
            }
        });
    }
}
