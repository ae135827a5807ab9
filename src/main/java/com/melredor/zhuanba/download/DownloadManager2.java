/*
 * Keeps app downloads going across pages. FileDownloader does the transfer and resuming, while
 * this singleton tracks one FileInfoModel per url, saves each task's bytes done and total to
 * SharedPreferences, and passes progress to a single ActivityCallbacks. Every FileDownloader event
 * funnels into update, which refreshes the saved record and the model, then decides whether the
 * callback hears of it. bind and unbind choose what is reported, either all tasks or only bound
 * urls. getInstance also replaces the callback, so the latest caller receives progress.
 */
package com.melredor.zhuanba.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melredor.zhuanba.bean.FileInfoModel;
import com.melredor.zhuanba.listener.ActivityCallbacks;
import com.melredor.zhuanba.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 应用下载: 传输交给 FileDownloader (断点续传), 这里记任务(按 url)、下载记录(已下/总长)和进度回调.
 * 进度只报给绑定的页面: bind(Activity) 报所有任务, bind(FileInfoModel) 只报该文件.
 */
public class DownloadManager2 {

    /** 下载目录; getInstance 时换成应用的外部下载目录 */
    public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";

    /**
     * Created by the first getInstance and kept from then on; it holds only the application
     * context.
     */
    private static DownloadManager2 instance;

    private final Context context;
    private final SharedPreferences records;
    /**
     * Task models keyed by url. bind and downloadByUrl add entries and nothing here removes them,
     * so a url keeps its model across pages.
     */
    private final HashMap<String, FileInfoModel> tasks = new HashMap<String, FileInfoModel>();
    /**
     * Urls whose progress is passed on when bindAll is off.
     */
    private final HashSet<String> boundUrls = new HashSet<String>();
    private boolean bindAll = false;
    private ActivityCallbacks callbacks;

    private DownloadManager2(Context context) {
        this.context = context.getApplicationContext();
        this.records = this.context.getSharedPreferences("download_records", Context.MODE_PRIVATE);
        FileDownloader.setup(this.context);
        // getExternalFilesDir gives null when external storage is unavailable, and then an
        // internal folder is used instead. DOWNLOAD_PATH is overwritten, so paths built later
        // point to this folder.
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(this.context.getFilesDir(), "download");
        }
        dir.mkdirs();
        DOWNLOAD_PATH = dir.getAbsolutePath();
    }

    public static synchronized DownloadManager2 getInstance(Activity activity, ActivityCallbacks callbacks) {
        if (instance == null) {
            instance = new DownloadManager2(activity);
        }
        // Set even when the instance already exists, so each caller takes over progress reporting;
        // a null here silences it.
        instance.callbacks = callbacks;
        return instance;
    }

    public void setCallbacks(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** 该页面(若实现了 ActivityCallbacks)收到所有任务的进度 */
    public void bind(Activity activity) {
        if (activity instanceof ActivityCallbacks) {
            callbacks = (ActivityCallbacks) activity;
        }
        // bindAll stays on until unbind() is called, even after this page has gone.
        bindAll = true;
    }

    /** 登记该文件为任务, 并把它的进度报给当前回调 */
    public void bind(FileInfoModel fileInfo) {
        if (fileInfo == null || StringUtils.isEmpty(fileInfo.getUrl())) {
            return;
        }
        // A later bind with the same url replaces the stored model.
        tasks.put(fileInfo.getUrl(), fileInfo);
        boundUrls.add(fileInfo.getUrl());
    }

    public void unbind() {
        callbacks = null;
        bindAll = false;
        boundUrls.clear();
    }

    /** 不再报该 url 的进度, 下载照常进行 */
    public void unbind(String url) {
        boundUrls.remove(url);
    }

    public void addTask(FileInfoModel fileInfo) {
        bind(fileInfo);
        // Binding first registers the model, so startDownload can find it by url.
        startDownload(fileInfo.getUrl());
    }

    /** 未登记的链接以链接中的文件名下载 */
    public void downloadByUrl(String url) {
        // An existing model is reused as it is, keeping its file name.
        if (!tasks.containsKey(url)) {
            FileInfoModel fileInfo = new FileInfoModel();
            fileInfo.setUrl(url);
            fileInfo.setFileName(StringUtils.getFileName(url));
            tasks.put(url, fileInfo);
        }
        startDownload(url);
    }

    public void startDownload(String url) {
        FileInfoModel fileInfo = tasks.get(url);
        // Urls not yet registered by bind, addTask or downloadByUrl are ignored without any
        // message.
        if (fileInfo == null) {
            return;
        }
        fileInfo.setStop(false);
        fileInfo.setDownLoading(true);
        // 页面只在未下完时开始下载: 路径上已有的文件是中断的那次, 不当作下完
        FileDownloader.getImpl().create(url).setPath(fileInfo.getFilePath()).setForceReDownload(true)
                .setListener(listener).start();
    }

    /** FileDownloader 从断点接着下 */
    public void resumeDownload(String url) {
        startDownload(url);
    }

    /** 该文件的下载记录(已下载/总长), 没下过为 null */
    public FileInfoModel findDownloadRecord(FileInfoModel fileInfo) {
        String record = records.getString(fileInfo.getUrl(), null);
        if (record == null) {
            return null;
        }
        // A record reads "soFar,total": "1048576,4194304" gives finished 1048576 and length
        // 4194304.
        String[] parts = record.split(",");
        FileInfoModel model = new FileInfoModel();
        model.setUrl(fileInfo.getUrl());
        model.setFileName(fileInfo.getFileName());
        model.setFileId(fileInfo.getFileId());
        model.setDoneTask(fileInfo.isDoneTask());
        model.setFinished(Integer.parseInt(parts[0]));
        model.setLength(Integer.parseInt(parts[1]));
        return model;
    }

    private void update(BaseDownloadTask task, int soFar, int total, boolean running) {
        String url = task.getUrl();
        // Written on every event, so findDownloadRecord sees the latest bytes even after the
        // process restarts.
        records.edit().putString(url, soFar + "," + total).apply();
        FileInfoModel fileInfo = tasks.get(url);
        if (fileInfo != null) {
            fileInfo.setFinished(soFar);
            fileInfo.setLength(total);
            fileInfo.setDownLoading(running);
            fileInfo.setStop(!running);
        }
        // 页面把 已下 >= 总长 当作下完(去安装/打开), 所以总长未知时不报, 下满只由 completed 报
        if (callbacks != null && total > 0 && (soFar < total || !running) && (bindAll || boundUrls.contains(url))) {
            // Total 4000 and soFar 4000 while still running is held back, as is any event with
            // total 0 or -1, while a pause at 1500 of 4000 is sent. With bindAll off, only bound
            // urls are reported.
            callbacks.onProgress(total, soFar);
        }
    }

    /**
     * One listener serves every task, and each event finds its model through task.getUrl().
     */
    private final FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update(task, soFarBytes, totalBytes, true);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            update(task, soFarBytes, totalBytes, true);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update(task, soFarBytes, totalBytes, true);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // completed carries no byte counts, so the finished file's length stands for both done
            // and total, and soFar equals total.
            int total = (int) new File(task.getTargetFilePath()).length();
            update(task, total, total, false);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update(task, soFarBytes, totalBytes, false);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // An error only marks the model stopped. Nothing is saved or reported, so the page
            // keeps the last progress it received.
            FileInfoModel fileInfo = tasks.get(task.getUrl());
            if (fileInfo != null) {
                fileInfo.setDownLoading(false);
                fileInfo.setStop(true);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };
}
