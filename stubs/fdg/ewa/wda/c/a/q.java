// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.q): no task service here, so a list
// request answers the failure callback on the main looper, a task lookup finds nothing and a
// started task reports a failed download.
package fdg.ewa.wda.c.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class q {
    private static q instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<p> listeners = new CopyOnWriteArrayList<p>();

    public static synchronized q a(Context context) {
        if (instance == null) {
            instance = new q();
        }
        return instance;
    }

    /** Init. */
    public void a() {
    }

    /** Exit. */
    public void b() {
    }

    /** Requests one page of tasks of the given type. */
    public void a(int type, int page, int pageSize, final m callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(-1);
            }
        });
    }

    /** Looks up the detail of a task; blocking. */
    public j a(n summary) {
        return null;
    }

    public void a(p listener) {
        listeners.add(listener);
    }

    public void b(p listener) {
        listeners.remove(listener);
    }

    /** Starts a task. */
    public void a(Activity activity, final j task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (p listener : listeners) {
                    listener.c(task.g());
                }
            }
        });
    }
}
