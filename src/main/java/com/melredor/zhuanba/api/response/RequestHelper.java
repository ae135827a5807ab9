/*
 * Sits between a request's raw JSON body and the Handler that gets its result. handleResponse
 * parses the body, lets the request's ResponseParser fill a Bundle, decides success and posts a
 * Message with the request's what code. Bodies that succeed live are stored in one
 * SharedPreferences file under the cache key, with the save time and tag beside them.
 * loadFromCache replays such a body only while it is fresh, and loadFallbackCache replays it at
 * any age. Both pass the body through handleResponse with fromCache set, so a replayed body is
 * never written back.
 */
package com.melredor.zhuanba.api.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.RequestModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import org.json.JSONObject;

/**
 * Turns a response body into the Message a request's Handler gets, and keeps good bodies per
 * cache key: a cache tag (a date) must match, a cache version is a lifetime in seconds.
 */
public class RequestHelper {

    private static final String CACHE = "http_cache";

    /**
     * Returns true only after the cached body has been posted to the handler, so the caller can
     * skip the network request.
     */
    public static boolean loadFromCache(int what, ResponseParser parser, BaseActivity activity, String key,
                                        Handler handler, String tag, int version) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences sp = activity.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        String body = sp.getString(key, null);
        // With a tag, fresh means the stored tag matches exactly. Without one, the body's age must
        // be under version seconds: for version 300 and a body saved 200000 ms ago, 200000 <
        // 300000, so it is fresh. A missing #time reads as 0 and so counts as stale, and version 0
        // is never fresh.
        boolean fresh = !StringUtils.isEmpty(tag) ? tag.equals(sp.getString(key + "#tag", null))
                : System.currentTimeMillis() - sp.getLong(key + "#time", 0) < version * 1000L;
        if (body == null || !fresh) {
            return false;
        }
        handleResponse(body, what, parser, activity, key, handler, tag, version, true);
        return true;
    }

    /** Replays the last good body stored under key, whatever its age. */
    public static boolean loadFallbackCache(int what, ResponseParser parser, BaseActivity activity, String key,
                                            Handler handler) {
        String body = StringUtils.isEmpty(key) ? null
                : activity.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString(key, null);
        if (body == null) {
            return false;
        }
        // The null tag and -1 version go unused, because fromCache stops the body from being
        // stored again.
        handleResponse(body, what, parser, activity, key, handler, null, -1, true);
        return true;
    }

    public static void handleResponse(String body, int what, ResponseParser parser, BaseActivity activity,
                                      String key, Handler handler, String tag, int version, boolean fromCache) {
        Bundle data = new Bundle();
        try {
            JSONObject root = new JSONObject(body);
            if (parser != null) {
                parser.parseResponse(root, data, what);
            }
            RequestModle modle = JsonUtils.parseObject(root, RequestModle.class);
            boolean ok;
            // Cached replays and calls without an activity judge success only by error_code being
            // the string "0". analyseRequestData is used only for live responses that have an
            // activity.
            if (fromCache || activity == null) {
                data.putString("error_code", modle.getError_code());
                ok = "0".equals(modle.getError_code());
            } else {
                ok = modle.analyseRequestData(data, activity);
            }
            // An error_msg already set by the parser or analyseRequestData is kept; otherwise the
            // server's message is copied in on failure.
            if (!ok && !data.containsKey("error_msg") && modle.getError_msg() != null) {
                data.putString("error_msg", modle.getError_msg());
            }
            // Any "s" value in the bundle is saved to preferences whether or not the response
            // succeeded, and also for cached replays.
            if (data.containsKey("s") && activity != null) {
                PrefUtils.putString(activity, "s", data.getString("s"));
            }
            // Stored only when a live response succeeded and the parser set requset_ok, so a
            // failed body never replaces a good cached one. The time and tag written here are what
            // loadFromCache compares against.
            if (ok && !fromCache && activity != null && data.getBoolean("requset_ok") && !StringUtils.isEmpty(key)) {
                activity.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().putString(key, body)
                        .putLong(key + "#time", System.currentTimeMillis()).putString(key + "#tag", tag).apply();
            }
        } catch (Exception e) {
            // A parse or parser exception still ends in a Message marked failed, so the handler
            // always gets a reply.
            data.putBoolean("requset_ok", false);
            data.putString("error_msg", "数据解析异常");
        }
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
