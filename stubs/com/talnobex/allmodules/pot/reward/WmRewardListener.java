// Stand-in for the WM ad SDK (com.talnobex.allmodules.pot.reward.WmRewardListener).
package com.talnobex.allmodules.pot.reward;

public interface WmRewardListener {
    void onRewardVideoAdLoad();

    void onAdShow();

    void onAdBarClick();

    void onAdClose();

    void onVideoCompleted();

    void onRewardVertify(String result);

    void onAdError(String message);
}
