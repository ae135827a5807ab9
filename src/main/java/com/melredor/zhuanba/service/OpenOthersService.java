/*
 * Runs a timed trial of a task app. onStartCommand keeps the intent's extras and starts a check
 * loop that runs on the main thread through one Runnable every CHECK_INTERVAL ms. Each check waits
 * for installation when asked and launches the app once, noting the time. It then asks
 * AppUsageUtils for use data since that launch. Once the needed time is reached it shows a toast,
 * posts an optional notification and calls stopSelf. A new start replaces the task and restarts
 * the loop, and onDestroy removes the pending check.
 */
package com.melredor.zhuanba.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.melredor.zhuanba.bean.AppUseDataModle;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.ToastUtils;

/**
 * 下载任务安装后的试玩计时. 附加参数: packageName (任务应用的包名), installApp ("0" 表示刚交给安装器,
 * 等装好再打开), toastMessage (打开时提示), needUseTime (需使用的秒数), successToastMessage (用够后提示),
 * notificationTitle/notificationContent (用够后的通知, 可无). 每秒查一次使用时长, 用够后提示并结束.
 */
public class OpenOthersService extends Service {
    private static final long CHECK_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Extras of the latest start; every check reads its settings from here.
     */
    private Bundle task;
    /**
     * Whether this task's app has been launched yet; reset on each start so a new task launches
     * its own app.
     */
    private boolean opened;
    /**
     * Wall-clock ms of the launch; the usage window runs from here to now.
     */
    private long openTime;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkTask();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a package name the service stops at once, which also ends any trial already
        // running. START_NOT_STICKY keeps the system from restarting it with a null intent.
        if (intent == null || intent.getExtras() == null || StringUtils.isEmpty(intent.getExtras().getString("packageName"))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        task = intent.getExtras();
        opened = false;
        // Removing the pending check first keeps one loop running; without it every extra start
        // would add another check per second.
        handler.removeCallbacks(check);
        handler.post(check);
        return START_NOT_STICKY;
    }

    private void checkTask() {
        String packageName = task.getString("packageName");
        if (!opened) {
            // 刚交给安装器的要等装好
            if ("0".equals(task.getString("installApp")) && !AppUsageUtils.isUserInstalled(this, packageName)) {
                handler.postDelayed(check, CHECK_INTERVAL);
                return;
            }
            // If the launch fails, the service stops without a toast or notification.
            if (!AppUsageUtils.launchApp(this, packageName)) {
                stopSelf();
                return;
            }
            opened = true;
            openTime = System.currentTimeMillis();
            showToast(task.getString("toastMessage"));
        }
        AppUseDataModle data = AppUsageUtils.getAppUseData(this, packageName,
                System.currentTimeMillis() - openTime, true);
        // A null result keeps the loop going. needUseTime "45" needs 45000 ms of use.
        if (data != null && data.getAppUseTime() >= needUseMillis()) {
            showToast(task.getString("successToastMessage"));
            notifyDone();
            stopSelf();
            return;
        }
        handler.postDelayed(check, CHECK_INTERVAL);
    }

    private long needUseMillis() {
        try {
            return Long.parseLong(task.getString("needUseTime")) * 1000L;
        } catch (Exception e) {
            // A missing or non-numeric needUseTime gives 0, so any use time of 0 or more ends the
            // trial at the first data.
            return 0;
        }
    }

    private void showToast(String message) {
        if (!StringUtils.isEmpty(message)) {
            ToastUtils.showDefaultToast(this, message);
        }
    }

    /** 有通知标题时发一条通知, 点开回到本应用 */
    private void notifyDone() {
        String title = task.getString("notificationTitle");
        if (StringUtils.isEmpty(title)) {
            return;
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "task")
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(task.getString("notificationContent"))
                .setAutoCancel(true);
        if (launch != null) {
            // When the app has no launch intent, the notification opens nothing when tapped.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating the "task" channel again is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("task", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id comes from the package name's hash, so a later trial of the same app replaces its
        // notification while other apps get their own.
        manager.notify(task.getString("packageName").hashCode(), builder.build());
    }

    @Override
    public void onDestroy() {
        // Stops the loop so no check runs on a destroyed service.
        handler.removeCallbacks(check);
        super.onDestroy();
    }
}
