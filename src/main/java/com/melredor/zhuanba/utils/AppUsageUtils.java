/*
 * Wraps PackageManager, UsageStatsManager and overlay-permission checks in static helpers that
 * take a Context and keep no state. The launch helpers start a package's launch intent and report
 * success as a boolean. The install checks and label maps scan the installed packages and keep
 * only those whose FLAG_SYSTEM bit is clear. The usage queries either replay raw usage events, for
 * windows of one day or less or when usePrecise is set, or read aggregated UsageStats buckets
 * whose interval grows with the window length. The overlay check branches on SDK level and uses
 * reflection, either on Settings or on the app-ops service.
 */
package com.melredor.zhuanba.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.melredor.zhuanba.bean.AppUseDataModle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppUsageUtils {

    /**
     * Any exception while resolving or starting the package's launch intent returns false. The
     * install prompt is shown only when appName is non-empty.
     */
    public static boolean launchAppOrPrompt(Context context, String packageName, String appName) {
        try {
            PackageManager pckMan = context.getPackageManager();
            Intent i = new Intent();
            i = pckMan.getLaunchIntentForPackage(packageName);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            if (!StringUtils.isEmpty(appName)) {
                Toast.makeText(context, "请先安装 " + appName + "app客户端", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Does the same launch as launchAppOrPrompt but silently. Any exception, whether from
     * resolving the intent or from starting it, gives false with no toast.
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            PackageManager pckMan = context.getPackageManager();
            Intent i = pckMan.getLaunchIntentForPackage(packageName);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty name answers false before the package list is read. A failure to list packages also
     * answers false, so a false result does not distinguish "not installed" from "could not
     * query".
     */
    public static boolean isUserInstalled(Context cx, String pn) {
        if (StringUtils.isEmpty(pn)) {
            return false;
        }
        PackageManager pm = cx.getPackageManager();
        List<PackageInfo> packages = null;
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            return false;
        }
        // Collects every user-installed package name, then checks the list with contains. Each
        // call therefore costs a full pass over all installed packages.
        List<String> names = new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo thisPack = packages.get(i);
                // A package counts as user-installed when FLAG_SYSTEM is clear in its application
                // flags.
                if ((thisPack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    names.add(thisPack.packageName);
                }
            }
        }
        return names.contains(pn);
    }

    //获取所有用户安装的app应用
    public static synchronized HashMap<String, String> getUserAppLabels(Context cx) {
        // Maps each package name to its loaded label, for every package whose FLAG_SYSTEM bit is
        // clear. A failure to list packages is swallowed and yields an empty map. Both label
        // methods are static synchronized on the same class, so they never run at the same time.
        PackageManager pm = cx.getPackageManager();
        List<PackageInfo> packages = null;
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
        }
        HashMap<String, String> names = new HashMap<String, String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo thisPack = packages.get(i);
                if ((thisPack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    names.put(thisPack.packageName, thisPack.applicationInfo.loadLabel(pm).toString());
                }
            }
        }
        return names;
    }

    //获取所有用户安装的app应用
    public static synchronized HashMap<String, Object> getUserAppLabelsAsObjects(Context cx) {
        // Runs the same scan as getUserAppLabels. Only the map's value type differs: Object, for
        // callers that need a HashMap<String, Object>.
        PackageManager pm = cx.getPackageManager();
        List<PackageInfo> packages = null;
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
        }
        HashMap<String, Object> names = new HashMap<String, Object>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo thisPack = packages.get(i);
                if ((thisPack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    names.put(thisPack.packageName, thisPack.applicationInfo.loadLabel(pm).toString());
                }
            }
        }
        return names;
    }

    public static AppUseDataModle getAppUseData(Context c, String packageName, long milliTime) {
        // With usePrecise false, the event replay is used only for windows of one day or less;
        // longer windows use the bucket query.
        return getAppUseData(c, packageName, milliTime, false);
    }

    public static AppUseDataModle getAppUseData(Context c, String packageName, long milliTime, boolean usePrecise) {
        // Returns null in several cases: an empty package name, a device below Lollipop, a missing
        // service, a bucket query that returns nothing, or any exception. A zero-filled model
        // means buckets came back but none of them named this package.
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) c.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usm != null) {
                    long end = System.currentTimeMillis();
                    int interval = UsageStatsManager.INTERVAL_MONTHLY;
                    // Windows up to 86,400,000 ms (one day), or any window when usePrecise is set,
                    // are replayed event by event. Longer windows fall through to the bucket
                    // queries below.
                    if (milliTime <= 1000l * 60l * 60l * 24l || usePrecise) {
                        UsageEvents events = usm.queryEvents(end - milliTime, end);
                        UsageEvents.Event event = new UsageEvents.Event();
                        int appLaunchCount = 0;
                        long appFirstUseTime = 0;
                        long appLastUseTime = 0;
                        long appUseTime = 0;
                        // Starts at the window start, so a background event seen before any
                        // foreground event is measured from there.
                        long lastEnterTime = end - milliTime;
                        // Each MOVE_TO_FOREGROUND counts a launch and starts a session. Each
                        // MOVE_TO_BACKGROUND adds the time since the latest foreground event
                        // (or since the window start if none was seen yet).
                        // Example: foreground at 10:00:00 and background at 10:05:00 add 300,000
                        // ms.
                        while (events.hasNextEvent()) {
                            events.getNextEvent(event);
                            if (event.getPackageName().equals(packageName)) {
                                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                    lastEnterTime = event.getTimeStamp();
                                    if (0 == appFirstUseTime) {
                                        appFirstUseTime = lastEnterTime;
                                    }
                                    appLaunchCount++;
                                } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                                    appLastUseTime = event.getTimeStamp();
                                    appUseTime += appLastUseTime - lastEnterTime;
                                }
                            }
                        }
                        Log.e("appAppName", packageName + "");
                        Log.e("appUseTime", appUseTime + "");
                        Log.e("appFirstUseTime", appFirstUseTime + "");
                        Log.e("appLastUseTime", appLastUseTime + "");
                        Log.e("appLaunchCount", appLaunchCount + "");
                        return new AppUseDataModle(packageName, appUseTime,
                                appFirstUseTime, appLastUseTime, appLaunchCount);
                    }
                    // For longer windows, up to 28 days uses weekly buckets, more than 180 days
                    // uses yearly buckets, and anything in between keeps the monthly default.
                    // Example: a milliTime of 10 days (864,000,000 ms) picks weekly, and 90 days
                    // stays monthly.
                    if (milliTime <= 1000l * 60l * 60l * 24l) {
                        interval = UsageStatsManager.INTERVAL_DAILY;
                    } else if (milliTime <= 1000l * 60l * 60l * 24l * 28l) {
                        interval = UsageStatsManager.INTERVAL_WEEKLY;
                    } else if (milliTime > 1000l * 60l * 60l * 24l * 180l) {
                        interval = UsageStatsManager.INTERVAL_YEARLY;
                    }
                    // Queries buckets from end - milliTime up to now. The first entry whose
                    // package name matches is the one returned.
                    List<UsageStats> usageStats = usm.queryUsageStats(interval, end - milliTime, end);
                    if (usageStats != null && usageStats.size() > 0) {
                        for (UsageStats usageStat : usageStats) {
                            if (packageName.equals(usageStat.getPackageName())) {
                                Log.e("appAppName", packageName + "");
                                Log.e("appUseTime", usageStat.getTotalTimeInForeground() + "");
                                Log.e("appFirstUseTime", usageStat.getFirstTimeStamp() + "");
                                Log.e("appLastUseTime", usageStat.getLastTimeStamp() + "");
                                // The launch count is read from the UsageStats field mLaunchCount
                                // by reflection. If that read throws, the catch below turns the
                                // whole call into null.
                                Log.e("appLaunchCount", usageStat.getClass().getDeclaredField("mLaunchCount").getInt(usageStat) + "");
                                return new AppUseDataModle(packageName, usageStat.getTotalTimeInForeground(),
                                        usageStat.getFirstTimeStamp(), usageStat.getLastTimeStamp(), usageStat.getClass().getDeclaredField("mLaunchCount").getInt(usageStat));
                            }
                        }
                        // Buckets came back but none belongs to this package, so zero usage is
                        // reported instead of null.
                        return new AppUseDataModle(packageName, 0L, 0L, 0L, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the names of packages seen in the window. A device below Lollipop, a missing
     * service, an empty result or an exception all give an empty set, never null.
     */
    public static HashSet<String> getUsedPackageNames(Context c, long milliTime, boolean usePrecise) {
        HashSet<String> result = new HashSet<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) c.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usm != null) {
                    long end = System.currentTimeMillis();
                    int interval = UsageStatsManager.INTERVAL_DAILY;
                    // On the event path every event counts, whatever its type, so a package is
                    // included if it had any usage event in the window.
                    if (milliTime <= 1000l * 60l * 60l * 24l || usePrecise) {
                        UsageEvents events = usm.queryEvents(end - milliTime, end);
                        UsageEvents.Event event = new UsageEvents.Event();
                        while (events.hasNextEvent()) {
                            events.getNextEvent(event);
                            result.add(event.getPackageName());
                        }
                        return result;
                    }
                    // Bucket size follows the window length: up to 7 days daily, up to 28 days
                    // weekly, up to 180 days monthly, otherwise yearly. Example: 14 days falls in
                    // the second band and uses weekly buckets.
                    if (milliTime <= 1000l * 60l * 60l * 24l * 7l) {
                        interval = UsageStatsManager.INTERVAL_DAILY;
                    } else if (milliTime <= 1000l * 60l * 60l * 24l * 28l) {
                        interval = UsageStatsManager.INTERVAL_WEEKLY;
                    } else if (milliTime <= 1000l * 60l * 60l * 24l * 180l) {
                        interval = UsageStatsManager.INTERVAL_MONTHLY;
                    } else {
                        interval = UsageStatsManager.INTERVAL_YEARLY;
                    }
                    List<UsageStats> usageStats = usm.queryUsageStats(interval, end - milliTime, end);
                    if (usageStats != null && usageStats.size() > 0) {
                        for (UsageStats usageStat : usageStats) {
                            result.add(usageStat.getPackageName());
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static boolean isLollipopOrLater () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Task rewards go to an account, so app tasks need a login (as every task page asks). */
    public static boolean isLoginRequired() {
        return true;
    }

    /**
     * 检测悬浮窗权限: sdk >= 23 反射调用 Settings.canDrawOverlays, sdk >= 19 检查 AppOps
     */
    @SuppressLint("NewApi")
    public static boolean canDrawOverlays (Context context) {
        // Defaults to true, which is the answer below KitKat, where neither check runs.
        boolean result = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                Class clazz = Settings.class;
                // Settings.canDrawOverlays is looked up and invoked by reflection as a static call
                // with a null receiver. Any failure counts as not permitted.
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = hasOverlayOpPermission(context);
            }
        }
        return result;
    }

    /**
     * check overlay op
     */
    private static boolean hasOverlayOpPermission (Context context) {
        // Calls checkOp on the app-ops service by reflection, passing op code 24, the calling uid
        // and this package name. Only MODE_ALLOWED gives true; a missing service or any exception
        // gives false.
        boolean added = false;
        try {
            @SuppressLint("WrongConstant") Object service = context.getSystemService("appops");
            if (service == null) {
                return false;
            }
            Class<?> clazz = service.getClass();
            Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) {
                return false;
            }
            Object result = method.invoke(service, 24, Binder.getCallingUid(), context.getPackageName());
            if (AppOpsManager.MODE_ALLOWED == (int) result) {
                added = true;
            }
        } catch (Exception e) {
            Log.e("permCheck", "permissions judge: -->" + e.toString());
        }

        return added;
    }

}
