/*
 * Downloads the app behind a splash advertisement. Each start reads the saved ad JSON from
 * preferences and picks a file name and folder. It then starts a FileDownloader task whose
 * listener hands the finished file to the installer. Completion, pause and error each call
 * stopSelf with the start id that began that download. Because stopSelf(startId) only stops when
 * that id is the latest start, the service stays up while a newer start still has work.
 */
package com.melredor.zhuanba.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melredor.zhuanba.bean.QiDianAdModle;
import com.melredor.zhuanba.utils.FileUtils2;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 开屏下载类广告: 从偏好 sougou_download_app_info (WelcomeActivity 写入的广告 JSON) 取下载链接,
 * 下载安装包, 下完交给安装器并结束.
 */
public class SouGouAdDownLoadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QiDianAdModle.QiDianSplashAdModle ad = null;
        // A missing or malformed JSON value is swallowed and leaves ad null, which ends this
        // start.
        try {
            ad = JsonUtils.parseObject(new JSONObject(PrefUtils.getString(this, "sougou_download_app_info", "")),
                    QiDianAdModle.QiDianSplashAdModle.class);
        } catch (Exception e) {
        }
        if (ad == null || StringUtils.isBlank(ad.getLink())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A package name pkg.name gives the file pkg.name.apk; without one, the name comes from
        // the link.
        String name = ad.getAppInfo() != null && !StringUtils.isEmpty(ad.getAppInfo().getPkgName())
                ? ad.getAppInfo().getPkgName() + ".apk" : StringUtils.getFileName(ad.getLink());
        // getExternalFilesDir returns null when shared storage is not available, and the app's
        // internal files folder is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The start id is copied into a final so the listener can stop this very start later.
        final int id = startId;
        // setup must come before getImpl for the download library to work.
        FileDownloader.setup(this);
        FileDownloader.getImpl().create(ad.getLink()).setPath(new File(dir, name).getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    // Pending, progress and warn are left empty, so the download shows no progress
                    // here.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Hands the finished file's path to the installer before this start is
                        // stopped.
                        FileUtils2.installApk(task.getTargetFilePath(), SouGouAdDownLoadService.this);
                        stopSelf(id);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // A paused download is given up: this start stops and nothing resumes it.
                        stopSelf(id);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        stopSelf(id);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
        // A killed service is not restarted, so an unfinished download does not resume through it.
        return START_NOT_STICKY;
    }
}
