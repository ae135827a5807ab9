/*
 * Holds a parsed splash-ad reply as nested types. The reply wraps one splash ad, which carries its
 * images, click link, tracking urls and, for app ads, the app. The nested types are Serializable,
 * so an ad can be put in a Bundle or Intent as one value.
 */
package com.melredor.zhuanba.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The reply of the QiDian splash ad request.
 */
public class QiDianAdModle extends BaseModle {

    /**
     * Null unless the reply carried an ad.
     */
    private QiDianSplashAdModle adModle;

    public QiDianSplashAdModle getAdModle() {
        return adModle;
    }

    /** One splash ad: its images, link, tracking urls and, for an app ad, the app. */
    public static class QiDianSplashAdModle implements Serializable {
        private List<AdImageModle> imgs;
        private String link;
        /**
         * Click and impression tracking urls, one array entry per url; each array is null when the
         * data had none.
         */
        private String[] clickTrackUrls;
        private String[] impTrackUrls;
        /** "0" open the link, "1" an app to download or open */
        private String downloadAd;
        /**
         * Read for app ads: pkgName names the app and deepLink opens it.
         */
        private AdAppModle appInfo;

        public List<AdImageModle> getImgs() {
            return imgs;
        }

        public String getLink() {
            return link;
        }

        public String[] getClickTrackUrls() {
            return clickTrackUrls;
        }

        public String[] getImpTrackUrls() {
            return impTrackUrls;
        }

        public String getDownloadAd() {
            return downloadAd;
        }

        public AdAppModle getAppInfo() {
            return appInfo;
        }
    }

    /**
     * One ad image; only its url is kept.
     */
    public static class AdImageModle implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The app behind an app ad: its package name and deep link.
     */
    public static class AdAppModle implements Serializable {
        private String pkgName;
        private String deepLink;

        public String getPkgName() {
            return pkgName;
        }

        public String getDeepLink() {
            return deepLink;
        }
    }

}
