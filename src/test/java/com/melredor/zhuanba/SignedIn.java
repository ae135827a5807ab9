/*
 * Signs a user of the server replacement in ahead of a test. as fetches the login reply over real
 * HTTP with get, parses it into the user model and stores it on the Application, so the app starts
 * already logged in.
 */
package com.melredor.zhuanba;

import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.utils.JsonUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** A user of the server replacement who logged in on this device earlier, kept as LoginActivity keeps one. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Logs in the data file's user mid (a QQ/WeChat account, no code needed) and stores it. */
    public static UserInfoModle as(AppRunner app, String mid) throws Exception {
        // The whole reply must be one JSON object; save comes before successLogin, so the stored
        // user exists by the time the login is marked.
        UserInfoModle user = JsonUtils.parseObject(new JSONObject(get(app, "/userLogin?mid=" + mid)), UserInfoModle.class);
        user.save(RuntimeEnvironment.getApplication());
        user.successLogin(RuntimeEnvironment.getApplication());
        return user;
    }

    /** What the server answers to a GET of pathAndQuery, as another client of it would see it. */
    public static String get(AppRunner app, String pathAndQuery) throws Exception {
        // A plain HTTP GET on the server's host; try-with-resources closes the stream even if
        // reading fails.
        try (InputStream in = new URL(app.server.getHost() + pathAndQuery).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads 4 KB chunks until read returns -1; bytes are decoded as UTF-8 only at the end,
            // so a character split across two chunks stays whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
