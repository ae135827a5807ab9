// Stand-in for the MiDong task-ad SDK (com.mdad.sdk.mdsdk.AdManager): no task service here, so a
// list request answers onLoadAdFailure and a download answers onDownloadFail, on the main looper.
package com.mdad.sdk.mdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mdad.sdk.mdsdk.common.AdData;

public class AdManager {
    private static AdManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppDownloadListener downloadListener;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context, String appId, String userId, String appSecret) {
    }

    public void getAdListAsync(Activity activity, GetAdListListener listener, int page, int pageSize) {
        answerFailure(listener);
    }

    public void getSignListAsync(Activity activity, GetAdListListener listener, int page, int pageSize) {
        answerFailure(listener);
    }

    private void answerFailure(final GetAdListListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadAdFailure();
            }
        });
    }

    public void setDownloadListener(AppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setRewardListener(RewardListener listener) {
    }

    public void openJsTask(Activity activity, AdData.JsParamsBean params) {
    }

    public void openOrDownLoadApps(Activity activity, final AdData ad, int type) {
        final AppDownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFail(ad.getId());
            }
        });
    }

    public void onAppExit() {
    }

    public void commonTaskExit() {
    }
}
