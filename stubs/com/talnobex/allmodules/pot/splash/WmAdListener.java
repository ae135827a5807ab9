// Stand-in for the WM ad SDK (com.talnobex.allmodules.pot.splash.WmAdListener).
package com.talnobex.allmodules.pot.splash;

public interface WmAdListener {
    void onWmAdPresent();

    void onWmAdDismissed();

    void onWmAdClick();

    void onWmAdfailed(String message);

    void onWmAdTick(long millisUntilFinished);
}
