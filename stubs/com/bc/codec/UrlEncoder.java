// Stand-in for the Clover ad SDK's URL encoder (com.bc.codec.UrlEncoder): UTF-8 form encoding, ""
// for null.
package com.bc.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
