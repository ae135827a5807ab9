// Stand-in for the ZhongYi integral-wall SDK com.erm.integralwall (obfuscated core.request.b): the
// request callback.
package com.erm.integralwall.core.request;

import com.android.volley.VolleyError;

public abstract class b_2<T> {
    /** Success. */
    public abstract void a(T result);

    /** Failure. */
    public abstract void a(VolleyError error);

    /** Finished or cancelled. */
    public abstract void a();
}
