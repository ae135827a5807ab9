/*
 * Shows the signed-in user's picture, nickname and phone binding from the values that
 * UserInfoModle stores. Each onResume redraws the phone line from those stored values and then
 * requests the user profile. onMessageHook writes the returned binding state and number back into
 * storage and redraws, so coming back from phone verification updates the line. Tapping the phone
 * line opens RegisterActivity only while no phone is bound, a long press on the version opens
 * DeveloperActivity, and logout asks for confirmation first.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置: 当前用户、手机绑定(未绑定时进入验证手机号页)、版本(长按进入内部设置)、退出登录.
 */
public class SettingActivity extends SwipeBackActivity {

    private TextView phoneText;
    /**
     * Kept in a field so that its own buttons can dismiss it and onDestroy can cancel it; it stays
     * null until the logout button is first tapped.
     */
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
                // Only the stored value "1" means bound; any other value, including a missing one,
                // sends the user on to verify a number.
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
        // Stored values are shown at once, so the line is filled before the server reply, which
        // may never come.
        showPhone();
        // 从验证手机号页返回时刷新: 绑定状态以服务器的用户资料为准
        HttpHelper2 task = new HttpHelper2(this, ApiUrls.buildRequestUrl(this, ApiUrls.userAmountUrl, new HashMap<String, String>()), messageHandler, 0);
        task.setListener(new ResponseParser() {
            @Override
            public void parseResponse(JSONObject root, Bundle out, int what) {
                // The whole response root is read as a UserInfoModle, and requset_ok is set
                // unconditionally; onMessageHook relies on error_code instead.
                out.putSerializable("data", JsonUtils.parseObject(root, UserInfoModle.class));
                out.putBoolean("requset_ok", true);
            }
        });
        task.start2();
    }

    @Override
    protected void onMessageHook(Message msg) {
        UserInfoModle user = (UserInfoModle) msg.getData().getSerializable("data");
        // Nothing is stored unless the reply parsed to a user and error_code is "0", so a failed
        // request keeps the values already shown.
        if (user != null && "0".equals(msg.getData().getString("error_code"))) {
            UserInfoModle.setHasPhone(this, user.getIsHasPhone());
            UserInfoModle.setUserPhoneNumber(this, user.getMobilePhone());
            showPhone();
        }
    }

    private void showPhone() {
        if ("1".equals(UserInfoModle.getHasPhone(this))) {
            phoneText.setText("手机号 " + UserInfoModle.getUserPhoneNumber(this));
        } else {
            phoneText.setText("绑定手机号");
        }
    }

    private void showLogoutDialog() {
        // The first listener, paired with the cancel label, only dismisses; the second, paired
        // with the exit label, logs out.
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
