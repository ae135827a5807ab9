// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeExpressADView): an empty view,
// never handed out since the stand-in loader has no ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Empty here; the real view renders the ad.
     */
    public void render() {
    }

    public void destroy() {
    }
}
