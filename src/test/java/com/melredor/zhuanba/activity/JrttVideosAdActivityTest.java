package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JrttVideosAdActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void countdownBannerPlaysNoVideoWhenNoNetworkHasOne() {
        Context context = RuntimeEnvironment.getApplication();
        DownLoadTaskActivityTest.login(context);
        BaseActivity home = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
        // a category banner with a countdown opens the reward video screen
        BannerModle banner = new BannerModle();
        banner.setSub_type("push");
        banner.setSub_value(JrttVideosAdActivity.class.getName());
        banner.setArticle_id("42");
        banner.setBanner_params("{\"countDownTime\":\"60000\",\"videoAdType\":\"talnobex,toutiao\"}");
        home.handleBannerClick(banner, null);
        Activity video = app.start(shadowOf(home).getNextStartedActivity());
        assertTrue(video instanceof JrttVideosAdActivity);
        assertTrue(ShadowToast.showedToast("观看完视频，自动领取奖励,每天可领取多次"));

        // talnobex has no ad, so toutiao is asked; it has none either and the screen closes
        app.run(500);
        assertTrue(video.isFinishing());
        // the SDK's answers are for the developer: built as toasts, never shown
        assertFalse(ShadowToast.showedToast("no ad"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        assertEquals("42", shadowOf(video).getResultIntent().getStringExtra("article_id"));
        // no video was shown or completed: no network is marked used, no countdown starts
        assertTrue(!HistoryUtils.contains(context, "save_video_type", "talnobex"));
        assertEquals("", PrefUtils.getString(context, "countDownTime42", ""));

        // an earlier run of the app stored that it had set up oneway; this process has not
        PrefUtils.putString(context, "onewayInit", "1");
        banner.setBanner_params("{\"countDownTime\":\"60000\",\"videoAdType\":\"oneway\"}");
        home.handleBannerClick(banner, null);
        app.start(shadowOf(home).getNextStartedActivity());
        app.run(500);
        // oneway is set up and asked: it has no ad either
        assertTrue(ShadowToast.showedToast("视频数据出错，请稍后重试"));
    }
}
