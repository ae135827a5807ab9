// Stand-in for the ZhongYi integral-wall SDK com.erm.integralwall (obfuscated core.a.c): the
// download callback.
package com.erm.integralwall.core.a;

import android.content.Context;

public abstract class c_2 {

    public c_2(Context context) {
    }

    /** Progress in percent. */
    public abstract void a(int percent);

    /** Failed. */
    public abstract void b(String error);

    /** Finished. */
    public abstract void a(String path);

    /** Started. */
    public abstract void a();
}
