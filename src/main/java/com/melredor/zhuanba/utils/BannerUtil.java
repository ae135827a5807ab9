/*
 * A pick reads the "new_user" setting first. A new user gets a flagged banner, and everyone else
 * gets a banner that is not waiting. Otherwise the shown records are loaded once and each
 * unflagged banner is checked against them in list order. markClick records a pick by loading all
 * records, dropping older ones for the same id, appending one with the new end time and writing
 * the whole list back. load() reads the records back and ignores the date prefix.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melredor.zhuanba.bean.ADShowedModle;
import com.melredor.zhuanba.bean.BannerModle;

import org.json.JSONArray;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Picks which of a slot's banners to show. A banner that was shown (or clicked) waits its separate
 * time (BannerModle.getSeparateTimeMillis) before it is picked again. The records are kept under
 * "chaping_showed_data_new" as "yyyy-MM-dd_" plus a JSON list of ADShowedModle; WelcomeActivity
 * drops records that ended over seven days ago.
 */
public class BannerUtil {

    private static final String SHOWED_KEY = "chaping_showed_data_new";

    /** Picks the interstitial to show and records it as shown. */
    public static BannerModle pickBanner(Context context, List<BannerModle> banners) {
        // Used where the pick is shown at once, so it starts its separate time straight away.
        return pickBanner(context, banners, true);
    }

    /**
     * A new user gets the first banner with banner_flag "1"; otherwise the first banner without
     * that flag that is not waiting its separate time. null when none fits. With recordShown the
     * picked banner is recorded as shown.
     */
    public static BannerModle pickBanner(Context context, List<BannerModle> banners, boolean recordShown) {
        if (context == null || banners == null || banners.isEmpty()) {
            return null;
        }
        BannerModle picked = null;
        // A new user with no flagged banner in the list falls through to the normal pick below.
        if ("1".equals(PrefUtils.getString(context, "new_user", "0"))) {
            for (BannerModle banner : banners) {
                if (banner != null && "1".equals(banner.getBanner_flag())) {
                    picked = banner;
                    break;
                }
            }
        }
        if (picked == null) {
            LinkedList<ADShowedModle> records = load(context);
            long now = System.currentTimeMillis();
            for (BannerModle banner : banners) {
                // Flagged banners are only ever picked for new users; null entries are skipped.
                if (banner == null || "1".equals(banner.getBanner_flag())) {
                    continue;
                }
                // A banner with an empty article id never waits, so it stays pickable every time,
                // and markClick does not record it.
                if (!isWaiting(records, banner.getArticle_id(), now)) {
                    picked = banner;
                    break;
                }
            }
        }
        if (picked != null && recordShown) {
            markClick(context, picked);
        }
        return picked;
    }

    /** Records banner as shown now; it waits its separate time before the next pick. */
    public static void markClick(Context context, BannerModle banner) {
        // An empty id cannot be matched later, so nothing is stored for it.
        if (context == null || banner == null || StringUtils.isEmpty(banner.getArticle_id())) {
            return;
        }
        LinkedList<ADShowedModle> records = load(context);
        // Only one record per id remains, and the new end time replaces any earlier one, even a
        // later one.
        Iterator<ADShowedModle> it = records.iterator();
        while (it.hasNext()) {
            if (banner.getArticle_id().equals(it.next().getArticle_id())) {
                it.remove();
            }
        }
        ADShowedModle record = new ADShowedModle();
        record.setArticle_id(banner.getArticle_id());
        // For example, a separate time of 30 minutes makes the banner pickable again 30 minutes
        // after this call; a separate time of zero means it never waits.
        record.setEndTime(System.currentTimeMillis() + banner.getSeparateTimeMillis());
        records.add(record);
        String json = JsonUtils.toJson(records, new TypeToken<LinkedList<ADShowedModle>>() {
        }.getType());
        PrefUtils.putString(context, SHOWED_KEY, DateUtils.formatNow("yyyy-MM-dd") + "_" + json);
    }

    private static boolean isWaiting(List<ADShowedModle> records, String articleId, long now) {
        if (StringUtils.isEmpty(articleId)) {
            return false;
        }
        for (ADShowedModle record : records) {
            // The comparison is strictly greater, so a record whose end time has passed no longer
            // blocks the banner even though it stays stored.
            if (articleId.equals(record.getArticle_id()) && record.getEndTime() > now) {
                return true;
            }
        }
        return false;
    }

    private static LinkedList<ADShowedModle> load(Context context) {
        String raw = PrefUtils.getString(context, SHOWED_KEY, "");
        // The limit of 2 splits only at the first "_", so underscores inside the JSON survive. A
        // value without "_" or with bad JSON gives an empty list, and the next markClick then
        // writes only its own record.
        String[] parts = raw.split("_", 2);
        if (parts.length == 2) {
            try {
                return JsonUtils.parseList(new JSONArray(parts[1]), ADShowedModle.class);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        return new LinkedList<ADShowedModle>();
    }
}
