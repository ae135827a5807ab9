// Stand-in for the Clover ad SDK's download error report
// (com.bc.activities.details.download.DownloadErrorReporter): the SDK sends it to its ad service,
// which the stand-in has not, so it is only logged.
package com.bc.activities.details.download;

import com.bc.common.util.AdLog;

public class DownloadErrorReporter {
    private static final String TAG = "DownloadErrorReporter";
    private static final DownloadErrorReporter INSTANCE = new DownloadErrorReporter();

    public static DownloadErrorReporter getInstance() {
        return INSTANCE;
    }

    public void reportError(String uuid, Exception error) {
        AdLog.error(TAG, "download error, uuid: " + uuid + " " + error);
    }
}
