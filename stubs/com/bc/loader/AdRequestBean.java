// Stand-in for the Clover ad SDK's ad request (com.bc.loader.AdRequestBean): position, size and the
// callback the answer goes to.
package com.bc.loader;

public class AdRequestBean {
    private String adPositionId;
    private CloverApi.AdResponseCallback adResponseCallback;
    private int width;
    private int height;

    public String getAdPositionId() {
        return adPositionId;
    }

    public void setAdPositionId(String adPositionId) {
        this.adPositionId = adPositionId;
    }

    public CloverApi.AdResponseCallback getAdResponseCallback() {
        return adResponseCallback;
    }

    public void setAdResponseCallback(CloverApi.AdResponseCallback adResponseCallback) {
        this.adResponseCallback = adResponseCallback;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
