// Stand-in for the Clover ad SDK's show state (com.bc.report.AdShowStateManager, also called as
// com.bc.track.AdShowStateManager): whether the current splash request has come to an end.
package com.bc.report;

public class AdShowStateManager {
    private static final AdShowStateManager INSTANCE = new AdShowStateManager();
    private volatile boolean finished = true;

    public static AdShowStateManager getInstance() {
        return INSTANCE;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
