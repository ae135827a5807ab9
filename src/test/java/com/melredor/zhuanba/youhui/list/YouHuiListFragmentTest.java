/*
 * Signs in a demo user against the test server, claims coupon 201 and opens the "myQuan" list in
 * RefreshListActivity. The test waits for the coupon's title and taps its row. The QuanGetActivity
 * that opens must show the code the claim returned.
 */
package com.melredor.zhuanba.youhui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.QuanGetActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My coupons (myQuan): the coupons the user claimed; one opens with its code. */
@RunWith(RobolectricTestRunner.class)
public class YouHuiListFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aClaimedCouponOpensWithItsCode() throws Exception {
        // The signed-in id serves as the usertoken for the claim request.
        String token = SignedIn.as(app, "demo_qq_1001").getId();
        // A drawcoupon action returns the coupon code in its "msg" field.
        String code = new JSONObject(SignedIn.get(app, "/couponDetail?actionType=drawcoupon&postSysNo=201&usertoken=" + token)).getString("msg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class);
        intent.putExtra("skip_to", "myQuan");
        intent.putExtra("skip_title", "卡券");
        final Activity wallet = app.start(intent);
        Screen.await(app, () -> AppRunner.visibleTexts(wallet).contains("无线鼠标 静音办公"));

        // The list is found by its listview id from the root view of the shown title, and row 0 is
        // the claimed coupon.
        ListView list = (ListView) Screen.byText(wallet, "无线鼠标 静音办公").getRootView().findViewById(com.melredor.zhuanba.R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs the app for half a second after the tap and takes the activity it returns, which
        // must be the coupon page.
        Activity coupon = app.run(500);
        assertTrue(coupon instanceof QuanGetActivity);
        assertTrue(AppRunner.visibleTexts(coupon).toString(), AppRunner.visibleTexts(coupon).contains("兑换码: " + code));
    }
}
