/*
 * Chooses the process in which the CloverApi singleton is handed out. It derives the webview and
 * file-downloader process names from the package name and returns the stored sApi unchanged when
 * running in either. Otherwise it warns if the process uid differs from the application uid, then
 * stores CloverApi.getInstance() in sApi on the first call and returns that same value on later
 * calls. getCloverApi only reads sApi, so it returns null until init has run in an eligible
 * process.
 */
package com.bc.loader;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.bc.core.AdSdkCore;
import com.bc.common.util.AdLog;
import com.bc.util.ProcessNameUtils;

public class CloverInit{
    /**
     * Recomputed on every init call; for package com.bc.loader these are com.bc.loader.webview and
     * com.bc.loader:filedownloader, with different separators.
     */
    private static String PROCESS_NAME_WEBVIEW;
    private static String PROCESS_NAME_FILE_DOWNLOADER;

    private static final String TAG = "CloverInit";
    private static final boolean DEBUG_PATCH = true;
    private static CloverApi sApi;
    /**
     * Init SDK through this method, ensure SDK inited in main process.
     *
     * @return inited CloverApi.
     */
    public static CloverApi init(Context appContext) {
        int myUid = Process.myUid();
        int myPid = Process.myPid();
        int uid = appContext.getApplicationInfo().uid;
        String currentProcessName = ProcessNameUtils.getProcessName(appContext, myPid);
        AdLog.d(TAG, "Init CloverApi, myUid: " + myUid + " myPid: " + myPid + " processName: " + currentProcessName + " uid: " + uid);
        PROCESS_NAME_WEBVIEW = appContext.getPackageName() + ".webview";
        PROCESS_NAME_FILE_DOWNLOADER = appContext.getPackageName() + ":filedownloader";
        final boolean initInWebviewProcess = TextUtils.equals(PROCESS_NAME_WEBVIEW, currentProcessName);
        final boolean initInDownloaderProcess = TextUtils.equals(PROCESS_NAME_FILE_DOWNLOADER, currentProcessName);
        if (initInWebviewProcess || initInDownloaderProcess) {
            AdLog.w("Init CloverApi in webview process or file downloader process, ignore");
            // Static fields are per process, so here sApi is null unless an earlier init in this
            // same process already set it.
            return sApi;
        }
        if (myUid != uid) {
            // The mismatch is only logged; init still continues.
            AdLog.w("Init CloverApi in uid different from context will cause some problems, myUid: " + myUid + " uid: " + uid);
        }
        if (sApi != null) {
            // Repeated calls keep returning the first stored instance.
            AdLog.w(TAG, "already init, use : " + sApi);
            return sApi;
        }
        // The ad views request through CloverApi.getInstance(), so that same instance is the one
        // initialised here.
        sApi = CloverApi.getInstance();
        return sApi;
    }

    /**
     * 获取已初始化的CloverApi
     *
     * @return 已初始化的CloverApi，未初始化时为null
     */
    public static CloverApi getCloverApi() {
        return sApi;
    }

}
