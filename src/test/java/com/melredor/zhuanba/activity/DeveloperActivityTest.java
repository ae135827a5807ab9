/*
 * Sets host, port and track on the hidden developer screen and checks that they take effect after
 * the app's next launch. The test first points the prefs and ApiUrls at another host and signs in
 * through SignedIn. It then opens DeveloperActivity by long-pressing the version on
 * SettingActivity, enters the server replacement's address and commits. The relaunch must then
 * rebuild the API urls from the saved prefs and turn tracking on.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hidden settings (long press on the version): host, port and track, read at the next start. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {
    private final AppRunner app = new AppRunner();
    /**
     * Constdata.QMM_SHOW_TRACK is a static that this test changes, so its value is saved when the
     * instance is built and restored in tearDown for later tests in the same JVM.
     */
    private final boolean showTrack = Constdata.QMM_SHOW_TRACK;

    @After
    public void tearDown() {
        Constdata.QMM_SHOW_TRACK = showTrack;
        app.stop();
    }

    @Test
    public void hostPortAndTrackSetHereAreWhatTheAppUsesAfterItsNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.putString(context, "qmm_i_host", "http://www.shop-main.example");
        // The empty port pref, together with setHost(…, 80), makes the app start out on the other
        // host, so the later change is observable.
        PrefUtils.putString(context, "qmm_i_port", "");
        ApiUrls.setHost("http://www.shop-main.example", 80);
        SignedIn.as(app, "demo_qq_1001");
        Activity setting = app.start(new Intent(context, SettingActivity.class));
        setting.findViewById(R.id.tv_version).performLongClick();
        Activity developer = app.run(500);
        assertTrue(developer instanceof DeveloperActivity);

        ((CheckBox) developer.findViewById(R.id.cb_edit)).setChecked(true);
        ((EditText) developer.findViewById(R.id.et_http)).setText("http://127.0.0.1");
        ((EditText) developer.findViewById(R.id.et_port)).setText(String.valueOf(app.server.getPort()));
        developer.findViewById(R.id.tv_show_track).performClick();
        // Picks the first item in the track dialog; the last assertion expects that choice to set
        // QMM_SHOW_TRACK to true.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        developer.findViewById(R.id.bt_commit).performClick();
        assertTrue(developer.isFinishing());
        // Commit saves the server replacement's host in qmm_i_host right away, but ApiUrls is only
        // checked after the relaunch.
        assertEquals(app.server.getHost(), PrefUtils.getString(context, "qmm_i_host", ""));

        app.launch();
        app.run(500);
        // The expected url is the server's host followed by /bannerList, which proves the launch
        // read the saved host.
        assertEquals(app.server.getHost() + "/bannerList", ApiUrls.bannerListUrl);
        assertTrue(Constdata.QMM_SHOW_TRACK);
    }
}
