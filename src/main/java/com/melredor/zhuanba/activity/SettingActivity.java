package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * 设置: 当前用户、手机绑定(未绑定时进入验证手机号页)、版本(长按进入内部设置)、退出登录.
 */
public class SettingActivity extends SwipeBackActivity {

    private TextView phoneText;
    private Dialog logoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        String head = UserInfoModle.getHeadUrl(this);
        if (!StringUtils.isEmpty(head)) {
            ((ImageNetView) findViewById(R.id.iv_user_photo)).setCircleImage(head);
        }
        ((TextView) findViewById(R.id.tv_user_name)).setText(UserInfoModle.getNickName(this));
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals(UserInfoModle.getHasPhone(SettingActivity.this))) {
                    openActivity(RegisterActivity.class);
                }
            }
        });
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText("版本 " + CommonUtils.getVersionName(this));
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openActivity(DeveloperActivity.class);
                return true;
            }
        });
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从验证手机号页返回时刷新
        if ("1".equals(UserInfoModle.getHasPhone(this))) {
            phoneText.setText("手机号 " + UserInfoModle.getUserPhoneNumber(this));
        } else {
            phoneText.setText("绑定手机号");
        }
    }

    private void showLogoutDialog() {
        logoutDialog = DialogUtils.createConfirmDialog(this, "确认退出登录", "取消", "退出",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        // 调用方只在 RESULT_OK 时置为已登录, 退出后不设结果
                        UserInfoModle.exitLogin(SettingActivity.this);
                        finish();
                    }
                });
        logoutDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.cancelDialogSafely(logoutDialog);
    }
}
