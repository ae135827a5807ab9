// Stand-in for the Clover ad SDK's ad view base (com.bc.loader.view.AdView): the context and ad
// position an ad view is built with.
package com.bc.loader.view;

import android.content.Context;

public class AdView {
    protected Context mContext;
    protected String mPosId;

    public AdView(Context context) {
        mContext = context;
    }

    public static class Builder {
        protected Context context;
        private String posId;

        public Builder(Context context) {
            this.context = context;
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }

        protected void build(AdView adView) {
            adView.mPosId = posId;
        }
    }
}
