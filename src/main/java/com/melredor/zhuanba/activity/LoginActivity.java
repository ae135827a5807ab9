/*
 * Logs a user in with a phone number and an SMS code in two round trips. The get-code tap checks
 * the phone field and asks the server for a code; once the reply is accepted, the button is locked
 * for a 60-second countdown. The login tap checks the phone and the code and sends both. Each
 * request carries a what code that reaches LoginResponseParser, which fills a Bundle, and then
 * onMessageHook, which reads that Bundle and takes the matching branch. A successful login stores
 * the user, sets RESULT_OK and closes the screen.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号登录: 先取验证码(MOBILE_BIND_URL action=getcode), 再以手机号和验证码登录(userLoginUrl).
 * 登录成功后用户资料按 UserInfoModle 的方式存入偏好, 返回 RESULT_OK.
 */
public class LoginActivity extends SwipeBackActivity {
    /**
     * These task ids are handed to HttpHelper2. The same value comes back as the parser's what
     * argument and as msg.what, so the two numbers must stay distinct.
     */
    private static final int MSG_GET_CODE = 1;
    private static final int MSG_LOGIN = 2;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    /**
     * Holds the latest countdown so onDestroy can cancel it. It stays null until a code has been
     * sent once.
     */
    private CountDownTimer codeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        codeInput = (EditText) findViewById(R.id.et_write_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput(false)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("action", "getcode");
                    params.put("mobile", phoneInput.getText().toString());
                    request(ApiUrls.MOBILE_BIND_URL, params, MSG_GET_CODE);
                }
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput(true)) {
                    // 手机号即账号(mid), 登录类型 mobile
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mid", phoneInput.getText().toString());
                    params.put("type", "mobile");
                    params.put("mobile", phoneInput.getText().toString());
                    params.put("mobilecode", codeInput.getText().toString());
                    request(ApiUrls.userLoginUrl, params, MSG_LOGIN);
                }
            }
        });
    }

    /** 网络、11 位手机号, 登录时还要求验证码非空; 不满足时提示并返回 false. */
    private boolean checkInput(boolean needCode) {
        String phone = phoneInput.getText().toString();
        // The checks run in order and only the first failure is shown. With no network, an empty
        // phone field still shows only the network toast. With network and a 7-character entry
        // such as "1380013", the incorrect-number toast appears.
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast("亲，网络好像走丢了(T＿T)");
        } else if (StringUtils.isEmpty(phone)) {
            showToast(getString(R.string.phone_is_null));
        } else if (phone.length() != 11) {
            showToast(getString(R.string.phone_is_incorrect));
        } else if (needCode && StringUtils.isEmpty(codeInput.getText().toString())) {
            showToast(getString(R.string.code_is_null));
        } else {
            return true;
        }
        return false;
    }

    private void request(String url, HashMap<String, String> params, int what) {
        // Each tap builds a new task whose URL carries the params. The what code travels with it,
        // so the reply finds the right branch in both the parser and onMessageHook.
        HttpHelper2 task = new HttpHelper2(this, ApiUrls.buildRequestUrl(this, url, params), messageHandler, what);
        task.setListener(new LoginResponseParser());
        task.start2();
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle bundle = msg.getData();
        // Success needs both the parser's requset_ok flag and an error_code of exactly "0"; a
        // missing error_code counts as failure. A failure without error_msg shows nothing at all.
        if (!bundle.getBoolean("requset_ok") || !"0".equals(bundle.getString("error_code"))) {
            if (!StringUtils.isEmpty(bundle.getString("error_msg"))) {
                showToast(bundle.getString("error_msg"));
            }
            return;
        }
        if (msg.what == MSG_GET_CODE) {
            showToast(StringUtils.isEmpty(bundle.getString("msg")) ? "发送成功，请注意查收短信" : bundle.getString("msg"));
            // The countdown starts only after the server accepted the request, not on the tap
            // itself.
            startCodeTimer();
        } else if (msg.what == MSG_LOGIN) {
            // For a login reply, the parser sets requset_ok only after putting a user with a
            // non-empty id under "data", so the value read here is not null.
            UserInfoModle user = (UserInfoModle) bundle.getSerializable("data");
            // 资料先存, 登录标记由 successLogin 最后置 1
            user.save(this);
            UserInfoModle.setHasPhone(this, user.getIsHasPhone());
            UserInfoModle.setUserPhoneNumber(this, user.getMobilePhone());
            user.successLogin(this);
            // The caller receives RESULT_OK. Leaving by the back key keeps Android's default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        }
    }

    /** 60 秒内按钮显示剩余秒数且不可点, 结束后可重新发送. */
    private void startCodeTimer() {
        getCodeButton.setEnabled(false);
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42700 ms left shows "42s".
                getCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText("重新发送");
                getCodeButton.setEnabled(true);
            }
        };
        codeTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    /** 取码: 有 msg 即成功; 登录: 根对象即用户, 有 token(id) 才算成功. */
    class LoginResponseParser extends ResponseParser {
        @Override
        public void parseResponse(JSONObject root, Bundle out, int what) {
            try {
                if (what == MSG_GET_CODE) {
                    // Every parsed get-code reply is marked ok. optString yields "" when msg is
                    // absent, and onMessageHook then shows its default text.
                    out.putString("msg", root.optString("msg"));
                    out.putBoolean("requset_ok", true);
                } else if (what == MSG_LOGIN) {
                    UserInfoModle user = JsonUtils.parseObject(root, UserInfoModle.class);
                    if (user != null && !StringUtils.isEmpty(user.getId())) {
                        out.putSerializable("data", user);
                        out.putBoolean("requset_ok", true);
                    } else if (StringUtils.isEmpty(root.optString("error_msg"))) {
                        // the server's own reason (e.g. a wrong code) shows when it gives one
                        out.putString("error_msg", "登录失败");
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing gives the generic parse-error message and leaves
                // requset_ok unset.
                out.putString("error_msg", "数据解析异常");
            }
        }
    }
}
