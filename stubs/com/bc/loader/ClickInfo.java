// Stand-in for the Clover ad SDK's click position (com.bc.loader.ClickInfo): where a tap on an ad
// went down and up.
package com.bc.loader;

public class ClickInfo {
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public void setUpX(int upX) {
        this.upX = upX;
    }

    public void setUpY(int upY) {
        this.upY = upY;
    }
}
