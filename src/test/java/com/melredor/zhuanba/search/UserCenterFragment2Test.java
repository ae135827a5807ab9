/*
 * Starts MainActivity on page 4 for a signed-in user and checks the user centre tab against the
 * test server's figures: 120 coins at first, 130 after the daily sign-in and 170 after a mission
 * reward. Each action opens a WebActivity page, which the test finishes before waiting for the tab
 * to show the new figures. openTab can also pass DlSectionName to scroll to a section, and that
 * changes which text its wait looks for.
 */
package com.melredor.zhuanba.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre tab of MainActivity: assets, daily sign-in, missions, wallet links. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragment2Test {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The tab of a signed-in user; section names a section to scroll to (DlSectionName) or is null. */
    private Activity openTab(String section) throws Exception {
        SignedIn.as(app, "demo_qq_1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Page 4 is the user centre tab.
        intent.putExtra("skipToPage", 4);
        // A null section is put as a null string extra, which reads back the same as no extra.
        intent.putExtra("DlSectionName", section);
        final Activity main = app.start(intent);
        // Without a section the coin count 120 is awaited; with one, the mission button 领取 must be
        // on screen.
        Screen.await(app, () -> AppRunner.visibleTexts(main).contains(section == null ? "120" : "领取"));
        return main;
    }

    private static String coins(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_user_coin)).getText().toString();
    }

    @Test
    public void signInEarnsCoinsAndShowsTheCoinHistory() throws Exception {
        Activity main = openTab(null);
        assertTrue(AppRunner.visibleTexts(main).containsAll(java.util.Arrays.asList("小米粒", "120")));
        main.findViewById(R.id.tv_once_sign).performClick();
        // Waiting for the current activity to change avoids relying on a fixed delay for the
        // opened page.
        Screen.await(app, () -> app.current() != main);
        Activity web = app.current();
        assertTrue(web instanceof WebActivity);
        assertTrue(web.getIntent().getStringExtra("webview_url").contains("/coinsHistory"));
        web.finish();
        // Coins go from 120 to 130 with the sign-in, and the wait starts after finish so the
        // figure is read once the tab is back in front.
        Screen.await(app, () -> "130".equals(coins(main)));
        assertEquals("130", coins(main));
        assertEquals("已签到", ((TextView) main.findViewById(R.id.tv_once_sign)).getText().toString());
    }

    @Test
    public void theMissionSectionScrollsIntoViewPaysOnceAndWalletLinksOpen() throws Exception {
        Activity main = openTab("mission");
        Screen.byText(main, "领取").performClick();
        Screen.await(app, () -> app.current() != main);
        assertTrue(app.current().getIntent().getStringExtra("webview_url").contains("/coinsHistory"));
        app.current().finish();
        // Both the shown 已领取 and the stored count 170, 50 over the starting 120, are awaited
        // before the checks.
        Screen.await(app, () -> AppRunner.visibleTexts(main).contains("已领取")
                && "170".equals(UserInfoModle.getCoinCount(main)));
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).contains("已领取"));
        ((RecyclerView) main.findViewById(R.id.rlv_user_center)).scrollToPosition(0);
        app.run(300);
        assertEquals("170", coins(main));
        main.findViewById(R.id.tv_get_money).performClick();
        Activity withdraw = app.run(1000);
        assertTrue(withdraw.getIntent().getStringExtra("webview_url").contains("/cashWithdraw"));
        withdraw.finish();
        app.run(300);
        // 客服: a page of the app's server, on its port
        main.findViewById(R.id.iv_head_kf).performClick();
        String help = app.run(1000).getIntent().getStringExtra("webview_url");
        // The help page URL is built on the test server's host and port, not a fixed address.
        assertTrue(help, help.startsWith(app.server.getHost() + "/t/help/help_zhuanke.aspx"));
        // Fetches the page by its path as the signed-in user and checks that it holds 客服.
        assertTrue(SignedIn.get(app, help.substring(app.server.getHost().length())).contains("客服"));
    }
}
