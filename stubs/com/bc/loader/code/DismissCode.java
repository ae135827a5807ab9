// Stand-in for the Clover ad SDK's dismiss codes (com.bc.loader.code.DismissCode): why a splash ad
// went away, as AdListener.onAdDismiss receives it.
package com.bc.loader.code;

public class DismissCode {
    public static final int CLICK_SKIP = 1;
    public static final int TIME_OVER = 2;
}
