// Stand-in for the ZhongYi integral-wall SDK com.erm.integralwall (obfuscated core.d): no wall
// service here, so every request answers its callback's failure on the main looper.
package com.erm.integralwall.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.erm.integralwall.core.a.c_2;
import com.erm.integralwall.core.d.a_2;
import com.erm.integralwall.core.request.b_2;

import org.json.JSONObject;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static d_2 a() {
        return INSTANCE;
    }

    /** Init. */
    public void a(Context context, String channel, a_2.a_3 settings) {
    }

    /** Ad list. */
    public void a(b_2<JSONObject> callback) {
        fail(callback);
    }

    /** Ad detail. */
    public void a(String adId, b_2<JSONObject> callback) {
        fail(callback);
    }

    /** Download address of an ad. */
    public void a(String adsId, String packageName, b_2<JSONObject> callback) {
        fail(callback);
    }

    /** Download. */
    public void a(String url, String dir, String title, String packageName, final c_2 listener,
                  boolean install, String adsId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.b("no download service");
            }
        });
    }

    private void fail(final b_2<JSONObject> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(new VolleyError("no ad"));
            }
        });
    }
}
