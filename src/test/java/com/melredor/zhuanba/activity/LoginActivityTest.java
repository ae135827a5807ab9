/*
 * Drives the phone-code login end to end: a 我的 screen that needs a user hands control to
 * LoginActivity, which asks the server for a code and then tries a wrong code and the real one.
 * The sent code is read back from the latest toast, so every wait is on toasts or on which screen
 * is current.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A screen that needs a login asks for one; the phone code the server sent logs the user in and the screen goes on. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Replaces the field's text directly, without key events, so any text listeners see one
     * change.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void myCenterGoesOnAfterAPhoneLoginWithTheCodeTheServerSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class);
        intent.putExtra("skip_to", "my_center");
        intent.putExtra("skip_title", "我的");
        Activity center = app.start(intent);
        // The center screen redirects at once, so the screen current after half a second of run
        // time is the login page.
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.et_phone_number, "13900000001");
        login.findViewById(R.id.tv_get_code).performClick();
        Screen.await(app, () -> ShadowToast.getTextOfLatestToast() != null);
        String sent = ShadowToast.getTextOfLatestToast();
        // The code is taken as the toast's last six characters, so the toast must end with the
        // code itself.
        String code = sent.substring(sent.length() - 6);
        // After a code is requested the button is disabled, which blocks a second request while
        // the first is pending.
        assertFalse(login.findViewById(R.id.tv_get_code).isEnabled());

        // Picks a code that can never match: "000001" when the real code is "000000", otherwise
        // "000000".
        type(login, R.id.et_write_code, code.equals("000000") ? "000001" : "000000");
        // The code toast is still the latest one; clearing it lets the next wait fire only on the
        // login answer.
        ShadowToast.reset();
        login.findViewById(R.id.tv_login).performClick();
        Screen.await(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() == login && !UserInfoModle.isLogin(login));

        type(login, R.id.et_write_code, code);
        login.findViewById(R.id.tv_login).performClick();
        Screen.await(app, () -> app.current() == center);
        assertTrue(UserInfoModle.isLogin(center));
        // The phone number shows masked, keeping the first three and last four digits, which
        // proves the center reloaded with the logged-in user.
        assertTrue(AppRunner.visibleTexts(center).toString(), AppRunner.visibleTexts(center).contains("139****0001"));
    }
}
