/*
 * The hook each request supplies to fill the result bundle from the parsed JSON root, before
 * RequestHelper judges success.
 */
package com.melredor.zhuanba.api.response;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Reads one response body into the Message's bundle: the parsed payload under its JSON key,
 * "requset_ok" true when it was read, "error_msg" when it was not. RequestHelper calls it on the
 * request thread and adds "error_code".
 */
public abstract class ResponseParser {

    /** Banner slots of a page: 0 the page head ad, 1 the popup ad, 2 the right-bottom ad. */
    public static final String[] BANNER_KEYS = {"top_ad", "dialog_ad", "right_ad"};

    /**
     * Gets the whole root object; what is the request's Message code, so one parser can serve
     * several requests.
     */
    public abstract void parseResponse(JSONObject root, Bundle out, int what);
}
