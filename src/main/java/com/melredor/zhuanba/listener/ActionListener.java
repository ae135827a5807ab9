package com.melredor.zhuanba.listener;

import com.melredor.zhuanba.bean.UserSignInfo;

/**
 * Receives the signed-in user's figures from UserInfoManager.
 */
public interface ActionListener {

    /** Coins, money and what the coins are worth, as display texts. */
    void showUserSummary(String coinText, String moneyText, String coinMoneyText);

    /** The user's sign-in state. */
    void showSignInfo(UserSignInfo signInfo);

    /** Number of tasks the user has done. */
    default void onTaskCount(int count) {
    }

    /** The user's coin count. */
    default void onCoinChanged(int coin) {
    }
}
