/*
 * Holds the page's WebView weakly and the function name the page gave. onResult turns a result
 * into a javascript: URL and loads it on the main thread. If the WebView has been collected or the
 * name is null or not a dotted identifier, nothing is sent.
 */
package com.melredor.zhuanba.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The answer to one call of a web page: the page named a function of its own, and the result
 * (JsBridge.getJSONObject) is handed to it as its one argument. Screens keep the callback until
 * the answer is known (after a login, a share, a request).
 */
public class JsCallback {

    private final WeakReference<WebView> webViewRef;
    private final String function;

    public JsCallback(WebView webView, String function) {
        // The weak reference lets a screen keep this callback without keeping the WebView alive.
        this.webViewRef = new WeakReference<WebView>(webView);
        this.function = function;
    }

    public void onResult(JSONObject result) {
        final WebView webView = webViewRef.get();
        // only a plain function name (window.a.b) is called, never other script
        if (webView == null || function == null || !function.matches("[A-Za-z_$][\\w$.]*")) {
            return;
        }
        // For function app.onLogin and the result {"code":0,"msg":"ok","data":{}} the script is
        // javascript:app.onLogin({"code":0,"msg":"ok","data":{}}). A null result passes {}.
        final String script = "javascript:" + function + "(" + (result == null ? "{}" : result.toString()) + ")";
        // on the main thread, also while the page's view is out of its window (a list's header scrolled off)
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
