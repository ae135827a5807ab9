// Stand-in for the Clover ad SDK's download callback (com.bc.wrapper.DownloadCallback).
package com.bc.wrapper;

import com.bc.ad.AdItem;

public interface DownloadCallback {
    void onDownloadStarted(AdItem item);

    void onDownloadProgress(AdItem item, int percent);

    void onDownloadCompleted(String uuid, String path);

    void onDownloadError(String uuid, Throwable error);
}
