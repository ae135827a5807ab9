package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.discover.WebFragment;

/**
 * The plain web screen that openUrl opens: the link in extra "webview_url", shown by the app's
 * WebFragment.
 */
public class WebActivity extends SwipeBackActivity {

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
}
