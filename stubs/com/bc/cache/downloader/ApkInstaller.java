// Stand-in for the Clover ad SDK's APK installer (com.bc.cache.downloader.ApkInstaller): checks a
// downloaded APK against its MD5 and hands it to the SDK's InstallApkService.
package com.bc.cache.downloader;

import android.content.Context;

import com.bc.ad.AdItem;
import com.bc.common.util.AdLog;
import com.bc.core.AdSdkCore;
import com.bc.service.InstallApkService;
import com.melredor.zhuanba.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class ApkInstaller {
    private static final String TAG = "ApkInstaller";
    private static final ApkInstaller INSTANCE = new ApkInstaller();

    public static ApkInstaller getInstance() {
        return INSTANCE;
    }

    /**
     * True when the file exists and its MD5 equals md5 (any case). Without an md5 to compare
     * against, an existing file is taken as it is.
     */
    public boolean verifyApk(File file, String md5) {
        if (file == null || !file.isFile()) {
            return false;
        }
        if (md5 == null || md5.length() == 0) {
            return true;
        }
        try {
            return md5.equalsIgnoreCase(FileUtils.getFileMd5(file));
        } catch (IOException e) {
            AdLog.error(TAG, "verify apk failed: " + e);
            return false;
        }
    }

    public void installApk(AdItem item, File file, boolean fromCache) {
        Context context = AdSdkCore.getAppContext();
        if (context == null) {
            AdLog.error(TAG, "install apk failed, SDK not initialised: " + file);
            return;
        }
        InstallApkService.startInstall(context, file.getAbsolutePath());
    }
}
