// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.m): the task-list callback.
package fdg.ewa.wda.c.a;

import android.content.Context;

public interface m {
    void a();

    void a(Context context, o data);

    void a(int code);
}
