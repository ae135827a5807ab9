// Stand-in for the Clover ad SDK's core (com.bc.core.AdSdkCore), the part that talks to the ad
// service. There is no ad service here: every ad request is answered "no ad" through the
// request's AdResponseCallback on the main looper, and events go nowhere.
package com.bc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bc.common.util.AdLog;
import com.bc.loader.AdApkListener;
import com.bc.loader.AdInfo;
import com.bc.loader.AdRequestBean;
import com.bc.loader.CloverApi;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdSdkCore {
    private static final String TAG = "AdSdkCore";
    private static Context sAppContext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The application context the SDK was initialised with, or null. */
    public static Context getAppContext() {
        return sAppContext;
    }

    public void init(Map params) {
        Object context = params.get("appContext");
        if (context instanceof Context) {
            sAppContext = (Context) context;
        }
    }

    public void initConfigValue(Map<String, Object> params) {
    }

    public void setInterceptApk(boolean intercept) {
    }

    public void setAppCategory(String category) {
    }

    public void setAdApkListener(AdApkListener listener) {
    }

    public void setNeedAdPositionInfo(boolean need) {
    }

    /** The hardware address of wlan0 as aa:bb:cc:dd:ee:ff, or "" when there is none. */
    public String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            AdLog.error(TAG, "get mac address failed: " + e);
        }
        return "";
    }

    public void onAppEvent(Map<String, Object> params) {
    }

    public void onEvent(Map<String, Object> params) {
    }

    public void onBvgEvent(Map<String, Object> params, AdInfo.BvgCallBack callBack) {
    }

    public void launchWXMiniProgram(Map<String, Object> params) {
    }

    public String requestAd(AdRequestBean bean) {
        final String requestId = UUID.randomUUID().toString();
        final CloverApi.AdResponseCallback callback = bean.getAdResponseCallback();
        AdLog.d(TAG, "no ad for position " + bean.getAdPositionId());
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> response = new HashMap<String, Object>();
                    response.put("isSucceed", false);
                    response.put("requestId", requestId);
                    response.put("errMsg", "no ad");
                    callback.onResponse(response);
                }
            });
        }
        return requestId;
    }
}
