// Stand-in for the JD Kepler SDK (com.kepler.jd.login.KeplerApiManager): there is no JD app to open
// here, so openAppWebViewPage reports status 3 (no JD app) through the caller's OpenAppAction and
// starts no task.
package com.kepler.jd.login;

import android.content.Context;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final int STATUS_NO_JD_APP = 3;
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public KelperTask openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter,
                                         OpenAppAction action) {
        action.onStatus(STATUS_NO_JD_APP, "no JD app");
        return null;
    }
}
