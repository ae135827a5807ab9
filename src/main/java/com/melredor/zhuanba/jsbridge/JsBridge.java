/*
 * Every exposed method wraps the page's function name in a JsCallback, and onHost posts its work
 * to the main thread. That work runs only while the context is a BaseActivity that is not
 * destroyed. Each HostCall chooses what to do by the host's concrete type. Calls that the screen
 * answers later first store the callback in that screen's jsCallback field through keepCallback.
 * The screen then calls onResult itself, or answerLogin once its login result arrives. A screen
 * type that a method does not handle gets no answer, and download and downloadFile pass no
 * callback name, so they never answer.
 */
package com.melredor.zhuanba.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.DownLoadTaskActivity;
import com.melredor.zhuanba.activity.FanLiWebActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.activity.WebNewsActivity;
import com.melredor.zhuanba.bean.FileInfoModel;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.listener.ActivityCallbacks;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app's web pages may ask of the screen that shows them. WebViewUtils.initWebView puts
 * it in the page as window.JsBridge. A page passes the name of one of its functions as callback;
 * the answer comes to it as {code, msg, data} (getJSONObject), at once or when the screen knows
 * it (after a login, a share, a request), through the screen's jsCallback.
 */
public class JsBridge {

    /**
     * The screen that owns the WebView; the bridge acts only when it is a BaseActivity.
     */
    private final Context context;
    private final WebView webView;
    /**
     * All calls share one main-thread handler, so they run in the order the page made them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /** The answer a page gets: code 0 = done, msg, data. */
    public static JSONObject getJSONObject(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
            // A null data becomes an empty object, so the page always finds an object there:
            // getJSONObject(-1, "error", null) gives {"code":-1,"msg":"error","data":{}}.
            result.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            LogUtils.logError(e);
        }
        // If a put fails, the partly filled object is still returned.
        return result;
    }

    /** The logged-in user (BaseActivity.getUserInfo); logged out, the login screen opens first. */
    @JavascriptInterface
    public void login(final String callback) {
        onHost(new HostCall() {
            @Override
            public void run(BaseActivity host, JsCallback jsCallback) {
                // A non-null user means signed in; the user JSON is the answer's data, with code
                // 0.
                JSONObject user = host.getUserInfo(host);
                if (user != null) {
                    jsCallback.onResult(getJSONObject(0, "ok", user));
                    return;
                }
                // -1 marks a screen type that has no login request code here.
                int requestCode = -1;
                // The first matching type wins, so a screen that is more than one of these types
                // gets the earliest one's code.
                if (host instanceof QuanYouHuiDetailActivity) {
                    requestCode = QuanYouHuiDetailActivity.REQUEST_SHARE_JS;
                } else if (host instanceof MainActivity) {
                    requestCode = MainActivity.REQUEST_LOGIN;
                } else if (host instanceof WebNewsActivity) {
                    requestCode = WebNewsActivity.REQUEST_LOGIN;
                } else if (host instanceof WebActivity) {
                    requestCode = WebActivity.REQUEST_LOGIN;
                } else if (host instanceof FanLiWebActivity) {
                    requestCode = FanLiWebActivity.REQUEST_LOGIN;
                }
                // Because of the short-circuit, keepCallback runs only for a known request code. A
                // screen such as DownLoadTaskActivity, which keepCallback knows but this chain
                // does not, goes to the else branch.
                if (requestCode >= 0 && keepCallback(host, jsCallback)) {
                    // the screen answers from onActivityResult
                    host.checkLogin(requestCode, host);
                } else {
                    // Without a request code or a place to keep the callback, the screen's
                    // isLogin(true) is called and the page gets code -1 at once.
                    host.isLogin(true);
                    jsCallback.onResult(getJSONObject(-1, "error", new JSONObject()));
                }
            }
        }, callback);
    }

    /** Shares the page's ShareModle (JSON); the main screen answers with the platform shared to. */
    @JavascriptInterface
    public void share(final String shareJson, final String callback) {
        onHost(new HostCall() {
            @Override
            public void run(BaseActivity host, JsCallback jsCallback) {
                // When no ShareModle comes out of the text, the page gets code -1 straight away.
                ShareModle modle = JsonUtils.parseObject(toJson(shareJson), ShareModle.class);
                if (modle == null) {
                    jsCallback.onResult(getJSONObject(-1, "error", new JSONObject()));
                } else if (host instanceof MainActivity) {
                    keepCallback(host, jsCallback);
                    ((MainActivity) host).showShare(modle);
                } else if (host instanceof QuanYouHuiDetailActivity) {
                    ((QuanYouHuiDetailActivity) host).onShareResult(modle);
                } else if (host instanceof FanLiWebActivity) {
                    ((FanLiWebActivity) host).showShareDialog(modle);
                }
            }
        }, callback);
    }

    /** A detail page's action (JSON {type}: "1" worth, "2" favourite), answered when it is done. */
    @JavascriptInterface
    public void action(final String paramsJson, final String callback) {
        onHost(new HostCall() {
            @Override
            public void run(BaseActivity host, JsCallback jsCallback) {
                // Only the detail screen handles this call; anywhere else the page gets no answer.
                // The callback is stored first, so the screen already holds it even if it answers
                // inside onJsCall.
                if (host instanceof QuanYouHuiDetailActivity) {
                    keepCallback(host, jsCallback);
                    ((QuanYouHuiDetailActivity) host).onJsCall(toJson(paramsJson));
                }
            }
        }, callback);
    }

    /** A download task page opens the task's app. */
    @JavascriptInterface
    public void openApp(final String event, final String callback) {
        onHost(new HostCall() {
            @Override
            public void run(BaseActivity host, JsCallback jsCallback) {
                // Only a download task screen handles this; the callback is stored before openApp
                // runs, and other screens give no answer.
                if (host instanceof DownLoadTaskActivity) {
                    keepCallback(host, jsCallback);
                    ((DownLoadTaskActivity) host).openApp(event);
                }
            }
        }, callback);
    }

    /** Starts a download task of the page's FileInfoModel (JSON); progress goes to the page. */
    @JavascriptInterface
    public void download(final String fileJson) {
        // A null callback name makes every onResult a no-op, so this call never answers the page.
        onHost(new HostCall() {
            @Override
            public void run(BaseActivity host, JsCallback jsCallback) {
                FileInfoModel fileInfo = JsonUtils.parseObject(toJson(fileJson), FileInfoModel.class);
                // The host must implement ActivityCallbacks. The interface's default startDownload
                // is empty, so a screen that does not override it ignores the request.
                if (fileInfo != null && host instanceof ActivityCallbacks) {
                    ((ActivityCallbacks) host).startDownload(fileInfo);
                }
            }
        }, null);
    }

    /** Downloads the url of the page's FileInfoModel (JSON). */
    @JavascriptInterface
    public void downloadFile(final String fileJson) {
        onHost(new HostCall() {
            @Override
            public void run(BaseActivity host, JsCallback jsCallback) {
                FileInfoModel fileInfo = JsonUtils.parseObject(toJson(fileJson), FileInfoModel.class);
                // As with download, a screen that keeps the interface's empty default downloadFile
                // ignores the request.
                if (fileInfo != null && host instanceof ActivityCallbacks) {
                    ((ActivityCallbacks) host).downloadFile(fileInfo);
                }
            }
        }, null);
    }

    /** The screen keeps jsCallback for its later answer; false when it has none. */
    private static boolean keepCallback(BaseActivity host, JsCallback jsCallback) {
        // The order of the checks decides which field gets the callback when a screen matches more
        // than one type. Storing replaces any callback kept earlier, so only the latest pending
        // call can be answered.
        if (host instanceof QuanYouHuiDetailActivity) {
            ((QuanYouHuiDetailActivity) host).jsCallback = jsCallback;
        } else if (host instanceof MainActivity) {
            ((MainActivity) host).jsCallback = jsCallback;
        } else if (host instanceof WebNewsActivity) {
            ((WebNewsActivity) host).jsCallback = jsCallback;
        } else if (host instanceof DownLoadTaskActivity) {
            ((DownLoadTaskActivity) host).jsCallback = jsCallback;
        } else if (host instanceof WebActivity) {
            ((WebActivity) host).jsCallback = jsCallback;
        } else if (host instanceof FanLiWebActivity) {
            ((FanLiWebActivity) host).jsCallback = jsCallback;
        } else {
            // false tells login there is nowhere to keep the callback, so it answers at once
            // instead.
            return false;
        }
        return true;
    }

    /**
     * A screen's answer to the page's login once the login screen closed (resultCode): the user
     * when logged in, else code -1.
     */
    public static void answerLogin(BaseActivity host, JsCallback jsCallback, int resultCode) {
        // A screen that stored no callback has nothing to answer.
        if (jsCallback == null) {
            return;
        }
        // Any result other than RESULT_OK, cancel included, answers code -1 with an empty data
        // object.
        if (resultCode != Activity.RESULT_OK) {
            jsCallback.onResult(getJSONObject(-1, "登录取消", new JSONObject()));
            return;
        }
        JSONObject user = host.getUserInfo(host);
        // RESULT_OK but still no user gives code 0 with msg "error", and getJSONObject turns the
        // null user into empty data.
        jsCallback.onResult(getJSONObject(0, user == null ? "error" : "ok", user));
    }

    /**
     * Catches every exception, so null text and malformed text both give null.
     */
    private static JSONObject toJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The work of one bridge call, run on the main thread with the live screen and the page's
     * callback.
     */
    private interface HostCall {
        void run(BaseActivity host, JsCallback jsCallback);
    }

    /** Pages call in on their own thread; the screen is worked on the main thread while it lives. */
    private void onHost(final HostCall call, String callback) {
        // The callback is made on the calling thread and only holds the WebView weakly.
        final JsCallback jsCallback = new JsCallback(webView, callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the posted work runs, not when the page called. A screen
                // destroyed in between is skipped, and the page gets no answer.
                if (context instanceof BaseActivity && !BaseActivity.isActivityDestroyed((BaseActivity) context)) {
                    call.run((BaseActivity) context, jsCallback);
                }
            }
        });
    }
}
