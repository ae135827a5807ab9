/*
 * Drives BaseActivity's banner routing and its login check. A table of banners is fed one row at a
 * time to a fresh BaseActivity built by Robolectric. The next started intent is compared with the
 * expected screen and one extra, and rows with no screen must return false and start nothing. A
 * second test starts Host through AppRunner, goes through the login screen with the code taken
 * from the latest toast, and checks that Host gets the result.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.SearchUrlModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity's routing of banners to screens, and its login check. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /** A screen that keeps the results it gets. */
    public static class Host extends BaseActivity {
        /**
         * Both fields stay 0 until onActivityResult runs; the login test reads them after the app
         * comes back to Host.
         */
        int requestCode, resultCode;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Calling super first means BaseActivity's own result handling still runs before the
            // codes are kept.
            super.onActivityResult(requestCode, resultCode, data);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    /**
     * Sets sub_name to the same text as sub_value; params may be null, as they are in most table
     * rows.
     */
    private static BannerModle banner(String type, String value, String params) {
        BannerModle banner = new BannerModle();
        banner.setSub_type(type);
        banner.setSub_value(value);
        banner.setSub_name(value);
        banner.setBanner_params(params);
        return banner;
    }

    @Test
    public void eachBannerTypeOpensItsScreen() {
        String rla = RefreshListActivity.class.getName();
        // Besides one row per banner type, the table covers three edge cases: a web url carrying
        // needUserToken, which goes to login instead of the page; a custom-scheme url that is
        // rerouted to the detail screen; and a push naming a class that is not an activity
        // (java.lang.Thread), which must start nothing.
        Object[][] table = {
                // sub_type, sub_value, banner_params, screen (null: none), extra key, extra value
                {"web", "http://127.0.0.1/page", null, WebActivity.class, "webview_url", "http://127.0.0.1/page"},
                {"web", "http://127.0.0.1/page?needUserToken=1", null, LoginActivity.class, null, null},
                {"web", "zhuanke://open?sub_type=detail&sub_value=102", null, QuanYouHuiDetailActivity.class, "postSysNo", "102"},
                {"detail", "101", null, QuanYouHuiDetailActivity.class, "postSysNo", "101"},
                {"detail", "203", "{\"detail_type\":\"taoke\"}", TaoKeDetailActivity.class, "postSysNo", "203"},
                {"push", CollectActivity.class.getName(), null, CollectActivity.class, null, null},
                {"push", rla, "{\"skip_to\":\"my_msg\"}", RefreshListActivity.class, "skip_to", "my_msg"},
                {"push", "java.lang.Thread", null, null, null, null},
                {"site", "jd", null, RefreshListActivity.class, "skip_to", "store_detail"},
                {"site", "kfc", "{\"isKfc\":\"1\"}", KdjListActivity.class, "site", "kfc"},
                {"taoKeSearch", "", null, TaoKaSearchActivity.class, null, null},
                {"taoKeSearchResult", "耳机", null, TaoKaSearchResultActivity.class, null, null},
                {"taoKeCategory", "3", "{\"cat\":\"3\"}", TaoKaFrameActivity.class, null, null},
                {"tagSysNo", "1", null, RefreshListActivity.class, "skip_to", "tagSysNo"},
                {"brand", "21", null, RefreshListActivity.class, "skip_to", "brand"},
                {"keyword", "耳机", null, QuanSearchResultActivity.class, null, null},
                {"", "101", null, null, null, null},
        };
        for (Object[] row : table) {
            // Building a new activity per row keeps getNextStartedActivity from returning an
            // intent left over from an earlier row.
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            boolean opened = activity.handleBannerClick(banner((String) row[0], (String) row[1], (String) row[2]), null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The row's type and value label every assertion, for example "detail 203", so a
            // failure names its row.
            String name = row[0] + " " + row[1];
            // When the screen column is null, the test only checks that nothing was opened and
            // skips the extra columns.
            if (row[3] == null) {
                assertFalse(name, opened);
                assertNull(name, next);
                continue;
            }
            assertEquals(name, ((Class<?>) row[3]).getName(), next.getComponent().getClassName());
            // Only one extra is compared per row; a null key skips this check, as it does for the
            // login and collect rows.
            if (row[4] != null) {
                assertEquals(name, row[5], next.getStringExtra((String) row[4]));
            }
        }
        // a search banner carries its type and value as the search key, its params as url_params
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Parses the params into the url_params map; the search key is read back below as a
        // SearchUrlModle.
        activity.handleBannerClick(banner("keyword", "耳机", "{\"sort\":\"price\"}"), null);
        Intent search = shadowOf(activity).getNextStartedActivity();
        SearchUrlModle key = (SearchUrlModle) search.getSerializableExtra("search_key");
        assertEquals("keyword 耳机", key.getType() + " " + key.getValue());
        assertEquals("price", ((java.util.Map<?, ?>) search.getSerializableExtra("url_params")).get("sort"));
    }

    @Test
    public void checkLoginOpensTheLoginScreenAndTheScreenGetsOkOnceLoggedIn() {
        // Host is started through AppRunner, not Robolectric.buildActivity, so the login screen it
        // starts and the result it gets back pass through the runner.
        final Host host = (Host) app.start(new Intent(RuntimeEnvironment.getApplication(), Host.class));
        // While no one is logged in, checkLogin returns false and starts the login screen;
        // run(300) brings that screen to the front.
        assertFalse(host.checkLogin(BaseActivity.REQUEST_LOGIN, host));
        final Activity login = app.run(300);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900000002");
        login.findViewById(R.id.tv_get_code).performClick();
        Screen.await(app, () -> ShadowToast.getTextOfLatestToast() != null);
        String sent = ShadowToast.getTextOfLatestToast();
        ((EditText) login.findViewById(R.id.et_write_code)).setText(sent.substring(sent.length() - 6));
        login.findViewById(R.id.tv_login).performClick();
        // Screen.await returns once Host is back in front, which happens only when login finishes.
        Screen.await(app, () -> app.current() == host);

        assertEquals(BaseActivity.REQUEST_LOGIN, host.requestCode);
        assertEquals(Activity.RESULT_OK, host.resultCode);
        // After login the same check returns true.
        assertTrue(host.checkLogin(BaseActivity.REQUEST_LOGIN, host));
    }
}
