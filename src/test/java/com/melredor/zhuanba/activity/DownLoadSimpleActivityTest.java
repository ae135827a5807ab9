/*
 * Opens DownLoadSimpleActivity from a push banner, then asks for a download through the page's
 * JsBridge. It checks that the file is saved in full, that progress is reported back to the
 * WebView, and that the finished apk is handed to the system installer. Each test first resets the
 * download state through DownLoadTaskActivityTest.newProcess.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.download.DownloadManager2;
import com.melredor.zhuanba.jsbridge.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownLoadSimpleActivityTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Clears the download manager singleton and the FileProvider roots, so this class starts
        // from the same fresh state as DownLoadTaskActivityTest.
        DownLoadTaskActivityTest.newProcess();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pushBannerOpensTheTaskPageWhoseDownloadRunsToTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        BaseActivity home = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
        BannerModle banner = new BannerModle();
        banner.setSub_type("push");
        banner.setSub_value(DownLoadSimpleActivity.class.getName());
        // The page url travels in the banner params under webview_url and is built from the server
        // replacement's host.
        banner.setBanner_params("{\"webview_url\":\"" + app.server.getHost() + "/files/ledger.apk\"}");
        assertTrue(home.handleBannerClick(banner, null));
        Activity page = app.run(500);
        assertTrue(page instanceof DownLoadSimpleActivity);
        WebView web = (WebView) page.findViewById(R.id.wv_detail);
        assertTrue(AppRunner.visibleTexts(page).contains("任务详情"));

        // the page asks for its download through the bridge, as its script would
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("JsBridge");
        // The JSON gives the download url and the file name to save under; the length check below
        // looks the file up by that exact name.
        bridge.download("{\"url\":\"" + app.server.getHost() + "/apk/ledger.apk\",\"fileName\":\"菜谱大全.apk\"}");
        // run(4000) gives the download and its callbacks time to finish.
        app.run(4000);

        // 256 * 1024 is 262144 bytes, the size served here; the same number appears twice in the
        // JavaScript progress call, as done and total.
        assertEquals(256 * 1024, new File(DownloadManager2.DOWNLOAD_PATH, "菜谱大全.apk").length());
        assertEquals("JavaScript:fileDownloading(262144,262144)", shadowOf(web).getLastLoadedUrl());
        // the finished apk goes to the system installer
        Intent installer = app.handedOn.get(app.handedOn.size() - 1);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
