/*
 * Runs one HTTP request for a screen on a background thread and reports the outcome to a Handler
 * as a Message tagged with messageWhat. start2 starts the thread, and loadData may first serve a
 * cached copy through RequestHelper. Otherwise it adds the common parameters from ApiUrls, either
 * merged into the POST params or appended to the GET URL. A non-empty body goes to
 * RequestHelper.handleResponse; after three failed attempts it tries a fallback cache and finally
 * posts an error Message. Setters must be called before start2, because the worker thread reads
 * these fields directly.
 */
package com.melredor.zhuanba.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;

public class HttpHelper2 {
    private static final String TAG = "HttpHelper";
    private BaseActivity activity;
    private Handler handler;
    private ResponseParser listener;
    private String url;
    /**
     * The cache lookup at the start of loadData only runs when cacheTag is non-empty or
     * cacheVersion differs from its -1 default.
     */
    private String cacheKey = null;
    private String cacheTag = null;
    private int cacheVersion = -1;
    /**
     * True means skip the initial cache lookup and go to the network, so cached data is only
     * served first after setNeedCache(false).
     */
    private boolean needCache = true;
    private boolean isPost = false;
    /**
     * Used as the what of every Message sent, and to clear pending Messages with the same code.
     */
    private int messageWhat;
    /**
     * Only read for POST, and mutated there when the common parameters are added with putAll.
     */
    private HashMap<String, String> params;

    public HttpHelper2(BaseActivity activity, String url, Handler handler, int messageWhat) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    /**
     * The params map is kept by reference, so the caller's map receives the common parameters when
     * the request runs.
     */
    public HttpHelper2(BaseActivity activity, boolean isPost, HashMap<String, String> params, int messageWhat, String url, Handler handler) {
        this.activity = activity;
        this.isPost = isPost;
        this.params = params;
        this.messageWhat = messageWhat;
        this.url = url;
        this.handler = handler;
    }

    public void setListener(ResponseParser listener) {
        this.listener = listener;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheTag(String cacheTag) {
        this.cacheTag = cacheTag;
    }

    public void setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }
    
    public String getUrl2() {
		return url;
	}
    
    public void setUrl2(String url) {
		this.url = url;
	}

    /**
     * An empty URL reports 404 on the calling thread, and no worker thread is started.
     */
    public void start2() {
        if (StringUtils.isEmpty(url)) {
            sendError(404, "");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
    }

    private void loadData() {
        // In debug builds the initial cache lookup is always skipped.
        if (Constdata.QMM_DEBUG) {
            needCache = true;
        }

        // Serve cached data when the server turned caching on and the cache entry can be
        // identified, unless needCache asks for a fresh load (a refresh, or debug mode)
        if (!needCache && !"".equals(PrefUtils.getString(activity, "is_need_cache", ""))
                && (!StringUtils.isEmpty(cacheTag) || -1 != cacheVersion)
                && RequestHelper.loadFromCache(messageWhat, listener, activity, cacheKey, handler, cacheTag, cacheVersion)) {
            return;
        }
        Log.e("url", url);
        HashMap<String, String> map = ApiUrls.getCommonParams(activity, url);
        String str = "";
        // A POST request with null params is sent as a GET instead.
        if (isPost && params != null) {
            params.putAll(map);
            str = NetUtil.post(url, params);
        } else {
            // Overwrites the url field with the query string appended, so the retries below reuse
            // the built URL.
            this.url = buildUrl(url, map);
            str = NetUtil.fetch(url, activity);
        }
        if (!StringUtils.isEmpty(str)) {
            RequestHelper.handleResponse(str, messageWhat, listener, activity, cacheKey, handler, cacheTag,cacheVersion, false);
            return;
        }
        // Retry twice before falling back to cached data
        for (int i = 0; i < 2; i++) {
            if (isPost && params != null) {
                str = NetUtil.post(url, params);
            } else {
                str = NetUtil.fetch(url, activity);
            }
            if (!StringUtils.isEmpty(str)) {
                RequestHelper.handleResponse(str, messageWhat, listener, activity, cacheKey, handler, cacheTag, cacheVersion, false);
                return;
            }
        }

        if (RequestHelper.loadFallbackCache(messageWhat, listener, activity, cacheKey, handler)) {
            return;
        }
        // Null or exactly empty bodies report 404; any other body that StringUtils.isEmpty
        // rejected reports 405.
        if (str == null) {
            sendError(404, "");
            return;
        }
        if ("".equals(str)) {
            sendError(404, "");
            return;
        }
        sendError(405, "");
    }

     private void sendError(int errCode, String msg) {
         // Drops any still-queued Message with this what, so an earlier result is not delivered
         // alongside the error.
         handler.removeMessages(messageWhat);
         Message msg2 = handler.obtainMessage();
         msg2.arg1 = errCode;
         msg2.what = messageWhat;
         Bundle bundle = new Bundle();
         // Receivers read the result flag under this exact key spelling.
         bundle.putBoolean("requset_ok", false);
         bundle.putString("error_msg", msg);
         msg2.setData(bundle);
         handler.sendMessage(msg2);
     }

    /**
     * Appends each map entry as key=value after "?" or "&", in HashMap iteration order and without
     * encoding; for example, "a/b" with {x=1, y=2} gives "a/b?x=1&y=2". A null map returns the URL
     * unchanged.
     */
    private static String buildUrl(String url, HashMap<String, String> map) {
        if (map == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        for (String k : map.keySet()) {
            sb.append(k).append("=").append(map.get(k)).append("&");
        }
        // Removes the trailing "&"; with an empty map it removes the lone separator, so "a/b"
        // stays "a/b".
        return sb.substring(0, sb.length() - 1);
    }

}
