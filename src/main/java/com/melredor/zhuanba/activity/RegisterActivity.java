/*
 * Binds a phone number to the account through a two-step SMS flow against ApiUrls.MOBILE_BIND_URL.
 * A "getcode" request asks for a code, then a "bind" request submits the number and code. Both run
 * as HttpHelper2 tasks parsed by RegisterResponseParser and return to onMessageHook, which uses
 * the message's what value to tell them apart. A successful code request swaps the send button for
 * a 60-second countdown, and a successful bind logs an analytics event and closes the screen.
 * Leaving with back or doBack first asks for confirmation in a reusable dialog.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends SwipeBackActivity {
    /**
     * These values are both the message what codes and the request codes the parser switches on.
     */
    private static final int MSG_GET_CODE = 0;
    private static final int MSG_BIND = 1;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private LinearLayout resendLayout;
    private TextView timeText;
    private TextView bindButton;

    private CountDownTimer codeTimer;
    private Dialog backDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_register_number);
        applyStatusBarLayoutViews(findViewById(R.id.head_layout),
                findViewById(R.id.rl_head_content));
        initViews();
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle bundle = msg.getData();
        // Success requires both "requset_ok" from the parser and an "error_code" of "0". Anything
        // else falls through to the error toast below.
        if (bundle.getBoolean("requset_ok")) {
            String errorCode = bundle.getString("error_code");
            if (errorCode.equals("0")) {
                switch (msg.what) {
                    case MSG_GET_CODE:
                        if (!StringUtils.isEmpty(bundle.getString("msg"))) {
                            showToast(bundle.getString("msg"));
                        } else {
                            showToast("发送成功，请注意查收短信");
                        }
                        getCodeButton.setVisibility(View.GONE);
                        resendLayout.setVisibility(View.VISIBLE);
                        // The label is preset to 60 before the timer starts. Each tick shows whole
                        // seconds left, so 59,400 ms shows as 59.
                        timeText.setText("60");
                        codeTimer = new CountDownTimer(60 * 1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                timeText.setText("" + (millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                // When the countdown ends, the button returns labelled for
                                // resending and the countdown row is hidden.
                                getCodeButton.setText("重新发送");
                                getCodeButton.setVisibility(View.VISIBLE);
                                resendLayout.setVisibility(View.GONE);
                            }
                        };
                        codeTimer.start();
                        break;
                    case MSG_BIND:
                        if(!StringUtils.isEmpty(bundle.getString("msg"))){
                            showToast(bundle.getString("msg"));
                        }else {
                            showToast("验证手机号成功");
                        }
                        // The analytics call is wrapped so that any exception it throws cannot
                        // stop finish from running.
                        try {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("currentpage","手机绑定页面");
                            hashMap.put("行为","已绑定手机号");
                            trackUmeng(RegisterActivity.this,"点击",hashMap);
                        } catch (Exception e) {
                        }
                        finish();
                        break;

                }
                // Returning here keeps a success from also reaching the error handling below.
                return;
            }
        }
        // Only the two register requests show the error message. Other message codes are handled
        // by the base class alone.
        if (msg.what == MSG_GET_CODE || msg.what == MSG_BIND) {
            if (!StringUtils.isEmpty(bundle.getString("error_msg"))) {
                showToast(bundle.getString("error_msg"));
            }
        }
    }

    private void initViews() {
        TextView headText = (TextView) findViewById(R.id.tv_title_recent);
        headText.setText("验证手机号");
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        codeInput = (EditText) findViewById(R.id.et_write_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        resendLayout = (LinearLayout) findViewById(R.id.ll_get_code_again);
        timeText = (TextView) findViewById(R.id.tv_time);
        bindButton = (TextView) findViewById(R.id.tv_bing_now);
        // Shows the skip control, which this class gives no click listener.
        findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGetCode();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
    }

    /**
     * Nothing is sent when the network is down or the phone number fails validation.
     */
    public void sendGetCode() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast("亲，网络好像走丢了(T＿T)");
        } else {
            if (isValidPhone(phoneInput.getText().toString())) {
                requestGetCode();
            }
        }
    }

    /**
     * Checks run in order: network, then phone, then a non-empty code. Each failure shows its own
     * toast, and the bind request is sent only if all pass.
     */
    private void submitBind() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast("亲，网络好像走丢了(T＿T)");
        } else {
            if (isValidPhone(phoneInput.getText().toString())) {
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    showToast(getResources().getString(R.string.code_is_null));
                    return;
                }
                requestBind();
            }
        }
    }

    private void requestBind() {
        HttpHelper2 task = new HttpHelper2(this, buildBindUrl(ApiUrls.MOBILE_BIND_URL), messageHandler, MSG_BIND);
        task.setListener(new RegisterResponseParser());
        task.start2();
    }

    /**
     * Sends the action, phone number and SMS code as parameters. The final URL comes from
     * ApiUrls.buildRequestUrl.
     */
    public String buildBindUrl(String baseUrl) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "bind");
        paramsMap.put("mobile", phoneInput.getText().toString());
        paramsMap.put("mobilecode", codeInput.getText().toString());
        return ApiUrls.buildRequestUrl(this, baseUrl, paramsMap);
    }

    /**
     * Shows its own toast on failure, so callers just stop. Only the length is checked: the number
     * must have exactly 11 characters, and they need not be digits.
     */
    public boolean isValidPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            showToast(getResources().getString(R.string.phone_is_null));
            return false;
        }
        if (phone.length() != 11) {
            showToast(getResources().getString(R.string.phone_is_incorrect));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press only opens the confirmation dialog. Default back handling runs only
        // while that dialog is already showing.
        if (backDialog == null || !backDialog.isShowing()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Follows the same rule for the header back action as onBackPressed.
     */
    @Override
    public void doBack(View view) {
        if (backDialog == null || !backDialog.isShowing()) {
            showBackDialog();
        } else {
            super.doBack(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.cancelDialogSafely(backDialog);
        // Cancelling the timer keeps its onFinish from changing views after the screen is
        // destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    /**
     * The dialog is built once and reused. A BannerModle carries the tip text in its title. "残忍离开"
     * logs an unbound event and closes the screen, and "继续验证" only dismisses the dialog.
     */
    public void showBackDialog() {
        if (backDialog != null) {
            backDialog.show();
        } else {
            BannerModle banner = new BannerModle();
            banner.setBanner_title(getResources().getString(R.string.register_back_content));
            backDialog = DialogUtils.createExitDialogWithTips(this, banner,
                    getResources().getString(R.string.register_back_title),
                    "残忍离开", "继续验证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("currentpage", "手机绑定页面");
                                hashMap.put("行为", "未绑定手机号");
                                trackUmeng(RegisterActivity.this, "点击", hashMap);
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backDialog.dismiss();
                        }
                    }, true);
            backDialog.show();
        }
    }

    /**
     * Adds nothing to HttpHelper2. The code request uses this class, while the bind request builds
     * an HttpHelper2 directly.
     */
    class RegisterRequestTask extends HttpHelper2 {

        public RegisterRequestTask(BaseActivity activity, String url,
                                   Handler handler, int reqCode) {
            super(activity, url, handler, reqCode);
        }
    }

    /**
     * Both request codes are parsed the same way. A response without "msg" leaves requset_ok
     * unset, so onMessageHook treats it as a failure.
     */
    class RegisterResponseParser extends ResponseParser {

        @Override
        public void parseResponse(JSONObject object, Bundle bundle,
                                  int requestCode) {
            switch (requestCode) {
                case MSG_GET_CODE:
                    try {
                        if (object.has("msg")) {
                            bundle.putString("msg", object.getString("msg"));
                            bundle.putBoolean("requset_ok", true);
                        }
                    } catch (Exception e) {
                        bundle.putString("error_msg", "数据解析异常");
                    }
                    break;
                case MSG_BIND:
                    try {
                        if (object.has("msg")) {
                            bundle.putString("msg", object.getString("msg"));
                            bundle.putBoolean("requset_ok", true);
                        }
                    } catch (Exception e) {
                        bundle.putString("error_msg", "数据解析异常");
                    }
                    break;
            }
        }
    }

    private void requestGetCode() {
        HttpHelper2 task = new RegisterRequestTask(this, buildGetCodeUrl(ApiUrls.MOBILE_BIND_URL), messageHandler, MSG_GET_CODE);
        task.setListener(new RegisterResponseParser());
        task.start2();
    }

    /**
     * Sends only the action and the phone number.
     */
    private String buildGetCodeUrl(String baseUrl) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "getcode");
        paramsMap.put("mobile", phoneInput.getText().toString());
        return ApiUrls.buildRequestUrl(this, baseUrl, paramsMap);
    }
}
