/*
 * Walks the my_center route of RefreshListActivity for a signed-in user: the sign button, an entry
 * of the gv_area2 grid, the avatar into SettingActivity, the logout there, and the avatar again
 * into LoginActivity. MainActivity's user tab is started first and awaited until 120 coins are
 * stored, because the route shows the stored figures. After each opened screen is finished,
 * app.run must return the centre again. After the logout the same centre shows 登录, and its avatar
 * leads to the login screen instead of the settings.
 */
package com.melredor.zhuanba.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.SettingActivity;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The my_center route: the user's assets and entries; the avatar opens the settings, where the user logs out. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void assetsAndEntriesShowAndTheAvatarLeadsToSettingsThenAfterLogoutToLogin() throws Exception {
        SignedIn.as(app, "demo_qq_1001");
        // the main frame's user tab keeps the user's figures, which this route shows
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        main.putExtra("skipToPage", 4);
        app.start(main);
        // Waits on the stored coin count rather than on the screen, so the figures are saved
        // before the route reads them.
        Screen.await(app, () -> "120".equals(UserInfoModle.getCoinCount(RuntimeEnvironment.getApplication())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class);
        intent.putExtra("skip_to", "my_center");
        intent.putExtra("skip_title", "个人中心");
        final Activity center = app.start(intent);
        Screen.await(app, () -> AppRunner.visibleTexts(center).contains("我的收藏"));
        // the sign button opens the server's sign-in page of this user
        Screen.await(app, () -> center.findViewById(R.id.tv_qiandao).isShown());
        assertEquals("签到", ((android.widget.TextView) center.findViewById(R.id.tv_qiandao)).getText().toString());
        center.findViewById(R.id.tv_qiandao).performClick();
        Activity sign = app.run(500);
        assertTrue(sign instanceof WebActivity);
        String page = sign.getIntent().getStringExtra("webview_url");
        assertTrue(page, page.startsWith(app.server.getHost() + "/checkinTask?"));
        // The page's path after the host is fetched as the signed-in user and must be the daily
        // sign-in page.
        assertTrue(SignedIn.get(app, page.substring(app.server.getHost().length())).contains("每日签到"));
        sign.finish();
        // Finishing the web page leaves the centre as the current screen.
        assertEquals(center, app.run(300));
        assertTrue(AppRunner.visibleTexts(center).toString(), AppRunner.visibleTexts(center).containsAll(java.util.Arrays.asList("小米粒", "120", "浏览历史")));

        // an entry opens its page under the entry's own title
        android.widget.GridView entries = (android.widget.GridView) center.findViewById(R.id.gv_area2);
        // The entry is found by its text in each visible cell rather than by a fixed position;
        // byText gives null for the cells without it.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (Screen.byText(entries.getChildAt(i), "我的消息") != null) {
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        Activity messages = app.run(500);
        assertTrue(messages instanceof RefreshListActivity);
        // The opened list takes its title from the entry's name.
        assertEquals("我的消息", ((android.widget.TextView) messages.findViewById(R.id.tv_title_recent)).getText().toString());
        messages.finish();
        assertEquals(center, app.run(300));

        center.findViewById(R.id.iv_user_photo).performClick();
        Activity setting = app.run(500);
        assertTrue(setting instanceof SettingActivity);
        assertEquals("版本 1.0", ((android.widget.TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        setting.findViewById(R.id.tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's 退出 button logs out, and the settings screen closes back to the
        // centre.
        Screen.byText(confirm.getWindow().getDecorView(), "退出").performClick();
        assertEquals(center, app.run(500));
        assertFalse(UserInfoModle.isLogin(center));
        // The centre reflects the logout in its name label.
        assertEquals("登录", ((android.widget.TextView) center.findViewById(R.id.tv_user_name)).getText().toString());

        center.findViewById(R.id.iv_user_photo).performClick();
        // Signed out, the same avatar now opens the login screen.
        assertTrue(app.run(500) instanceof LoginActivity);
    }
}
