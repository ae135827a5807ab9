/*
 * Tests that HttpHelper2 and RequestHelper report each outcome to a Handler on the main looper as
 * a Message whose what is the request code and whose data Bundle holds the parser's output and
 * error fields. One test calls a live ApiServer on a free port; another feeds bodies straight to
 * RequestHelper; the last uses an empty address. Messages reach the handler only when the test
 * idles the main looper with shadowOf(...).idle().
 */
package com.melredor.zhuanba.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelper2Test {

    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Message is copied because the looper recycles the original once handleMessage
            // returns.
            received.add(Message.obtain(msg));
        }
    };

    /** Reads "rows" the way the app's list parsers do. */
    private final ResponseParser rowsParser = new ResponseParser() {
        @Override
        public void parseResponse(JSONObject root, Bundle out, int what) {
            // Only answers with rows set requset_ok, so an error answer leaves it unset and
            // getBoolean reads false.
            if (root.has("rows")) {
                out.putInt("rows", root.optJSONArray("rows").length());
                out.putBoolean("requset_ok", true);
            }
        }
    };

    private Message await() throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each pass so
        // the posted reply is handled; get(0) throws IndexOutOfBoundsException if nothing came.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.get(0);
    }

    @Test
    public void requestReachesTheServerAndTheParsedResultComesBack() throws Exception {
        // Port 0 lets the server take a free port, which getPort reads back for setHost.
        ApiServer server = ApiServer.start(0);
        try {
            ApiUrls.setHost("http://127.0.0.1", server.getPort());
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            HashMap<String, String> params = new HashMap<>();
            params.put("pagesize", "2");
            params.put("pageindex", "1");
            // The request code 7 given here must come back as msg.what.
            HttpHelper2 request = new HttpHelper2(activity, ApiUrls.buildRequestUrl(activity, ApiUrls.zdmListUrl, params), handler, 7);
            request.setListener(rowsParser);
            request.start2();
            Message msg = await();
            assertEquals(7, msg.what);
            assertTrue(msg.getData().getBoolean("requset_ok"));
            assertEquals("0", msg.getData().getString("error_code"));
            assertEquals(2, msg.getData().getInt("rows"));
        } finally {
            // The server is stopped and the default host restored even when an assertion fails.
            server.stop();
            ApiUrls.setHost("http://www.shop-main.example", 80);
        }
    }

    @Test
    public void parserGetsServerErrorsAndUnreadableBodies() throws Exception {
        // Bodies go straight to handling without the network, and the handler receives them in
        // call order, so received.get(0) is the error answer and get(1) the unreadable body.
        RequestHelper.handleResponse("{\"error_code\":\"1001\",\"error_msg\":\"请先登录\"}", 3, rowsParser, null, null, handler, null, -1, false);
        RequestHelper.handleResponse("<html>", 4, rowsParser, null, null, handler, null, -1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001", received.get(0).getData().getString("error_code"));
        assertEquals("请先登录", received.get(0).getData().getString("error_msg"));
        assertEquals(false, received.get(1).getData().getBoolean("requset_ok"));
        // A body that is not JSON gives requset_ok false and a fixed parse-error message instead
        // of throwing.
        assertEquals("数据解析异常", received.get(1).getData().getString("error_msg"));
    }

    @Test
    public void failedRequestReportsTheCodeInArg1() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // An empty address fails; the code 5 is kept in what and the status 404 arrives in arg1.
        HttpHelper2 request = new HttpHelper2(activity, "", handler, 5);
        request.start2();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, received.get(0).what);
        assertEquals(404, received.get(0).arg1);
    }
}
