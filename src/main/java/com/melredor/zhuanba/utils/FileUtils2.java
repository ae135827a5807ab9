/*
 * Bridges the app and local files. getPathFromUri maps a picked uri to a path through MediaStore.
 * openFile sends apks to installApk and other files to openWithType with a MIME type taken from
 * the extension, and openWithType builds the VIEW intent. Both AsyncTasks run download() for each
 * url in turn on a background thread, stop at the first failure and report a single Boolean back
 * on the main thread.
 */
package com.melredor.zhuanba.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Local files: paths of picked media, opening and installing downloads, saving images from the net.
 */
public class FileUtils2 {

    /** The file path behind a picked uri (file:// or a media content:// uri); null when unknown. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; providers without it throw or give no row, and
            // both cases end in null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Hands the apk at path to the system installer. */
    public static void installApk(String path, Context context) {
        openWithType(context, new File(path), "application/vnd.android.package-archive");
    }

    /** Opens the file at path with the app registered for its type; apks go to the installer. */
    public static void openFile(String path, Context context) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // the file name's own extension: MimeTypeMap.getFileExtensionFromUrl gives "" for
        // non-ASCII names such as 菜谱大全.apk
        String name = new File(path).getName();
        // Takes the text after the last dot, so "a.b.apk" gives "apk" and a name without a dot
        // gives "".
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        if ("apk".equalsIgnoreCase(ext)) {
            installApk(path, context);
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        openWithType(context, new File(path), type == null ? "*/*" : type);
    }

    private static void openWithType(Context context, File file, String type) {
        // A missing file is ignored without any message.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may be the application and not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // the provider the manifest declares for downloaded files
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider.CloverFileProvider", file);
            // Lets the receiving app read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(e);
        }
    }

    /** Downloads url into dir under the last segment of the url; the saved file or null. */
    static File download(String dir, String url) {
        // A url without '/' has no last segment to use as the file name.
        if (StringUtils.isEmpty(url) || url.lastIndexOf('/') < 0) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(dir + url.substring(url.lastIndexOf('/')));
        try {
            CommonUtils.downloadFile(url, file.getPath());
        } catch (Exception e) {
            return null;
        }
        // An empty or missing file counts as a failed download.
        return file.exists() && file.length() > 0 ? file : null;
    }

    /** Downloads every url into dir; the callback gets true when all of them were saved. */
    public static class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {

        public interface ImageDownloadCallback {
            void onResult(Boolean downloadState);
        }

        private final String dir;
        private ImageDownloadCallback callback;

        public ImageDownloadTask(String dir) {
            this.dir = dir;
        }

        public void setCallback(ImageDownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // No urls at all counts as failure.
            if (urls == null || urls.length == 0) {
                return false;
            }
            for (String url : urls) {
                // Stops at the first failed url; files saved before it stay on disk.
                if (download(dir, url) == null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // onPostExecute runs on the main thread; the callback has to be set before the task
            // finishes or the result is dropped.
            if (callback != null) {
                callback.onResult(ok);
            }
        }
    }

    /** Saves the images into dir, lets the gallery see them and toasts okMsg or failMsg. */
    public static class SaveImageTask extends AsyncTask<String, Void, Boolean> {

        private final String dir;
        private final Context context;
        private final String okMsg;
        private final String failMsg;

        public SaveImageTask(String dir, Context context, String okMsg, String failMsg) {
            this.dir = dir;
            // The application context lets the toast show after the screen has closed and keeps no
            // activity alive.
            this.context = context.getApplicationContext();
            this.okMsg = okMsg;
            this.failMsg = failMsg;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            if (urls == null || urls.length == 0) {
                return false;
            }
            for (String url : urls) {
                File file = download(dir, url);
                if (file == null) {
                    return false;
                }
                // Each saved file is announced to the media scanner so that the gallery lists it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The toast depends only on whether every url was saved.
            Toast.makeText(context, ok ? okMsg : failMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
