// Stand-in for the Clover ad SDK's process helper (com.bc.util.ProcessNameUtils): the name of a
// process of this app, from the ActivityManager.
package com.bc.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessNameUtils {

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
