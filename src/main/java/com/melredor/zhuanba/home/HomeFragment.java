/*
 * Extends the banner fragment for the home page: it forwards banner lists to MainActivity and
 * parses the home-specific banner keys of a JSON response into a result bundle. The three hooks
 * pass their argument straight to the activity, and parseHomeData fills the same bundle shape that
 * handleRequestResult reads.
 */
package com.melredor.zhuanba.home;

import android.os.Bundle;

import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.JsonUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BannerFragment {
    /**
     * Each of the three hooks forwards to its MainActivity method and does nothing when the host
     * is any other activity.
     */
    protected void onHeadBannersLoaded(List<BannerModle> banners) {
        if(getActivity() instanceof  MainActivity){
            ((MainActivity)getActivity()).showLeftAdBanners(banners);
        }
    }

    protected void onHeadLeftBannerLoaded(BannerModle bannerModle) {
        if(getActivity() instanceof  MainActivity){
            ((MainActivity)getActivity()).showMilestoneBanner(bannerModle);
        }
    }

    protected void onSideBannersLoaded(List<BannerModle> banners) {
        if(getActivity() instanceof  MainActivity){
            ((MainActivity)getActivity()).showSideBanners(banners);
        }
    }

    /**
     * Handles home_head_left, home_ad and home_head_top_ad in that order. Each present key's JSON
     * array string is parsed into BannerModle objects, stored in data under the same key, and sets
     * requset_ok true. Returns the raw string of the last key found, or null when none is present.
     * A value that is not a JSON array throws JSONException to the caller.
     */
    protected String parseHomeData(JSONObject jsonObject, Bundle data) throws JSONException {
        String result=null;
        if(jsonObject.has("home_head_left")){
            result = jsonObject.getString("home_head_left");
            if (result != null) {
                List<BannerModle> bannerList = JsonUtils.parseList(new JSONArray(result), BannerModle.class);
                data.putSerializable("home_head_left", (LinkedList<BannerModle>) bannerList);
                data.putBoolean("requset_ok", true);
            } else {
                data.putString("error_msg", "数据解析异常");
            }
        }
        if(jsonObject.has("home_ad")){
            result = jsonObject.getString("home_ad");
            if (result != null) {
                List<BannerModle> bannerList = JsonUtils.parseList(new JSONArray(result), BannerModle.class);
                data.putSerializable("home_ad", (LinkedList<BannerModle>) bannerList);
                data.putBoolean("requset_ok", true);
            } else {
                data.putString("error_msg", "数据解析异常");
            }
        }
        if(jsonObject.has("home_head_top_ad")){
            result = jsonObject.getString("home_head_top_ad");
            if (result != null) {
                List<BannerModle> bannerList = JsonUtils.parseList(new JSONArray(result), BannerModle.class);
                data.putSerializable("home_head_top_ad", (LinkedList<BannerModle>) bannerList);
                data.putBoolean("requset_ok", true);
            } else {
                data.putString("error_msg", "数据解析异常");
            }
        }
        return result;
    }


}
