/*
 * Shows a page's alert() as a short toast when the message is not empty, then confirms the alert
 * at once so the script goes on.
 */
package com.melredor.zhuanba.jsbridge;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * The app's web pages' chrome client: a page's alert() shows as a toast and does not block the
 * page.
 */
public class ActionWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (message != null && message.length() > 0) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
        }
        // Confirming the alert and returning true means WebView shows no dialog of its own.
        result.confirm();
        return true;
    }
}
