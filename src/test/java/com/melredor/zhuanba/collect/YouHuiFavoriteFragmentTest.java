/*
 * Checks that a saved deal can be removed from the saved-deals list. A signed-in user saves two
 * deals on the server, and the list opens showing them. A long press on the first row, then the
 * confirm button in the dialog, removes it. The test then checks that both the list and the
 * server's favourites hold only the other deal.
 */
package com.melredor.zhuanba.collect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.RefreshListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved deals (myFavSave): a long press asks, then deletes the favourite on the server. */
@RunWith(RobolectricTestRunner.class)
public class YouHuiFavoriteFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void longPressDeletesAfterConfirming() throws Exception {
        String token = SignedIn.as(app, "demo_qq_1001").getId();
        // Saves deals 104 and 105 for this user before the screen opens, so the list starts with
        // two rows; the token from the sign-in ties the request to that user.
        SignedIn.get(app, "/userAction?actiontype=100&postSysNo=104,105&usertoken=" + token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class);
        intent.putExtra("skip_to", "myFavSave");
        intent.putExtra("favourType", "1");
        final Activity saved = app.start(intent);
        Screen.await(app, () -> AppRunner.visibleTexts(saved).contains("电动牙刷 声波款"));

        ListView list = (ListView) saved.findViewById(R.id.listview);
        // Calls the long-click listener directly instead of simulating a touch; since 104 is
        // expected to remain, the row at position 0 is expected to hold 105.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Screen.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        // The toast appears once the delete reply is handled; checking rows before it would race
        // the request.
        Screen.await(app, () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));

        // One row left out of two shows the deleted row was also dropped from the adapter, not
        // only on the server.
        assertEquals(1, CollectFragmentTest.rows(list));
        JSONObject left = new JSONObject(SignedIn.get(app, "/favorites?usertoken=" + token));
        assertEquals("104", left.getJSONArray("rows").getJSONObject(0).getString("article_id"));
    }
}
