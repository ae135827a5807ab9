// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.ADSize): the requested ad size.
package com.qq.e.ads.nativ;

public class ADSize {

    /**
     * Drops width and height, unlike the real class.
     */
    public ADSize(int width, int height) {
    }
}
