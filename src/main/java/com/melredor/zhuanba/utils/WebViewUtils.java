/*
 * Prepares a WebView for the app's pages and attaches a JavaScript bridge. initWebView turns on
 * the settings and then calls newBridge, which builds bridgeClass by reflection from the richest
 * public constructor that the given context and webView can fill. The bridge is registered under
 * the class's simple name, so a class named X is reached from page script as window.X.
 */
package com.melredor.zhuanba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's web page set-up: scripts and storage on, pages fit the width, and the page's bridge to
 * the app (an instance of bridgeClass, built for the hosting context) under the class's simple
 * name.
 */
public class WebViewUtils {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static WebView initWebView(WebView webView, Class<?> bridgeClass, Context context) {
        if (webView == null) {
            return null;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A null result, whether from no class, no usable constructor or a constructor failure,
        // leaves the page without a bridge. The settings stay applied either way.
        Object bridge = newBridge(bridgeClass, context, webView);
        if (bridge != null) {
            webView.addJavascriptInterface(bridge, bridgeClass.getSimpleName());
        }
        return webView;
    }

    /** bridgeClass built with (context, webView), (context) or no arguments, whichever it has. */
    private static Object newBridge(Class<?> bridgeClass, Context context, WebView webView) {
        if (bridgeClass == null) {
            return null;
        }
        // getConstructors returns only public constructors, so a bridge with only non-public ones
        // is never built.
        Constructor<?>[] constructors = bridgeClass.getConstructors();
        // the one taking the most of (context, webView) first
        Arrays.sort(constructors, new Comparator<Constructor<?>>() {
            @Override
            public int compare(Constructor<?> a, Constructor<?> b) {
                // Sorts by parameter count, most first. Constructors (), (Context) and (Context,
                // WebView) are therefore tried in the order two, one, none.
                return b.getParameterTypes().length - a.getParameterTypes().length;
            }
        });
        for (Constructor<?> c : constructors) {
            Class<?>[] types = c.getParameterTypes();
            try {
                // isInstance checks that the declared type accepts the actual object; a (Activity,
                // WebView) constructor matches only when context is an Activity. A null context
                // fails every isInstance, so only the no-argument constructor can be used.
                if (types.length == 2 && types[0].isInstance(context) && types[1].isInstance(webView)) {
                    return c.newInstance(context, webView);
                }
                if (types.length == 1 && types[0].isInstance(context)) {
                    return c.newInstance(context);
                }
                if (types.length == 0) {
                    return c.newInstance();
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        return null;
    }
}
