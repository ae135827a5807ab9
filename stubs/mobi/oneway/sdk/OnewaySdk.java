// Stand-in for the OneWay video-ad SDK (mobi.oneway.sdk.OnewaySdk).
package mobi.oneway.sdk;

import android.app.Activity;

public class OnewaySdk {

    public static void setDebugMode(boolean debug) {
    }

    public static void configure(Activity activity, String publishId) {
    }
}
