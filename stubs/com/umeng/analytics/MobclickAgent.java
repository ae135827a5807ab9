// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): page and event statistics go to
// the Umeng service, which the stand-in has not, so the calls record nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onProfileSignOff() {
    }

    public enum EScenarioType {
        E_DUM_NORMAL
    }
}
