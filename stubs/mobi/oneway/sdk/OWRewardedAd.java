// Stand-in for the OneWay video-ad SDK (mobi.oneway.sdk.OWRewardedAd): no ad service here, so init
// answers onSdkError on the main looper and no ad is ever ready.
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OWRewardedAd {
    private static OWRewardedAdListener listener;

    public static void init(final OWRewardedAdListener adListener) {
        listener = adListener;
        answerNoAd();
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity, String tag) {
        answerNoAd();
    }

    private static void answerNoAd() {
        final OWRewardedAdListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSdkError(OnewaySdkError.SHOW_ERROR, "no ad");
            }
        });
    }
}
