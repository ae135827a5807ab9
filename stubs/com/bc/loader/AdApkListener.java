// Stand-in for the Clover ad SDK's APK download listener (com.bc.loader.AdApkListener).
package com.bc.loader;

public interface AdApkListener {
    void onApkDownloadProgress(String packageName, String percent);
}
