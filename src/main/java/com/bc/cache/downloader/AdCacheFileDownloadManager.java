/*
 * Downloads ad APK files into a cache folder, reuses files already on disk when they still verify
 * and are not stale, and hands finished files to the installer or the registered callback.
 * requestDownload names the file, clears old files and then either installs the existing file,
 * starts a FileDownloader task through putTaskIntoDownload and startDownloadTask, or reports on a
 * task already in progress. Two maps are shared state: fileNameToUuid marks a file name as being
 * downloaded, and taskMap keeps the task under the ad's uuid. The listener callbacks clear both
 * maps through removeFromMap, and setDownloadCallback must run before any download starts, since
 * the listener calls downloadCallback without a null check.
 */
package com.bc.cache.downloader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bc.activities.details.download.DownloadErrorReporter;
import com.bc.ad.AdItem;
import com.bc.common.util.AdLog;
import com.bc.common.util.MessageNotifier;
import com.bc.encrypt.HashUtil;
import com.bc.loader.R;
import com.bc.wrapper.DownloadCallback;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

/**
 * Lazily created singleton that also acts as the main-looper Handler.Callback, so toast requests
 * posted from any thread are shown on the UI thread.
 */
public class AdCacheFileDownloadManager implements Handler.Callback {
    private static final String TAG = "AdCacheFileDownloadManager";

    /**
     * 是否使用FileDownloader下载
     */
    public static boolean fileDownloadDbSwitch = true;

    /**
     * Created on the first getInstance call; the Context passed then is kept for the life of the
     * process.
     */
    private static AdCacheFileDownloadManager instance;

    private Context context;
    /**
     * Default age limit for cached files: 259,200,000 ms is 72 × 3,600,000 ms.
     */
    private static final Long expireMillis = 259200000L; // 72小时

    /**
     * Holds a file name while a download for it is in flight, so a second request for the same
     * file does not start a parallel download.
     */
    private HashMap<String, String> fileNameToUuid;
    private DownloadCallback downloadCallback;

    private PackageManager packageManager;

    /**
     * Keyed by ad uuid; pauseDownload and requestDownload find running tasks here.
     */
    private HashMap<String, BaseDownloadTask> taskMap;

    private Handler handler;

