/*
 * Looks up the ad slot ids for reward video, full-screen video, banner and inter ads. Each public
 * getter asks getAdInfo for an AdInfo, which comes first from AdManager's data source and then
 * from FallbackDataSource. If neither gives one, or the needed field on it is null, the getter
 * returns the matching id from GameSdk.getAppInfo().adConfig. Nothing is cached, so every call
 * queries the sources again.
 */
package com.cmcm.cmgame.gamedata

import com.cmcm.cmgame.ad.AdManager
import com.cmcm.cmgame.sdk.GameSdk

object CmAdDataPool {

    /**
     * 先后从两个数据源中获取广告配置信息
     */
    private fun getAdInfo(): AdInfo? {
        // A source whose adInfo is null counts the same as a missing source, so the fallback is
        // still tried; null comes back only when both give nothing.
        val dataSource = AdManager.getDataSource()
        if (dataSource != null) {
            val adInfo = dataSource.adInfo
            if (adInfo != null) {
                return adInfo
            }
        }
        val fallbackSource = FallbackDataSource.getDataSource()
        if (fallbackSource != null) {
            val adInfo = fallbackSource.adInfo
            if (adInfo != null) {
                return adInfo
            }
        }
        return null
    }

    /**
     * 激励广告位id
     */
    @JvmStatic
    fun getRewardVideoADId(): String? {
        var rewardVideoADId: String? = null
        val info = getAdInfo()
        if (info != null) {
            rewardVideoADId = info.rewardVideoADId
        }
        // Any non-null id from AdInfo wins over the app config, so the config id serves only as a
        // default.
        return if (rewardVideoADId == null) GameSdk.getAppInfo().adConfig.rewardVideoId else rewardVideoADId
    }

    /**
     * 全屏视频广告位id
     */
    @JvmStatic
    fun getFullVideoADId(): String? {
        var fullVideoADId: String? = null
        val info = getAdInfo()
        if (info != null) {
            fullVideoADId = info.fullVideoADId
        }
        return if (fullVideoADId == null) GameSdk.getAppInfo().adConfig.fullVideoId else fullVideoADId
    }

    /**
     * Banner广告位id
     */
    @JvmStatic
    fun getBannerId(): String? {
        var bannerId: String? = null
        val info = getAdInfo()
        if (info != null) {
            bannerId = info.bannerId
        }
        return if (bannerId == null) GameSdk.getAppInfo().adConfig.bannerId else bannerId
    }

    /**
     * Inter广告位
     */
    @JvmStatic
    fun getInterId(): String? {
        var interId: String? = null
        val info = getAdInfo()
        if (info != null) {
            interId = info.interId
        }
        return if (interId == null) GameSdk.getAppInfo().adConfig.interId else interId
    }
}
