/*
 * Checks that SouGouAdDownLoadService, given a stored download ad, fetches the app package from
 * the test server into the app's downloads folder and then stops itself. setUp calls
 * DownLoadTaskActivityTest.newProcess before each test, and a plain BaseActivity serves as the
 * screen that starts the service.
 */
package com.melredor.zhuanba.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.DownLoadTaskActivityTest;
import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SouGouAdDownLoadServiceTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        DownLoadTaskActivityTest.newProcess();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void splashAdOfAnAppNotInstalledDownloadsItAndStops() {
        Context context = RuntimeEnvironment.getApplication();
        BaseActivity splash = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
        // as WelcomeActivity.startDownloadService hands on a tapped download ad
        PrefUtils.putString(splash, "sougou_download_app_info", "{\"link\":\"" + app.server.getHost()
                + "/apk/reader.apk\",\"downloadAd\":\"1\",\"appInfo\":{\"pkgName\":\"com.example.reader\"}}");
        splash.startService(new Intent(splash, SouGouAdDownLoadService.class));
        // Four seconds of app time let the download finish and the service stop.
        app.run(4000);

        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.example.reader.apk");
        // The file must be complete: 256 * 1024 = 262144 bytes.
        assertEquals(256 * 1024, apk.length());
        assertTrue(shadowOf(app.service(SouGouAdDownLoadService.class)).isStoppedBySelf());
    }
}
