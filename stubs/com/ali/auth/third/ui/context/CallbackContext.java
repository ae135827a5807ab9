// Stand-in for the Alibaba auth SDK (com.ali.auth.third.ui.context.CallbackContext): hands activity
// results back to a pending sign-in; the stand-in never starts one.
package com.ali.auth.third.ui.context;

import android.app.Activity;
import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