    private MessageNotifier messageNotifier;

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static AdCacheFileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheFileDownloadManager(context);
        }
        return instance;
    }

    private AdCacheFileDownloadManager(final Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        // The downloader is set up only when the switch is on at construction; startDownloadTask
        // checks the same switch again before creating tasks.
        if (fileDownloadDbSwitch) {
            FileDownloader.setup(context);
        }
        this.fileNameToUuid = new HashMap<>();
        this.taskMap = new HashMap<>();

        // 提醒用户开始下载的Handler
        handler = new Handler(Looper.getMainLooper(), this);
        messageNotifier = MessageNotifier.getInstance(context);
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Returns the ad's uuid as the download reference, or "empty_url" when no URL is given.
     * Example: a valid cached file returns the uuid after installing at once, with no download.
     */
    public String requestDownload(String url, final AdItem apkItem) {
        if (TextUtils.isEmpty(url)) {
            AdLog.error(TAG, "[requestDownload] request download url is null");

            DownloadErrorReporter.getInstance().reportError(apkItem.getUuid(), new Exception("request download url is null"));

            return "empty_url";
        }
        // The app-private folder is chosen and cleaned first; with storage permission the public
        // Download/ApkFiles folder replaces it and is cleaned too, so both places lose files older
        // than 72 hours.
        File downloadApkDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            downloadApkDir = context.getExternalFilesDir("ApkFiles");
        } else {
            downloadApkDir = new File(context.getCacheDir(), "ApkFiles");
        }
        // 清理应用私有ApkFiles目录中的过期文件
        clearExpiredFiles(downloadApkDir, expireMillis);
        if (hasSdcardWritePermission()) {
            String downloadDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_DOWNLOADS;
            downloadApkDir = new File(downloadDirPath, "ApkFiles");
            // 清除Download/ApkFiles目录中的过期文件
            clearExpiredFiles(downloadApkDir, expireMillis);
        }

        if (!downloadApkDir.exists()) {
            AdLog.debug(TAG, "[requestDownload] init apk file download directory " + downloadApkDir.mkdirs() + ", downloadApkDir:" + downloadApkDir.getAbsolutePath());
        }

        String downloadApkDirPath = downloadApkDir.getAbsolutePath();

        // The name comes from the APK's md5 when present, so the same package from different URLs
        // maps to one file.
        String fileName = resolveApkFileName(apkItem, url);

        File file = new File(downloadApkDirPath, fileName);

        AdLog.debug(TAG, "[requestDownload] uuid:" + apkItem.getUuid() + " fileName:" + fileName + " url:" + url);

        // A name missing from the map means nothing is downloading it, so any file on disk is a
        // finished or leftover download that can be checked.
        if (!fileNameToUuid.containsKey(fileName)) {
            AdLog.debug(TAG, "[requestDownload] download list not contains this ad. uuid:" + apkItem.getUuid() + " fileName:" + fileName);

            // A file that fails md5 verification is deleted and downloaded again even if deleting
            // it failed.
            if (file.exists()) {
                boolean verifyApkSuccess = ApkInstaller.getInstance().verifyApk(file, apkItem.getApkMd5());
                if (!verifyApkSuccess) {
                    boolean deleteSuccess = file.delete();
                    if (deleteSuccess) {
                        AdLog.debug(TAG, "[requestDownload] apk file is invalid, delete apk file success. uuid:" + apkItem.getUuid() + " fileName:" + fileName);
                    } else {
                        AdLog.debug(TAG, "[requestDownload] apk file is invalid, delete apk file failed. uuid:" + apkItem.getUuid() + " fileName:" + fileName);
                    }

                    AdLog.debug(TAG, "[requestDownload] apk file is invalid, need re-download. uuid:" + apkItem.getUuid() + " fileName:" + fileName);

                    return putTaskIntoDownload(url, downloadApkDirPath, fileName, apkItem);
                }

                // isApkExpired deletes the stale file itself before the re-download is queued.
                boolean expired = isApkExpired(file, apkItem);
                if (expired) {
                    AdLog.debug(TAG, "[requestDownload] need re-download. uuid:" + apkItem.getUuid() + " fileName:" + fileName);

                    return putTaskIntoDownload(url, downloadApkDirPath, fileName, apkItem);
                }

                AdLog.debug(TAG, "[requestDownload] apk file exists, install apk direct. uuid:" + apkItem.getUuid() + " fileName:" + fileName);

                // Installs straight from cache; no task is created and the maps are left
                // unchanged.
                ApkInstaller.getInstance().installApk(apkItem, file, true);

                return apkItem.getUuid();
            } else {
                AdLog.debug(TAG, "[requestDownload] apk file not exists, need download. uuid:" + apkItem.getUuid() + " fileName:" + fileName);

                return putTaskIntoDownload(url, downloadApkDirPath, fileName, apkItem);
            }
        } else {
            // The task is looked up by this item's uuid, so a file name held by a different uuid
            // finds no task and only logs.
            BaseDownloadTask task = taskMap.get(apkItem.getUuid());
            if (task != null) {
                AdLog.debug(TAG, "[requestDownload] download task is not null");
                // A running or pending task is not restarted; only non-silent ads get the
                // "downloading" toast.
                if (task.isRunning()) {
                    AdLog.debug(TAG, "[requestDownload] status has running or pending");
                    if (!apkItem.isSilentDownload()) {
                        handler.sendEmptyMessage(17);
                    }
                } else {
                        AdLog.debug(TAG, "[requestDownload] restart download task");
                        // A stopped task is replaced by a new one on the same path, which also
                        // overwrites the entry in taskMap.
                        startDownloadTask(url, fileName, apkItem, task.getPath());
                }
            } else {
                AdLog.debug(TAG, "[requestDownload] download task is null.");
            }
        }

        return apkItem.getUuid();
    }

    @NonNull
    private String getApkFileName(AdItem apkItem) {
        // Keeps the hash string from index 25 on and adds ".apk".
        return HashUtil.hash(apkItem.getUuid()).substring(25) + ".apk";
    }

    /**
     * 根据{@param apkItem}与{@param url}解析Apk文件命名。
     *
     * @param apkItem {@link AdItem}的对象
     * @param url     下载地址
     */
    @NonNull
    private String resolveApkFileName(AdItem apkItem, String url) {
        // Order of precedence: APK md5, then URL, then the ad's uuid when the URL is empty.
        if (apkItem != null && !TextUtils.isEmpty(apkItem.getApkMd5())) {
            return HashUtil.hash(apkItem.getApkMd5()).substring(25) + ".apk";
        }
        if (TextUtils.isEmpty(url)) {
            return getApkFileName(apkItem);
        }
        return HashUtil.hash(url).substring(25) + ".apk";
    }

    @NonNull
    private String buildApkFileName(String apkMd5, String url) {
        // Same naming as resolveApkFileName without the uuid fallback, so isApkDownloaded finds
        // the file requestDownload wrote when given the same md5 and URL.
        if (!TextUtils.isEmpty(apkMd5)) {
            return HashUtil.hash(apkMd5).substring(25) + ".apk";
        }
        return HashUtil.hash(url).substring(25) + ".apk";
    }

    public boolean pauseDownload(String reference) {
        // Only a running task can be paused; its map entries are removed first so a later
        // requestDownload treats the file as not in flight.
        BaseDownloadTask task = taskMap.get(reference);
        if (task != null && task.isRunning()) {
            removeFromMap(reference, (String) task.getTag());
            return task.pause();
        } else {
            return false;
        }
    }

    // 清除指定目录下过期文件
    private void clearExpiredFiles(File fileDir, final long expire) {
        // One timestamp is taken for the whole scan so every file is judged against the same
        // moment.
        final long now = System.currentTimeMillis();
        if (!fileDir.exists()) {
            return;
        }
        File[] oldApks = fileDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (!TextUtils.isEmpty(filename)) {
                    long lastModified = new File(dir, filename).lastModified();
                    // The absolute difference treats files dated in the future the same as old
                    // ones once the gap exceeds the limit.
                    long delta = Math.abs(now - lastModified);
                    return delta > expire;
                }
                return false;
            }
        });

        // listFiles returns null when the folder cannot be read; that case only logs.
        if (oldApks != null && oldApks.length > 0) {
            for (File oldApk : oldApks) {
                if (oldApk.delete()) {
                    AdLog.debug(TAG, "clear old apk file success, file:" + oldApk.getAbsolutePath());
                } else {
                    AdLog.debug(TAG, "clear old apk file failed, file:" + oldApk.getAbsolutePath());
                }
            }
        } else {
            AdLog.debug(TAG, "no need delete files.");
        }
    }

    // 当前应用是否有sdcard写权限
    private boolean hasSdcardWritePermission() {
        int checkWritePermission;
        // From Android M on, the runtime grant is checked; earlier versions check the install-time
        // grant through PackageManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkWritePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            checkWritePermission = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        }

        if (checkWritePermission == PackageManager.PERMISSION_DENIED) {
            AdLog.error(TAG, "has no sdcard write permission");
            return false;
        }
        return true;
    }

    private boolean isApkExpired(File file, AdItem apkItem) {
        String expireTime = apkItem.getExpireTime();
        // The item's expireTime is in seconds and overrides the default only when positive.
        // Example: "3600" gives 3,600,000 ms; an empty value or "0" keeps 72 hours.
        Long extendValue = !TextUtils.isEmpty(expireTime)
                &&
                Long.valueOf(expireTime) > 0
                ? Long.valueOf(expireTime) * 1000
                : expireMillis;
        // File age comes from its last-modified time, so a file rewritten by a restarted download
        // counts as fresh again.
        long delta = Math.abs(System.currentTimeMillis() - file.lastModified());
        if (delta > extendValue) {
            boolean delete = file.delete();
            AdLog.debug(TAG, file.getAbsolutePath() + " apk file expire delete " + delete);
            return true;
        }
        return false;
    }

    /**
     * Shows the "start" toast for non-silent ads, starts the task and then records the file name
     * as in flight; returns the uuid as the reference.
     */
    private String putTaskIntoDownload(String url, String downloadDirPath,
                                       String fileName, final AdItem apkItem) {
        String reference = apkItem.getUuid();
        if (!apkItem.isSilentDownload()) {
            handler.sendEmptyMessage(16);
        }

        // Builds the full path in the chosen folder, which the listener also reports to the
        // callback when the download completes.
        String abPath = downloadDirPath + File.separator + fileName;
        AdLog.debug(TAG, "putTaskIntoDownload. uuid:" + apkItem.getUuid() + " path:" + abPath + " url:" + url);
        startDownloadTask(url, fileName, apkItem, abPath);
        // The map entry is added even when startDownloadTask returned early because the switch was
        // off.
        fileNameToUuid.put(fileName, reference);

        return reference;
    }

    /**
     * Task settings: up to 3 automatic retries, up to 100 progress callbacks, at least 500 ms
     * apart.
     */
    private void startDownloadTask(String url, final String fileName, final AdItem apkItem, final String abPath) {
        // With the switch off, nothing is created and taskMap is not updated.
        if (!fileDownloadDbSwitch) {
            AdLog.error(TAG, "startDownloadTask FILE_DOWNLOAD_DB_SWITCH is false");
            return;
        }

        final String uuid = apkItem.getUuid();
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setAutoRetryTimes(3)
                .setCallbackProgressTimes(100)
                .setCallbackProgressMinInterval(500)
                .setPath(abPath)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        downloadCallback.onDownloadStarted(apkItem);
                        AdLog.debug(TAG, "download started. uuid:" + apkItem.getUuid());
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        AdLog.debug(TAG, "progress started. uuid:" + apkItem.getUuid() + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
                        // Progress is a whole percentage. Example: 512 of 2048 bytes gives 0.25 ×
                        // 100 = 25.
                        downloadCallback.onDownloadProgress(apkItem, (int) (soFarBytes * 1.0f / totalBytes * 100.0f));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Only codes 16 and 17 produce a toast in handleMessage, so this message
                        // and the error message are consumed without effect.
                        handler.sendEmptyMessage(20);
                        AdLog.debug(TAG, "download completed. uuid:" + apkItem.getUuid());
                        downloadCallback.onDownloadCompleted(uuid, abPath);
                        //下载完成后才将uid从fileNameToUuid中移除
                        removeFromMap(uuid, fileName);
                        // The finished file is broadcast for media scanning only after the
                        // callback and map cleanup.
                        if (task != null) {
                            notifyMediaScanner(context, task.getPath());
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The partial file is not deleted here; on a later request it fails
                        // verification or is resumed by the downloader.
                        handler.sendEmptyMessage(19);
                        AdLog.debug(TAG, "download error. uuid:" + apkItem.getUuid() + " errorMsg: " + e);
                        downloadCallback.onDownloadError(apkItem.getUuid(), e);
                        //下载异常的将uid从fileNameToUuid中移除
                        removeFromMap(uuid, fileName);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
        // The tag carries the file name so pauseDownload can clear fileNameToUuid without knowing
        // the path.
        task.setTag(fileName);
        task.start();
        // Stored after start, so a very fast callback could run removeFromMap before this put.
        taskMap.put(uuid, task);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every code, so no message reaches another handler.
        switch (msg.what) {
            case 16:
                messageNotifier.showMessage(context.getString(R.string.bcad_download_status_start));
                break;
            case 17:
                messageNotifier.showMessage(context.getString(R.string.bcad_download_status_downloading));
                break;
        }
        return true;
    }

    /**
     * Either key may be empty; only non-empty keys are removed, so callers can clear one map
     * alone.
     */
    public void removeFromMap(String uuid, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            fileNameToUuid.remove(fileName);
            AdLog.debug(TAG, "removeFromMap. fileName:" + fileName);
        }

        if (!TextUtils.isEmpty(uuid)) {
            taskMap.remove(uuid);
            AdLog.debug(TAG, "removeFromMap. reference:" + uuid);
        }
    }

    /**
     * 根据url与apkMd5判定文件是否已经下载完成且有效。{@code true}下载完成且有效，相反的则为{@code false}
     *
     * @param url    下载地址
     * @param apkMd5 apk文件md5
     * @return 是否已下载且完成
     */
    public boolean isApkDownloaded(String url, String apkMd5, String downloadUuid) {
        File downloadApkDir;
        // Folder choice is the reverse of requestDownload's order: the public folder wins whenever
        // permission is granted, which matches where requestDownload last wrote.
        if (hasSdcardWritePermission()) {
            String downloadDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_DOWNLOADS;
            downloadApkDir = new File(downloadDirPath, "ApkFiles");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            downloadApkDir = context.getExternalFilesDir("ApkFiles");
        } else {
            downloadApkDir = new File(context.getCacheDir(), "ApkFiles");
        }

        // A missing folder is created, and an existing one is first cleaned of files older than 72
        // hours, so a stale APK counts as not downloaded.
        if (!downloadApkDir.exists()) {
            AdLog.debug(TAG, "[requestDownload] init apk file download directory " + downloadApkDir.mkdirs() + ", downloadApkDir:" + downloadApkDir.getAbsolutePath());
        } else {
            clearExpiredFiles(downloadApkDir, expireMillis);
        }

        String downloadApkDirPath = downloadApkDir.getAbsolutePath();

        // Uses the same naming as requestDownload so a finished file is found under the same name;
        // downloadUuid is not used.
        String fileName = buildApkFileName(apkMd5, url);

        File file = new File(downloadApkDirPath, fileName);

        if (!file.exists()) {
            return false;
        }

        // 该apk文件是否完整有效
        boolean verifyApkSuccess = ApkInstaller.getInstance().verifyApk(file, apkMd5);
        // A file that exists but fails md5 verification is left on disk and reported as not
        // downloaded.
        if (!verifyApkSuccess) {
            return false;
        }

        return true;
    }

    // 通知系统扫描该文件
    private void notifyMediaScanner(Context context, String path) {
        // Any failure building or sending the broadcast is logged and swallowed so download
        // completion is never interrupted.
        try {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            scannerIntent.setData(contentUri);
            context.sendBroadcast(scannerIntent);
        } catch (Exception e) {
            AdLog.error(TAG, "sysToScan Exception : " + e);
        }
    }

}
