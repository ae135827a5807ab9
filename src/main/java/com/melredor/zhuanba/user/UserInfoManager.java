/*
 * Keeps one shared copy of the user's figures for the whole process and pushes them to the screens
 * that registered. update() writes each figure of a server model into the settings through
 * UserInfoModle's static setters and then calls refresh(), which reads them back and calls every
 * listener. Because refresh() reads the settings and not the model, it can be called alone to
 * repaint screens with the last stored figures. The sign info lives only in this object's memory,
 * so after the process restarts screens get no sign info until the next update().
 */
package com.melredor.zhuanba.user;

import android.content.Context;

import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.UserSignInfo;
import com.melredor.zhuanba.listener.ActionListener;
import com.melredor.zhuanba.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the signed-in user's figures (kept in the settings by UserInfoModle) to the screens that
 * show them. update() stores a fresh UserInfoModle from the server and tells every screen.
 */
public class UserInfoManager {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static UserInfoManager instance;

    private final Context context;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();
    private UserSignInfo signInfo;

    private UserInfoManager(Context context) {
        // The application context is kept so that this long-lived object holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot build two instances; the context of later callers is
     * ignored once the instance exists.
     */
    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
        }
        return instance;
    }

    public void register(ActionListener listener) {
        // Null and repeated registrations are skipped, so a screen that registers twice is still
        // called once per refresh.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ActionListener listener) {
        listeners.remove(listener);
    }

    /** Stores the figures of info and shows them on every registered screen. */
    public void update(UserInfoModle info) {
        // A null model leaves the stored figures and the screens untouched.
        if (info == null) {
            return;
        }
        UserInfoModle.setCoinCount(context, info.getCurrentCoin());
        UserInfoModle.setCoinMoney(context, info.getCurrentCoinMoney());
        UserInfoModle.setTotalMoney(context, info.getTotalAmount());
        UserInfoModle.setTodayMakeMoney(context, info.getDailyAmount());
        UserInfoModle.setPrepayMoney(context, info.getPrepayAmount());
        UserInfoModle.setMyTask(context, info.getTaskAmout());
        UserInfoModle.setWithDrewAmount(context, info.getWithdrewAmount());
        // Replaced on every update; if the model carries no sign info, refresh stops calling
        // showSignInfo.
        signInfo = info.getSignInfo();
        refresh();
    }

    /** Shows the stored figures on every registered screen. */
    public void refresh() {
        String coin = UserInfoModle.getCoinCount(context);
        String money = UserInfoModle.getTotalMoney(context);
        String coinMoney = UserInfoModle.getCoinMoney(context);
        // The stored strings are parsed here; the coin count reaches the screens both as the
        // stored text and as a number.
        int taskCount = CommonUtils.parseIntSafe(UserInfoModle.getMyTask(context));
        int coinCount = CommonUtils.parseIntSafe(coin);
        // The listener list is copied, so a listener may register or unregister from inside a
        // callback without breaking the loop.
        for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
            listener.showUserSummary(coin, money, coinMoney);
            listener.onTaskCount(taskCount);
            listener.onCoinChanged(coinCount);
            if (signInfo != null) {
                listener.showSignInfo(signInfo);
            }
        }
    }
}
