// Stand-in for the Clover ad SDK's WeChat mini-program switch (com.bc.util.WxMiniProgramHelper):
// the stand-in SDK launches no mini-program, so the switch is only kept.
package com.bc.util;

public class WxMiniProgramHelper {
    private static boolean enabled;

    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    public static void overLog() {
    }
}
