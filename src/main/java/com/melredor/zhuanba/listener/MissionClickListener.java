/*
 * The listener a home section calls when a task row is tapped, with that row's BannerModle and a
 * Bundle.
 */
package com.melredor.zhuanba.listener;

import android.os.Bundle;

import com.melredor.zhuanba.bean.BannerModle;

/**
 * A tap on a task (mission) row of a home section.
 */
public interface MissionClickListener {

    void onMissionClick(BannerModle modle, Bundle bundle);
}
