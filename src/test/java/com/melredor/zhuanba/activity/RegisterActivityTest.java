/*
 * Exercises the bind-phone screen as Settings opens it. openFromSettings signs in, opens
 * SettingActivity, taps the phone number and returns the RegisterActivity, keeping Settings in the
 * setting field for later checks. One test requests a code, lets the 60 s resend delay pass, types
 * the code taken from the toast and expects the number in Settings and on the server's /userAmount
 * account. The other checks that the back button asks for confirmation before leaving.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings → bind phone: a code, its 60 s resend, the binding kept by the server and shown, the confirm before leaving. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private final AppRunner app = new AppRunner();
    /**
     * Set by openFromSettings; the binding test expects this activity back in front, showing the
     * new number.
     */
    private Activity setting;

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openFromSettings() throws Exception {
        SignedIn.as(app, "demo_qq_1001");
        setting = app.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        setting.findViewById(R.id.tv_phone_number).performClick();
        Activity register = app.run(500);
        assertTrue(register instanceof RegisterActivity);
        return register;
    }

    @Test
    public void theCodeSentCanBeResentAfter60sAndBindsThePhone() throws Exception {
        Activity register = openFromSettings();
        ((EditText) register.findViewById(R.id.et_phone_number)).setText("13900000009");
        register.findViewById(R.id.tv_get_code).performClick();
        // The wait lasts until the code request has shown a toast.
        Screen.await(app, () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text ends with the six-character code, which is typed in below.
        String sent = ShadowToast.getTextOfLatestToast();
        assertEquals(View.GONE, register.findViewById(R.id.tv_get_code).getVisibility());
        // Advancing 60000 ms covers the resend delay: the hidden button returns, labelled 重新发送.
        app.run(60000);
        assertEquals("重新发送", ((TextView) register.findViewById(R.id.tv_get_code)).getText().toString());
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_get_code).getVisibility());

        ((EditText) register.findViewById(R.id.et_write_code)).setText(sent.substring(sent.length() - 6));
        register.findViewById(R.id.tv_bing_now).performClick();
        Screen.await(app, () -> AppRunner.visibleTexts(setting).contains("手机号 13900000009"));
        assertEquals(setting, app.current());
        assertTrue(AppRunner.visibleTexts(setting).contains("手机号 13900000009"));
        // The server's account for the current token must now hold the bound number.
        JSONObject account = new JSONObject(SignedIn.get(app, "/userAmount?usertoken=" + UserInfoModle.getToken(register)));
        assertEquals("13900000009", account.getString("MobilePhone"));
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        Activity register = openFromSettings();
        // The back press alone does not finish the screen. It shows a dialog, and only its 残忍离开
        // button finishes the screen.
        register.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(register.isFinishing());
        Screen.byText(confirm.getWindow().getDecorView(), "残忍离开").performClick();
        assertTrue(register.isFinishing());
    }
}
