/*
 * Runs the app end to end through AppRunner against its server. The test signs in, saves
 * favourites through userAction, opens the user centre by starting RefreshListActivity with
 * skip_to my_center, and taps the first cell of its grid to reach CollectActivity. It checks the
 * rows and the sold-out coupon's detail, then selects two rows by long press and tap, deletes
 * them, and confirms the list and the server's /favorites both drop to two.
 */
package com.melredor.zhuanba.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.CollectActivity;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** User centre → 我的收藏: the user's favourites, several selected by long press and deleted on the server. */
@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        // Stops the app after each test so no running app is carried into the next one.
        app.stop();
    }

    static int rows(ListView list) {
        // ListView counts headers and footers among its items; only data rows are left in this
        // count.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void selectedFavouritesAreDeleted() throws Exception {
        String token = SignedIn.as(app, "demo_qq_1001").getId();
        // Three articles are saved in one request through a comma-separated postSysNo.
        SignedIn.get(app, "/userAction?actiontype=100&postSysNo=101,102,103&usertoken=" + token);
        // a sold-out coupon product, saved from its goods detail
        SignedIn.get(app, "/userAction?actiontype=200&postSysNo=204&usertoken=" + token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class);
        intent.putExtra("skip_to", "my_center");
        final Activity center = app.start(intent);
        Screen.await(app, () -> AppRunner.visibleTexts(center).contains("我的收藏"));
        GridView grid = (GridView) center.findViewById(R.id.gv_area2);
        // The first grid cell opens the favourites; run(300) yields the activity then in front,
        // which must be CollectActivity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Activity collect = app.run(300);
        assertTrue(collect instanceof CollectActivity);
        Screen.await(app, () -> AppRunner.visibleTexts(collect).contains("不锈钢保温杯 500ml"));

        ListView list = (ListView) collect.findViewById(R.id.listview);
        // Four rows: the three saved articles and the saved goods item.
        assertEquals(4, rows(list));
        // the newest first: the sold-out coupon shows 已领完 here and in its detail, which it opens
        assertEquals("抽纸 24包 整箱", ((TextView) list.getChildAt(0).findViewById(R.id.zdm_item_title)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_quan_count_over).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_quan_count_over).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity detail = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("已领完"), 5000);
        assertTrue(detail instanceof QuanYouHuiDetailActivity);
        assertEquals("已领完", ((TextView) detail.findViewById(R.id.tv_link)).getText().toString());
        detail.finish();
        // Once the detail finishes, the favourites screen is back in front.
        assertEquals(collect, app.run(300));

        // The long press on row 1 starts selection and selects it, so the tap on row 2 adds to the
        // selection instead of opening a detail, giving two selected.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("2项选中", ((TextView) collect.findViewById(R.id.tv_title_recent)).getText().toString());
        collect.findViewById(R.id.iv_collection_head_del).performClick();
        // The delete button hides once the deletion is done, which is the signal to read the list
        // again.
        Screen.await(app, () -> collect.findViewById(R.id.iv_collection_head_del).getVisibility() == View.GONE);

        // Rows 1 and 2 are gone from screen and server alike, leaving the goods item first and
        // article 101 second.
        assertEquals(2, rows(list));
        JSONObject left = new JSONObject(SignedIn.get(app, "/favorites?usertoken=" + token));
        assertEquals(2, left.getJSONArray("rows").length());
        assertEquals("101", left.getJSONArray("rows").getJSONObject(1).getString("article_id"));
        // the selection ends with the delete: a tap opens the favourite again
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(app.runUntil(() -> app.current() instanceof QuanYouHuiDetailActivity, 5000) instanceof QuanYouHuiDetailActivity);
    }
}
