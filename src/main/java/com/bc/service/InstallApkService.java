/*
 * A background service that opens the system installer for an APK file path. startInstall packs an
 * event code and the path into an Intent and starts the service. onStartCommand forwards each
 * Intent to a handler on a dedicated background thread, and the handler checks the event code and
 * calls installApk. installApk records a tracking event and checks the file. It then builds a view
 * intent with a file or content URI, depending on the platform version, and launches it.
 */
package com.bc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bc.common.util.ActivityUtil;
import com.bc.common.util.AdLog;
import com.bc.common.util.PackageUtil;
import com.bc.event.EventCallback;
import com.bc.event.EventTracker;

import java.io.File;
import java.util.HashMap;

public class InstallApkService extends Service {

    private static final String TAG = "InstallApkService";

    private static final String KEY_EVENT = "event";
    private static final String KEY_PATH = "file_path";

    /**
     * The only event code the handler acts on; any other value of the event extra is ignored.
     */
    private static final int DO_INSTALL_APP = 0x02;
    private Looper looper;
    private InstallApkHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AdLog.debug(TAG, "onCreate");
        // The work runs on a background-priority HandlerThread, so file checks and activity
        // launches stay off the main thread.
        final HandlerThread thread = new HandlerThread("InstallApkService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new InstallApkHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AdLog.debug(TAG, "onStartCommand, flags: " + flags + " startId: " + startId);
        final Message message = handler.obtainMessage();
        // The start id travels in arg1, but the handler reads only the Intent in obj.
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
        // Not sticky: if the process is killed, the system does not recreate the service only to
        // deliver a null intent.
        return START_NOT_STICKY;
    }

    private void installApk(String filePath) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("apk_path", filePath);
        final EventCallback callBack = new EventCallback();
        // The tracking event is sent before the path is checked, so it is recorded even for an
        // empty path or a missing file.
        EventTracker.getInstance().track(getApplicationContext(),101111, map, callBack);

        AdLog.debug(TAG, "install apk, path: " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            AdLog.error(TAG, " install apk failed because file path is empty");
            return;
        }

        final File aFile = new File(filePath);
        if (!aFile.exists()) {
            AdLog.error(TAG, " install apk failed because file " + filePath + " not exits");
            return;
        }

        AdLog.debug(TAG, "myUid: " + Process.myUid() + " myPid: " + Process.myPid());

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断是否是AndroidN以及更高的版本
        Uri fileUri;
        // From Android N on, a file URI cannot be handed to another app. The file is therefore
        // exposed through the authority "package name + .provider.CloverFileProvider", which
        // matches the prefix CloverFileProvider rebuilds, and read permission is granted to the
        // receiving app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final String authority = getApplicationContext().getPackageName() + ".provider.CloverFileProvider";
            AdLog.debug(TAG, "authority: " + authority);
            fileUri = FileProvider.getUriForFile(this, authority, aFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(aFile);
        }

        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

        // The stock package installer is targeted only when it is both installed and enabled;
        // otherwise the system chooses a handler.
        if (PackageUtil.isInstalled(this, "com.android.packageinstaller")
                && PackageUtil.isEnabled(this, "com.android.packageinstaller")) {
            intent.setPackage("com.android.packageinstaller");
        }

        startActivity(intent);
        ActivityUtil.notifyLaunch(this);
    }

    /**
     * Any exception from starting the service is logged and swallowed, so callers never see it.
     */
    public static final void startInstall(Context context, String apkPath) {
        try {
            Intent i = new Intent(context, InstallApkService.class);
            i.putExtra(KEY_EVENT, DO_INSTALL_APP);
            i.putExtra(KEY_PATH, apkPath);
            context.startService(i);
        } catch (Exception e) {
            AdLog.error(TAG, "start install apk service exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private final class InstallApkHandler extends Handler {
        public InstallApkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null Intent is ignored. Exceptions from reading extras or from installing are
            // logged and do not escape handleMessage.
            final Intent intent = (Intent) msg.obj;
            if (intent != null) {
                int event = 0;
                try {
                    event = intent.getIntExtra(KEY_EVENT, 0);
                    switch (event) {
                        case DO_INSTALL_APP:
                            String apkPath = intent.getStringExtra(KEY_PATH);
                            installApk(apkPath);
                            break;
                    }
                } catch (Exception e) {
                    AdLog.error(TAG, "getStringExtra Exception:"+e);
                }
            }
        }
    }

}
