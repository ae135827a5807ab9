/*
 * Runs an app task end to end: a task tapped in a list opens DownLoadTaskActivity, its button
 * downloads the apk, and the finished file is installed and starts OpenOthersService. newProcess
 * runs before each test. It points external storage at the root above the app's files and clears
 * two static caches by reflection, so downloads and FileProvider paths start fresh. Other tests
 * cover an interrupted download, which resumes only once usage access is granted, and an app
 * already installed, which earns no reward.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.download.DownloadManager2;
import com.melredor.zhuanba.service.OpenOthersService;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTaskActivityTest {
    /**
     * The token that login stores; the tests never inspect its value.
     */
    static final String TOKEN = "tk0a1b2c3d4e5f60718293a4b5";
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        newProcess();
    }

    /**
     * Each test a new process of the app (the download manager lives as long as one), on storage
     * laid out as on a device: the app's external files inside the external storage.
     */
    public static void newProcess() throws Exception {
        // getExternalFilesDir(null) is <root>/Android/data/<package>/files, so four getParentFile
        // calls climb files, package, data and Android up to the root, which becomes external
        // storage.
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null); // <root>/Android/data/<package>/files
        ShadowEnvironment.setExternalStorageDirectory(files.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        // Clears the download manager's static instance, so the next use builds a new one against
        // the storage just set; otherwise state from an earlier test would survive.
        Field instance = DownloadManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches its path roots in the static sCache; clearing it forces the roots to
        // be computed again for the new storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs the data file's first user in, as LoginActivity leaves the prefs. */
    public static void login(Context context) {
        // Three pref writes together mark the user as logged in: the token, login_mid, and a login
        // status of 1.
        UserInfoModle.setToken(context, TOKEN);
        PrefUtils.putString(context, "login_mid", "demo_qq_1001");
        UserInfoModle.setLoginStatus(context, 1);
    }

    /** The app task of the data file tapped in a task list (BaseActivity.handleTaskClick). */
    private Activity openTask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        login(context);
        BaseActivity list = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
        // The task item has only article_id and article_link; run(1500) then returns the screen
        // that handleTaskClick opened.
        list.handleTaskClick(JsonUtils.parseObject(new JSONObject("{\"article_id\":\"301\",\"article_link\":\""
                + app.server.getHost() + "/files/ledger.apk\"}"), YouHuiListModle.class), null);
        return app.run(1500);
    }

    @Test
    public void appTaskDownloadsToTheEndThenInstallsAndStartsTheTrial() throws Exception {
        Activity task = openTask();
        assertTrue(task instanceof DownLoadTaskActivity);
        TextView button = (TextView) task.findViewById(R.id.tv_download_info);
        assertEquals("点击下载", button.getText().toString());

        button.performClick();
        app.run(4000);

        // The test asserts the saved name exactly as written here, double suffix included.
        File apk = new File(DownloadManager2.DOWNLOAD_PATH, "记账助手.apk.apk");
        assertEquals(256 * 1024, apk.length());
        // Once the download finishes, the button changes from the download label to the open
        // label, and the trial service must be running.
        assertEquals("点击打开", button.getText().toString());
        OpenOthersService trial = (OpenOthersService) app.service(OpenOthersService.class);
        assertNotNull(trial);
    }

    @Test
    public void interruptedDownloadResumesOnlyWithUsageAccess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // An empty file plus a download_records entry keyed by the apk url set up an interrupted
        // download; 262144 in that entry is the full size served.
        new FileOutputStream(new File(dir, "记账助手.apk.apk")).close();
        context.getSharedPreferences("download_records", Context.MODE_PRIVATE).edit()
                .putString(app.server.getHost() + "/apk/ledger.apk", "1000,262144").commit();
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));
        // MODE_DEFAULT for usage stats counts as not granted, so the click has to show
        // AppUseDataTipActivity instead of resuming.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Activity task = openTask();
        TextView button = (TextView) task.findViewById(R.id.tv_download_info);

        button.performClick();
        Activity tip = app.run(300);
        assertTrue(tip instanceof AppUseDataTipActivity);
        assertTrue(AppRunner.visibleTexts(tip).contains("请在设置中允许本应用查看应用使用情况"));
        // Tapping the tip returns to the task screen without starting the download.
        tip.findViewById(R.id.ll_tips).performClick();
        assertTrue(app.run(300) instanceof DownLoadTaskActivity);

        // Once usage access is MODE_ALLOWED, the same button resumes the download and completes
        // the file to 262144 bytes.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        button.performClick();
        app.run(4000);
        assertEquals(256 * 1024, new File(dir, "记账助手.apk.apk").length());
        assertEquals("点击打开", button.getText().toString());
    }

    @Test
    public void appInstalledBeforeTheTaskIsReportedAndEarnsNothing() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.ledger";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Registering the task's package before the screen opens makes the screen show the
        // installed label and a no-reward dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        Activity task = openTask();
        // openTask has already run for 1500 ms; this extra run lets the installed check and its
        // dialog appear.
        app.run(1500);

        assertEquals("已安装", ((TextView) task.findViewById(R.id.tv_download_info)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已安装过该应用，无奖励", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }
}
