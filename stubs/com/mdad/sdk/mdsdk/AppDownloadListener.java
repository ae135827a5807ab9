// Stand-in for the MiDong task-ad SDK (com.mdad.sdk.mdsdk.AppDownloadListener).
package com.mdad.sdk.mdsdk;

public interface AppDownloadListener {
    void onDownloadStart(String id);

    void onDownloadFail(String id);

    void onDownloadSuccess(String id);

    void onProgressUpdate(String id, int progress);
}
