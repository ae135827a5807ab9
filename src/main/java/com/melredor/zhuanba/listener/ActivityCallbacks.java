package com.melredor.zhuanba.listener;

import com.melredor.zhuanba.bean.FileInfoModel;

/**
 * What the download manager and the web page bridge ask of a download screen. Screens that only
 * show progress need not start downloads themselves.
 */
public interface ActivityCallbacks {

    /** Download progress: size of the file and bytes done. */
    void onProgress(int totalSize, int downloadSize);

    /** The page asks to start downloading fileInfo as a task. */
    default void startDownload(FileInfoModel fileInfo) {
    }

    /** The page asks to download fileInfo's url. */
    default void downloadFile(FileInfoModel fileInfo) {
    }
}
