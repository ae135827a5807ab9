/*
 * Hosts the favorites list fragment under a header whose title and delete button follow a
 * selection mode. The fragment reports its selected count through updateSelectedCount, which turns
 * selection mode on when the count is positive. The delete button asks the fragment to delete the
 * selection, and both the back button and the back key leave selection mode before they close the
 * screen.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.collect.CollectFragment;

/*收藏的activity 填充fragment*/
public class CollectActivity extends SwipeBackActivity {

    private CollectFragment listFragment;
    private TextView titleView;
    private ImageView backButton;
    private ImageView deleteButton;
    private boolean selecting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_collect);
        applyStatusBarLayoutViews(findViewById(R.id.include_collect_head), findViewById(R.id.rl_head_content));
        initViews();
        setupContent();
    }

    // -------------------------------------------------------------------
    // 初始化部分界面
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_recent);
        backButton = (ImageView) findViewById(R.id.iv_quan_head_back);
        deleteButton = (ImageView) findViewById(R.id.iv_collection_head_del);
        deleteButton.setVisibility(View.GONE);
    }

    // 添加收藏列表fragment
    private void setupContent() {
        titleView.setText("我的收藏");
        listFragment = new CollectFragment();
        Bundle arguments = new Bundle();
        // These arguments are read by CollectFragment and are passed as they stand.
        arguments.putInt("channel_type", 1101);
        arguments.putString("type", "jinxuan");
        listFragment.setArguments(arguments);
        replaceFragment(R.id.f_content, listFragment);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listFragment.deleteSelected();
            }
        });
    }

    public void updateSelectedCount(int count) {
        if (count > 0) {
            // A count of 3, for example, shows "3项选中" and reveals the delete button.
            titleView.setText(count + "项选中");
            deleteButton.setVisibility(View.VISIBLE);
            selecting = true;
        } else {
            // A count of zero or less leaves selection mode and resets the title.
            titleView.setText("收藏");
            deleteButton.setVisibility(View.GONE);
            selecting = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return handleBackPress();
    }

    private boolean handleBackPress() {
        // In selection mode, back clears the selection and returns true so the key is consumed;
        // otherwise the screen closes and false is returned.
        if (selecting) {
            updateSelectedCount(0);
            listFragment.clearSelection();
            return true;
        } else {
            finish();
            return false;
        }
    }
}
