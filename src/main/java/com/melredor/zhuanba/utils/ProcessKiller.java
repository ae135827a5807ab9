/*
 * Lists the running processes from ActivityManager and kills each one that has this app's uid, is
 * not the calling process and is not named in keep. A null service or a null process list ends the
 * call without killing anything.
 */
package com.melredor.zhuanba.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * Ends the app's other processes (download service and the like).
 */
public class ProcessKiller {

    /** Kills every process of this app except the calling one and those named in keep. */
    public static void kill(Context context, String[] keep) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        // A null keep means no exceptions; names are compared as exact, case-sensitive process
        // names.
        List<String> kept = keep == null ? Arrays.<String>asList() : Arrays.asList(keep);
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The pid check spares the caller, and the uid check limits kills to processes that
            // run as this app.
            if (info.pid != myPid && info.uid == myUid && !kept.contains(info.processName)) {
                Process.killProcess(info.pid);
            }
        }
    }
}
