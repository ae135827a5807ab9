/*
 * Wraps one AdSdkCore and forwards configuration, event and ad-request calls to it, mostly as
 * string-keyed maps, while the two WeChat mini program switches go to WxMiniProgramHelper instead.
 * init assembles the app context, id and key into a map through putParam, which drops null values
 * and empty keys, and can push a SERVER_TEST config flag first. getAdRequester builds an
 * AdRequester bound to this api and fills its request bean with the position id and an
 * AdResponseCallback. That callback later turns the raw response map into AdInfo objects and
 * reports either success or failure to the caller's callback. The needAdPositionInfo flag is set
 * on the core itself, not on the request bean.
 */
package com.bc.loader;

import android.content.Context;
import android.text.TextUtils;

import com.bc.core.AdSdkCore;
import com.bc.common.util.AdLog;
import com.bc.util.WxMiniProgramHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * * 主要包装了core模块其他的api。请注意这个类是对外开放类，每次修改的时候一定要注意是否有影响其它模块。
 *
 */

public class CloverApi {
    private final static String TAG = "CloverApi";
    /**
     * Every core-backed method dereferences this without a null check, so an instance built with a
     * null core fails on first use.
     */
    private AdSdkCore sdkCore;

    public void init(Context appContext, String appId, String appKey) {
        // Defaults turnOnServerTest to false.
        init(appContext, appId, appKey, false);
    }

    /**
     * 开放API接口
     *
     * @param appContext          app context
     * @param appId               app id
     * @param appKey              app key
     * @param turnOnServerTest    调试模式，测试连服务器用。非调试版本一律不得传true
     */
    public void init(Context appContext, String appId, String appKey, boolean turnOnServerTest) {
        // A raw map passed to the core, with the keys appContext, appId and appKey.
        Map params = new HashMap();
        if(appContext != null) {
            // Stores the application context rather than the one passed in; a null context leaves
            // the appContext key absent instead of storing null.
            putParam(params, "appContext", appContext.getApplicationContext());
        }
        putParam(params, "appId", appId);
        putParam(params, "appKey", appKey);
        // The test flag goes through initConfigValue before sdkCore.init, so the core already
        // has it when it initializes.
        if (turnOnServerTest){
            Map hashMap = new HashMap<>();
            hashMap.put("SERVER_TEST", true);
            initConfigValue(hashMap);
        }
        sdkCore.init(params);
    }

    /**
     * 设置是否启用微信小程序
     *
     * @param isEnable 是否启用
     */
    public void setWXMiniProgramEnable(boolean isEnable) {
        WxMiniProgramHelper.setEnable(isEnable);
    }

    public void overWXLog() {
        WxMiniProgramHelper.overLog();
    }

    /**
     * 是否拦截安装
     */
    public void interceptApk(boolean isIntercept) {
        sdkCore.setInterceptApk(isIntercept);
    }

    /**
     * 设置App类别
     */
    public void setAppCategory(String category) {
        sdkCore.setAppCategory(category);
    }


    /**
     * 设置Apk的监听
     */
    public void setAdApkListener(AdApkListener adApkListener) {
        // Returns early on null, so this method cannot be used to clear a listener from the core.
        if (adApkListener == null) {
            return;
        }
        sdkCore.setAdApkListener(adApkListener);
    }

    /**
     * The holder class is loaded on the first getInstance call, which gives a lazy, once-only
     * instance. CloverInit.init hands out this same instance.
     */
    private static final class SingletonHolder {
        private static final CloverApi sInstance = new CloverApi(new AdSdkCore());
    }

    /**
     * 初始化配置参数
     *
     * @param params
     */
    public void initConfigValue(Map<String, Object> params) {
        // A null or empty map never reaches the core.
        if(params == null || params.isEmpty()) {
            return;
        }
        sdkCore.initConfigValue(params);
    }

