// Stand-in for the ZhongYi integral-wall SDK com.erm.integralwall (obfuscated core.d.a): the SDK's
// settings, built by a_3.
package com.erm.integralwall.core.d;

public class a_2 {

    public static class a_3 {

        /** Sets the app key. */
        public a_3 a(String appKey) {
            return this;
        }

        /** Sets the user id. */
        public a_3 b(String userId) {
            return this;
        }
    }
}
