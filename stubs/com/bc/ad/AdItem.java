// Stand-in for the Clover ad SDK's download ad item (com.bc.ad.AdItem): the app-download ad that an
// APK download belongs to.
package com.bc.ad;

public class AdItem {
    private String uuid;
    private String apkMd5;
    private String expireTime;
    private boolean silentDownload;

    public String getUuid() {
        return uuid;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    /** How long a downloaded APK stays valid, in seconds, as text. */
    public String getExpireTime() {
        return expireTime;
    }

    public boolean isSilentDownload() {
        return silentDownload;
    }
}
