/*
 * Hosts WebFragment in a FrameLayout built in code with the id f_content. The fragment gets the
 * intent extras, or an empty Bundle, on first creation only; after a recreation the fragment
 * manager restores it. A login started for a page comes back through onActivityResult with
 * REQUEST_LOGIN, which answers the stored jsCallback and then clears it.
 */
package com.melredor.zhuanba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.discover.WebFragment;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.jsbridge.JsCallback;

/**
 * The plain web screen that openUrl opens: the link in extra "webview_url", shown by the app's
 * WebFragment. A page's JsBridge login waits in jsCallback for the login screen's result.
 */
public class WebActivity extends SwipeBackActivity {

    public static final int REQUEST_LOGIN = 1;

    /**
     * Set from outside this class; after a login result it is answered once and set to null, so
     * each callback gets a single answer.
     */
    public JsCallback jsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.f_content);
        setContentView(content);
        if (savedInstanceState == null) {
            WebFragment fragment = new WebFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            replaceFragment(R.id.f_content, fragment, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            JsBridge.answerLogin(this, jsCallback, resultCode);
            jsCallback = null;
        }
    }
}
