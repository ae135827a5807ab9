/*
 * Exercises the launch screen's branches. These are the first launch, later launches that show a
 * splash banner with a skip ring, splash ads by type, the permission request and its refusal, the
 * monitor request that is sent only once, deep links, and the questionnaire for a new version.
 * Whether a launch is the first is decided by the is_first_load_melredor preference, and which
 * splash banner shows is decided by the save_first_guide_image history. Both are set before
 * app.launch. Work on the app's own threads is waited for in real time with await, while app.run
 * advances app time for timers such as the skip ring.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The two runtime permissions asked for at launch, in the order that the result arrays below
     * follow.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AppRunner app;
    private Context context;

    @Before
    public void setUp() {
        app = new AppRunner();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Waits in real time for the app's threads, running what they post to the main looper. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, 20 ms apart, for about 10 s of real time. Idling the main looper
        // runs what background threads posted, and the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** A later launch: no guide; the splash config's first banner not yet seen is shown. */
    private Activity launchLater(String... seenBanners) throws Exception {
        // A value of 1 marks the first launch as done, so the guide is skipped.
        PrefUtils.putString(context, "is_first_load_melredor", "1");
        for (String id : seenBanners) {
            // Banners listed here count as seen and are passed over for the splash.
            HistoryUtils.add(context, "save_first_guide_image", id);
        }
        return app.launch();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstLaunchPassesTheEmptyGuideToMain() {
        // No preferences are set, so this is a first launch. With an empty guide, the app goes
        // straight to main and sets first-load and new_user to 1.
        app.launch();
        assertTrue(app.run(500) instanceof MainActivity);
        assertEquals("1", PrefUtils.getString(context, "is_first_load_melredor", "0"));
        assertEquals("1", PrefUtils.getString(context, "new_user", "0"));
    }

    @Test
    public void launcherGuardClosesASecondLauncherStart() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, main);
        // A launcher intent on a screen that is not task root means the task already runs. The
        // screen finishes in onCreate without starting anything.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void bannerSplashRunsItsSkipRingThenOpensMain() throws Exception {
        final Activity welcome = launchLater();
        // The skip ring shows once the splash config has arrived over the network.
        await(() -> shown(welcome, R.id.cpv_skip));
        assertTrue(shown(welcome, R.id.inv_image));
        // Showing banner w1 records it as seen.
        assertTrue(HistoryUtils.contains(context, "save_first_guide_image", "w1"));
        // After 1 s of app time the ring is still counting. After 2 s more (3 s in all), main has
        // opened.
        assertTrue(app.run(1000) instanceof WelcomeActivity);
        assertTrue(app.run(2000) instanceof MainActivity);
    }

    @Test
    public void skipOpensMainAndWelcomeDoesNotComeBack() throws Exception {
        final Activity welcome = launchLater();
        await(() -> shown(welcome, R.id.cpv_skip));
        welcome.findViewById(R.id.cpv_skip).performClick();
        Activity main = app.run(100);
        assertTrue(main instanceof MainActivity);
        assertTrue(welcome.isFinishing());
        // Five seconds after the skip, main is still on top and welcome has started nothing more,
        // so the ring's timer does not open main a second time.
        assertTrue(app.run(5000) == main);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void bannerTapOpensMainWhichOpensTheBanner() throws Exception {
        final Activity welcome = launchLater();
        await(() -> shown(welcome, R.id.cpv_skip));
        // Tapping the banner opens main with is_push 1 and the banner as other_web_modle. Main
        // then opens the banner's target, here a web page at /integralList.
        welcome.findViewById(R.id.inv_image).performClick();
        Intent home = shadowOf(welcome).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("is_push"));
        BannerModle banner = (BannerModle) home.getSerializableExtra("other_web_modle");
        assertEquals("w1", banner.getBanner_id());
        Activity web = app.run(300);
        assertTrue(web instanceof WebActivity);
        assertEquals(app.server.getHost() + "/integralList", web.getIntent().getStringExtra("webview_url"));
    }

    @Test
    public void splashAdsWithoutAnAdFallThroughToMain() throws Exception {
        // the splash config's banners s1..s4 carry adType 1..4; the others count as seen
        String[][] seen = {{"w1", "s2", "s3", "s4"}, {"w1", "s1", "s3", "s4"}, {"w1", "s1", "s2", "s4"}, {"w1", "s1", "s2", "s3"}};
        for (int type = 1; type <= 4; type++) {
            // The history is cleared each round so only that round's seen list counts.
            HistoryUtils.clear(context, "save_first_guide_image");
            final Activity welcome = launchLater(seen[type - 1]);
            // With no ad given, each type ends by finishing welcome, and main is on top right
            // after.
            await(() -> welcome.isFinishing());
            // the ad branch hid the logo for the ad's container
            assertEquals(View.INVISIBLE, welcome.findViewById(R.id.app_logo).getVisibility());
            assertTrue("adType " + type, app.run(100) instanceof MainActivity);
        }
    }

    @Test
    public void deniedPermissionShowsTheTipDialog() throws Exception {
        Activity welcome = launchLater();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // A later launch asks with request code 20 for both permissions.
        assertEquals(20, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // The denied storage permission is set to want a rationale before the result arrives,
        // which is the case the tip dialog covers.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        // Delivers the result by hand: phone state granted, storage denied.
        welcome.onRequestPermissionsResult(20, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Cancel on the tip finishes welcome with a toast.
        tip.findViewById(R.id.tv_cancel).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals("权限尚未开启，无法使用赚客", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionsSendTheMonitorRequestOnce() throws Exception {
        // Both permissions are granted up front, so no permission result is needed before the
        // monitor request goes out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        launchLater();
        // first_request_url_ok_flag turns 1 once the request has gone through. The second launch
        // sees it, so exactly one /trackMonitor URL is logged across both launches.
        await(() -> "1".equals(PrefUtils.getString(context, "first_request_url_ok_flag", "0")));
        app.run(3000);
        launchLater();
        app.run(3000);
        int requests = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
            requests += item.msg.contains("/trackMonitor") ? 1 : 0;
        }
        assertEquals(1, requests);
    }

    @Test
    public void zhuankeLinkIsRoutedLikeABanner() {
        // The target is encoded into sub_value so that its own slashes and colon do not break up
        // the zhuanke link's query.
        String target = app.server.getHost() + "/checkinTask";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhuanke://open?sub_type=web&sub_value=" + Uri.encode(target)))
                .setClassName(context, WelcomeActivity.class.getName());
        Activity welcome = app.start(link);
        // A link launch routes at once and finishes welcome. The web screen receives the decoded
        // target URL.
        assertTrue(welcome.isFinishing());
        Activity web = app.run(100);
        assertTrue(web instanceof WebActivity);
        assertEquals(target, web.getIntent().getStringExtra("webview_url"));
    }

    @Test
    public void newVersionWithoutProfileAsksTheQuestionnaireFirst() throws Exception {
        // Raising the installed versionCode to 2 makes this launch a new version. With no profile
        // saved, the questionnaire shows over welcome before main opens.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        Activity welcome = app.launch();
        app.run(100);
        Dialog questionnaire = ShadowDialog.getLatestDialog();
        assertTrue(questionnaire.isShowing());
        assertTrue(app.current() == welcome);
        // Sex, job and age are picked in turn. The boy choice stores sex type 1, and after the
        // last pick main opens with user_photo_bg 1.
        questionnaire.findViewById(R.id.iv_boy).performClick();
        questionnaire.findViewById(R.id.tv_student).performClick();
        questionnaire.findViewById(R.id.tv_age_90).performClick();
        assertEquals("1", UserInfoModle.getUserSexType(context));
        Activity main = app.run(100);
        assertTrue(main instanceof MainActivity);
        assertEquals("1", main.getIntent().getStringExtra("user_photo_bg"));
    }
}