    /**
     * Public, so a caller can build a separate instance around its own core; that instance is not
     * the one getInstance and CloverInit return.
     */
    public CloverApi(AdSdkCore sdkCore) {
        AdLog.d(TAG, "cloverApi : " + sdkCore);
        this.sdkCore = sdkCore;
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static CloverApi getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * 请求广告
     *
     * @param adPositionId       广告位id
     * @param callback           广告请求回调
     * @param needAdPositionInfo 是否获取服务器后台配置的广告位信息
     * @return 广告请求器
     */
    public AdRequester getAdRequester(String adPositionId, AdRequester.AdRequestCallback callback, boolean needAdPositionInfo) {
        // Set on the core shared by this api, not on the request being built.
        sdkCore.setNeedAdPositionInfo(needAdPositionInfo);
        AdRequester adRequester = new AdRequester(this);
        AdRequestBean adRequestBean = adRequester.getAdRequestBean();
        // If the requester has no bean, it is returned without a position id or callback attached.
        if (adRequestBean != null) {
            adRequestBean.setAdPositionId(adPositionId);
            // The caller's callback may be null; onResponse then returns without doing anything.
            adRequestBean.setAdResponseCallback(new CloverApi.AdResponseCallback(callback));
        }
        return adRequester;
    }

    /**
     * 请求广告
     *
     * @param adPositionId       广告位id
     * @param callback           广告请求回调
     * @param needAdPositionInfo 是否获取服务器后台配置的广告位信息
     * @param width              广告请求宽
     * @param height             广告请求高
     * @return 广告请求器
     */
    public AdRequester getAdRequester(String adPositionId, AdRequester.AdRequestCallback callback, boolean needAdPositionInfo, int width, int height) {
        sdkCore.setNeedAdPositionInfo(needAdPositionInfo);
        AdRequester adRequester = new AdRequester(this);
        AdRequestBean adRequestBean = adRequester.getAdRequestBean();
        if (adRequestBean != null) {
            adRequestBean.setAdPositionId(adPositionId);
            adRequestBean.setAdResponseCallback(new CloverApi.AdResponseCallback(callback));
            // Only this overload sets a size on the request.
            adRequestBean.setWidth(width);
            adRequestBean.setHeight(height);
        }
        return adRequester;
    }

    /**
     * 获取mac地址
     */
    public String getMacAddress(Context context) {
        return sdkCore.getMacAddress(context);
    }

    /**
     * App事件打点
     *
     * @param params 参数请根据业务补齐
     */
    public void onAppEvent(Map<String, Object> params) {
        sdkCore.onAppEvent(params);
    }

    public void onEvent(Map<String, Object> params) {
        sdkCore.onEvent(params);
    }

    /**
     * 对应曝光回流能力
     */
    public void onBvgEvent(Map<String, Object> params, AdInfo.BvgCallBack bvgCallBack) {

        sdkCore.onBvgEvent(params, bvgCallBack);
    }

    /**
     * 拉起微信
     */
    public void launchWXMiniProgram(Map<String, Object> params) {
        sdkCore.launchWXMiniProgram(params);
    }

    /**
     * 请求广告
     *
     * @param adRequestBean 广告请求参数
     */
    public String requestAd(AdRequestBean adRequestBean) {
        return sdkCore.requestAd(adRequestBean);
    }


    /**
     * Skips null values and null or empty keys, but keeps empty string values; for example,
     * putParam(m, "appId", "") stores "", while putParam(m, "", "x") stores nothing.
     */
    static void putParam(Map<String, Object> target, final String key, final Object value) {
        if(target == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        target.put(key, value);
    }

    static void putParam(Map<String, Object> target, final Map<String, Object> source) {
        if(target == null || source == null) {
            return;
        }
        // Entries already in target with the same key are overwritten by source.
        target.putAll(source);
    }

    /**
     * 广告请求返回监听
     */
    public class AdResponseCallback {
        private AdRequester.AdRequestCallback mAdRequestCallback;

        public AdResponseCallback(AdRequester.AdRequestCallback adRequestCallback) {
            this.mAdRequestCallback = adRequestCallback;
        }

        /**
         * Reads isSucceed, requestId, errMsg and adInfoList from params, which must not be null.
         * For example, {isSucceed: true, requestId: "r1", adInfoList: []} leads to onFailed("r1",
         * "Request succeed but contains no ad").
         */
        public void onResponse(Map<String, Object> params) {
            AdLog.d(TAG, "CloverApi.AdResponse onResponse now ");
            if(mAdRequestCallback == null) {
                return;
            }
            final Object isSucceedObj = params.get("isSucceed");
            // A missing isSucceed counts as failure; a non-Boolean value throws ClassCastException
            // here.
            final boolean isSucceed = isSucceedObj != null ? (Boolean) isSucceedObj : false;
            final String requestId = (String) params.get("requestId");
            final String errMsg = (String) params.get("errMsg");
            if(!isSucceed) {
                // errMsg may be null if the core sent none.
                mAdRequestCallback.onFailed(requestId, errMsg);
                return;
            }
            final List<Map<String, Object>> rawAdInfoList = (List<Map<String, Object>>) params.get("adInfoList");
            if(rawAdInfoList == null || rawAdInfoList.isEmpty()) {
                mAdRequestCallback.onFailed(requestId, "Request succeed but contains no ad");
                return;
            }
            final List<AdInfo> adInfoList = new ArrayList<>(rawAdInfoList.size());
            for(Map<String, Object> rawAdInfo : rawAdInfoList) {
                final AdInfo adInfo = new AdInfo(CloverApi.this);
                // Each AdInfo is bound to the outer CloverApi and holds the raw map object itself,
                // assigned directly.
                adInfo.mParams = rawAdInfo;
                adInfoList.add(adInfo);
            }
            mAdRequestCallback.onSuccess(requestId, adInfoList);
        }
    }
    public class AdApkResponse{
        private AdApkListener mAdApkListener;

        public AdApkResponse(AdApkListener adApkListener) {
            this.mAdApkListener = adApkListener;
        }

        public void onApkDownloadProgress(Map<String, Object> params) {
            if (mAdApkListener == null){
                return;
            }
            // The uuid entry is passed on as the package name and percent as a string; either may
            // be null.
            String packageName = (String) params.get("uuid");
            String progress = (String) params.get("percent");
            mAdApkListener.onApkDownloadProgress(packageName,progress);
        }
    }

}
