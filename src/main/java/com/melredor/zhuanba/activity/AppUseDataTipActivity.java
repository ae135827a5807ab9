/*
 * Shows a permission tip screen that closes when either the close icon or the tip area is tapped,
 * and swaps in the floating-window permission text when launched with permissionType "float".
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;

/*权限设置提示界面*/
public class AppUseDataTipActivity extends SwipeBackActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tips);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the tip area closes the screen in the same way as the close icon.
        findViewById(R.id.ll_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String permissionType = extras.getString("permissionType");
            // Any other or missing permissionType keeps the tip text from the layout.
            if ("float".equals(permissionType)) {
                TextView tvTips = (TextView) findViewById(R.id.tv_tips);
                tvTips.setText("请找到赚客，并打开显示悬浮框权限");
            }
        }
    }
}
