/*
 * Keeps every server address as a static string built from one host and port, and builds request
 * URLs from them. buildRequestUrl merges the caller's params with getCommonParams (device,
 * version, network, login token and a server-saved map) and appends them as a query;
 * buildCommonParams does the same for POST bodies. The static block runs setHost with the defaults
 * before any URL field is read. A later setHost call replaces every field, but strings already
 * built keep the old host. The remaining helpers read URLs and device state for callers.
 */
package com.melredor.zhuanba.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the app's own server. baseUrl is the host plus port (when the host names none),
 * and every URL is baseUrl and a path; setHost rebuilds them all, so a host set at start-up
 * applies to every request and to the pages built from baseUrl.
 */
public class ApiUrls {

    /**
     * Default host; setHost overwrites it with the host plus any port that it appends.
     */
    public static String baseUrl = "http://www.shop-main.example";
    public static int port = 80;

    /**
     * None of these has an initializer; setHost alone assigns them, and the static block below
     * fills them before first use.
     */
    public static String adCallbackUrl, bannerListUrl, barListUrl, baseMessageListUrl, captchaUrl,
            cashWithdrawAltUrl, checkinTaskUrl, coinsHistoryUrl, commentChildListUrl, commentListUrl,
            commentListV2Url, commentRatingUrl, commentSubmitUrl, couponDetailUrl, couponUrl,
            downloadCallbackUrl, fanliInfoUrl, favoritesUrl, feedbackSubmitUrl, forumCenterUrl,
            forumComplaintUrl, hongbaoInviteUrl, hongbaoShareUrl, huodongUrl, infoSubmitUrl,
            integralListUrl, kfcCouponListUrl, kfcStoreCategoryListUrl, kfcStoreUrl, messageTypeListUrl,
            MOBILE_BIND_URL, myCommentsUrl, newsListUrl, quanGetUrl, quanMyQuansUrl, searchFilterUrl,
            searchListUrl, searchPageUrl, searchResultUrl, searchSuggestUrl, storeUrl,
            superCouponDetailUrl, superCouponSearchPageUrl, taskListUrl, trackMonitorUrl,
            userActionMonitorUrl, userActionUrl, userAmountUrl, userLoginUrl, withdrawHistoryAltUrl,
            youhuiListUrl, zdmDetailUrl, zdmListNewUrl, zdmListUrl, zhuanKeDetailUrl;

    static {
        // The block comes after the field declarations, so baseUrl and port already hold their
        // defaults here; with port 80, baseUrl stays unchanged.
        setHost(baseUrl, port);
    }

    public static void setHost(String host, int hostPort) {
        port = hostPort;
        // The port is appended only when the host has a scheme but no port and the port is not 80.
        // A host without a port plus 8080 gets ":8080", a host already ending in ":9000" is kept
        // as it is, and port 80 adds nothing. A host without a scheme never matches the pattern,
        // so any port but 80 is appended to it. The port field takes hostPort in every case.
        String h = host.matches("\\w+://[^/]*:\\d+.*") || hostPort == 80 ? host : host + ":" + hostPort;
        baseUrl = h;
        adCallbackUrl = h + "/adCallback";
        bannerListUrl = h + "/bannerList";
        barListUrl = h + "/barList";
        baseMessageListUrl = h + "/messageList";
        captchaUrl = h + "/captcha";
        cashWithdrawAltUrl = h + "/cashWithdraw";
        checkinTaskUrl = h + "/checkinTask";
        coinsHistoryUrl = h + "/coinsHistory";
        commentChildListUrl = h + "/commentChildList";
        commentListUrl = h + "/commentList";
        commentListV2Url = h + "/commentListV2";
        commentRatingUrl = h + "/commentRating";
        commentSubmitUrl = h + "/commentSubmit";
        couponDetailUrl = h + "/couponDetail";
        couponUrl = h + "/coupon";
        downloadCallbackUrl = h + "/downloadCallback";
        fanliInfoUrl = h + "/fanliInfo";
        favoritesUrl = h + "/favorites";
        feedbackSubmitUrl = h + "/feedbackSubmit";
        forumCenterUrl = h + "/forumCenter";
        forumComplaintUrl = h + "/forumComplaint";
        hongbaoInviteUrl = h + "/hongbaoInvite";
        hongbaoShareUrl = h + "/hongbaoShare";
        huodongUrl = h + "/huodong";
        infoSubmitUrl = h + "/infoSubmit";
        integralListUrl = h + "/integralList";
        kfcCouponListUrl = h + "/kfcCouponList";
        kfcStoreCategoryListUrl = h + "/kfcStoreCategoryList";
        kfcStoreUrl = h + "/kfcStore";
        messageTypeListUrl = h + "/messageTypeList";
        MOBILE_BIND_URL = h + "/mobileBind";
        myCommentsUrl = h + "/myComments";
        newsListUrl = h + "/newsList";
        quanGetUrl = h + "/quanGet";
        quanMyQuansUrl = h + "/quanMyQuans";
        searchFilterUrl = h + "/searchFilter";
        searchListUrl = h + "/searchList";
        searchPageUrl = h + "/searchPage";
        searchResultUrl = h + "/searchResult";
        searchSuggestUrl = h + "/searchSuggest";
        storeUrl = h + "/store";
        superCouponDetailUrl = h + "/superCouponDetail";
        superCouponSearchPageUrl = h + "/superCouponSearchPage";
        taskListUrl = h + "/taskList";
        trackMonitorUrl = h + "/trackMonitor";
        userActionMonitorUrl = h + "/userActionMonitor";
        userActionUrl = h + "/userAction";
        userAmountUrl = h + "/userAmount";
        userLoginUrl = h + "/userLogin";
        withdrawHistoryAltUrl = h + "/withdrawHistory";
        youhuiListUrl = h + "/youhuiList";
        zdmDetailUrl = h + "/zdmDetail";
        zdmListNewUrl = h + "/zdmListNew";
        zdmListUrl = h + "/zdmList";
        zhuanKeDetailUrl = h + "/zhuanKeDetail";
    }

