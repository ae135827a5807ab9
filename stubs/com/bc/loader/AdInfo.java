// Stand-in for the Clover ad SDK's ad (com.bc.loader.AdInfo): one ad of an answer, its fields read
// from the raw map the core answered with (mParams). The stand-in core answers no ads, so the show,
// click and close reports below have no ad service to go to and are only logged.
package com.bc.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bc.common.util.AdLog;

import java.io.File;
import java.util.Map;

public class AdInfo {
    private static final String TAG = "AdInfo";

    public Map<String, Object> mParams;

    public AdInfo(CloverApi cloverApi) {
    }

    public Object getExtra(String key) {
        return mParams == null ? null : mParams.get(key);
    }

    public long getLongExtra(String key, long defaultValue) {
        Object value = getExtra(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public boolean getBoolenExtra(String key, boolean defaultValue) {
        Object value = getExtra(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private String getString(String key) {
        Object value = getExtra(key);
        return value == null ? null : String.valueOf(value);
    }

    private int getInt(String key) {
        Object value = getExtra(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getRequestId() {
        return getString("request_id");
    }

    public String getAdsenseUniId() {
        return getString("adsense_uni_id");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getAdFlag() {
        return getString("ad_flag");
    }

    public String getImgUrl() {
        return getString("img_url");
    }

    public String getVideoUrl() {
        return getString("video_url");
    }

    public String getVideoImgUrl() {
        return getString("video_img_url");
    }

    /** The image already downloaded for this ad, or null. */
    public File getImgFile() {
        String path = getString("img_file");
        return path == null ? null : new File(path);
    }

    /** Seconds the ad is shown; 0 when the ad does not say. */
    public int getAdDuration() {
        return getInt("ad_duration");
    }

    /** Seconds of the video; 0 when the ad does not say. */
    public int getVideoDuration() {
        return getInt("video_duration");
    }

    public void onAdShow(ViewGroup container) {
        AdLog.d(TAG, "show " + getAdsenseUniId());
    }

    public void onAdClicked(Activity activity, View view, ClickInfo clickInfo, ClickInfo rawClickInfo) {
        AdLog.d(TAG, "click " + getAdsenseUniId());
    }

    public void onAdClicked(Activity activity, View view, int downX, int downY, int upX, int upY) {
        AdLog.d(TAG, "click " + getAdsenseUniId());
    }

    public void onAdClose() {
        AdLog.d(TAG, "close " + getAdsenseUniId());
    }

    public void onAdShowEnd() {
        AdLog.d(TAG, "show end " + getAdsenseUniId());
    }

    /** Told the result of CloverApi.onBvgEvent. */
    public interface BvgCallBack {
    }
}
