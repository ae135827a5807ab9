// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest).
package com.google.android.gms.ads;

public class AdRequest {
    /** The "no fill" code that AdListener.onAdFailedToLoad receives. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        /**
         * The device id is ignored here; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
