/*
 * Plays the red-packet rain opened from an interstitial banner. DialogUtils.createBannerDialog
 * routes a red-packet banner to RedPacketActivity instead of a dialog. Packets are caught by
 * sweeping synthetic taps over the rain view. The result dialog then opens the banner's web page
 * with the catch count added as clickTime.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RedPacketActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the view all over, as a hand sweeping the screen; returns the packets caught. */
    private static int tapAll(View view) {
        int caught = 0;
        // Taps fall on a 40 px grid from 10 px in: a 120 px wide view is tapped at x 10, 50 and
        // 90, and likewise down the height.
        for (int x = 10; x < view.getWidth(); x += 40) {
            for (int y = 10; y < view.getHeight(); y += 40) {
                long t = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
                // A tap counts as caught only when the view consumes the down event, so the count
                // matches what the rain registers.
                if (view.dispatchTouchEvent(down)) {
                    caught++;
                }
                // Each obtained event is recycled once dispatched.
                down.recycle();
            }
        }
        return caught;
    }

    @Test
    public void redPacketInterstitialRainsAndOpensItsPageWithTheCatches() {
        Context context = RuntimeEnvironment.getApplication();
        BaseActivity home = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
        BannerModle banner = new BannerModle();
        banner.setArticle_id("77");
        // Banner flag "2" together with the web target makes this a red packet; 1080 is passed as
        // the width argument.
        banner.setBanner_flag("2");
        banner.setSub_type("web");
        banner.setSub_value(app.server.getHost() + "/hongbaoInvite");
        // an interstitial that is a red packet opens the rain instead of a dialog
        assertNull(DialogUtils.createBannerDialog(home, 1080, Collections.singletonList(banner), null));
        Activity rain = app.run(100);
        assertTrue(rain instanceof RedPacketActivity);

        rain.findViewById(R.id.iv_start_btn).performClick();
        app.run(5500); // the 5 s count-in, then the rain
        View packets = rain.findViewById(R.id.red_packets_view1);
        int caught = 0;
        // Five sweeps a second apart cover the rain as packets move, adding up every catch.
        for (int second = 0; second < 5; second++) {
            caught += tapAll(packets);
            app.run(1000);
        }
        assertTrue(caught > 0);
        // After the rain ends, three more seconds let the result dialog appear.
        app.run(3000);

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        result.findViewById(R.id.iv_btn).performClick();
        Activity page = app.run(300);
        assertTrue(page instanceof WebActivity);
        // The page URL carries clickTime equal to the taps counted here, which ties the rain's
        // total to the sweep.
        assertEquals(app.server.getHost() + "/hongbaoInvite?clickTime=" + caught,
                page.getIntent().getStringExtra("webview_url"));
    }
}
