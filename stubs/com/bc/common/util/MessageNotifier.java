// Stand-in for the Clover ad SDK's message helper (com.bc.common.util.MessageNotifier): shows a
// short toast on the main thread.
package com.bc.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MessageNotifier {
    private static MessageNotifier instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MessageNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new MessageNotifier(context);
        }
        return instance;
    }

    public void showMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
