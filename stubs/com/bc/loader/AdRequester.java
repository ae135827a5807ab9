// Stand-in for the Clover ad SDK's ad requester (com.bc.loader.AdRequester): sends its request
// through the CloverApi it was made by; the answer comes back through AdRequestCallback.
package com.bc.loader;

import com.bc.loader.policy.AdRequestPolicy;

import java.util.List;

public class AdRequester {
    private final CloverApi cloverApi;
    private final AdRequestBean adRequestBean = new AdRequestBean();
    private AdRequestPolicy adRequestPolicy;

    public AdRequester(CloverApi cloverApi) {
        this.cloverApi = cloverApi;
    }

    public AdRequestBean getAdRequestBean() {
        return adRequestBean;
    }

    public void setAdRequestPolicy(AdRequestPolicy adRequestPolicy) {
        this.adRequestPolicy = adRequestPolicy;
    }

    public String requestAd() {
        return cloverApi.requestAd(adRequestBean);
    }

    public interface AdRequestCallback {
        void onSuccess(String requestId, List<AdInfo> adInfos);

        void onFailed(String requestId, String errorMsg);
    }
}