    /** url plus params plus the common params the url does not carry yet. Values go as given. */
    public static String buildRequestUrl(Context context, String url, Map<String, String> params) {
        HashMap<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        // Common params go in after the caller's, so a common key replaces a caller value with the
        // same key; keys that url already carries are left out by getCommonParams.
        all.putAll(getCommonParams(context, url));
        String query = toQueryString(all);
        if (query.length() == 0) {
            return url;
        }
        // A url that already has a query gets "&" instead of "?": "x?a=1" with b=2 becomes
        // "x?a=1&b=2…". HashMap gives the appended pairs no fixed order.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static String buildUrlWithParams(Context context, String url) {
        return buildRequestUrl(context, url, null);
    }

    public static String buildUrl(Context context, String url, HashMap<String, String> params) {
        return buildRequestUrl(context, url, params);
    }

    /** POST bodies: the params plus every common param. */
    public static HashMap<String, String> buildCommonParams(Context context, HashMap<String, String> params) {
        // Adds into the caller's map and returns that same map; the empty url filters nothing, so
        // every common param is added and overrides.
        params.putAll(getCommonParams(context, ""));
        return params;
    }

    /** Device, version and login params, and the server-set url_params_map, minus those in url. */
    public static HashMap<String, String> getCommonParams(Context context, String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        String saved = PrefUtils.getString(context, "url_params_map", "");
        if (!StringUtils.isEmpty(saved)) {
            // The saved map goes in first, so version, imei, network and usertoken below replace
            // any saved entries with those keys.
            map.putAll(JsonUtils.toMap(saved));
        }
        map.put("version", String.valueOf(CommonUtils.getVersionCode(context)));
        map.put("imei", CommonUtils.getImei(context));
        map.put("network", getNetworkTypeName(context));
        String token = UserInfoModle.getToken(context);
        // Without a token the usertoken key is left out entirely.
        if (!StringUtils.isEmpty(token)) {
            map.put("usertoken", token);
        }
        HashMap<String, String> result = new HashMap<String, String>();
        for (String key : map.keySet()) {
            // Null values are dropped, and so is any key that url already carries as "?key=" or
            // "&key="; for example, url "x?version=3" keeps its own version and gets all the rest.
            if (map.get(key) != null && !url.contains("?" + key + "=") && !url.contains("&" + key + "=")) {
                result.put(key, map.get(key));
            }
        }
        return result;
    }

    /** "k=v&k=v" of the params with a value; values go as given (callers encode them). */
    public static String toQueryString(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped without leaving an empty pair; a null map gives "".
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** The article id of an in-app deal page on this server, or "" for any other address. */
    public static String getSiteId(String url) {
        // The match depends on zdmDetailUrl, so it follows whatever host setHost last set.
        if (url == null || !url.startsWith(zdmDetailUrl)) {
            return "";
        }
        // getUrlParam returns null for a missing parameter or an unparseable url, and both become
        // "" here.
        String id = getUrlParam(url, "postSysNo");
        return id == null ? "" : id;
    }

    public static String getUrlParam(String url, String name) {
        try {
            // getQueryParameter decodes the value and throws for URIs that are not hierarchical,
            // which the catch turns into null.
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** "wf", "2g".."5g", or "" when offline or unknown. */
    public static String getNetworkTypeName(Context context) {
        // Any exception, such as a missing network-state permission, gives "" just as being
        // offline does.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wf";
            }
            // Any mobile subtype not listed, including unknown ones, is reported as "3g".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    return "3g";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The wlan0 hardware address as "aa:bb:..", or "" when there is none. */
    public static String getMacAddress3(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only the interface named wlan0 that has a hardware address counts, and the first
                // one found is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02x prints a negative byte as its unsigned value, so bytes 0x0a and 0xff
                    // give "0a:ff" once the trailing colon is cut.
                    sb.append(String.format("%02x:", b));
                }
                // An empty address leaves nothing to trim and yields "".
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
        }
        return "";
    }
}
