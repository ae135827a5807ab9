// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.d): the SDK's user settings.
package fdg.ewa.wda.c;

import android.content.Context;

public class d_2 {
    private static d_2 instance;

    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Sets the user id. */
    public void a(String userId) {
    }

    /** Sets the debug flag. */
    public void a(boolean debug) {
    }
}
