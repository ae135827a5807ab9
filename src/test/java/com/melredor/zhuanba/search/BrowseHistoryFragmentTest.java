/*
 * Checks the myTaoKeHistory list. Goods views are recorded through ActionTracker, then one record
 * is moved to yesterday directly in the taoke table of history.db, and the list must group the
 * rows under one header per day, newest day first. A long press on a goods row followed by the
 * dialog's 是 button deletes it, and today's header disappears with today's last goods. A tap on
 * the remaining goods then opens its detail screen.
 */
package com.melredor.zhuanba.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.TaoKeDetailActivity;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.tracking.ActionTracker;
import com.melredor.zhuanba.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The browse history (myTaoKeHistory): the goods viewed, under a header per day; a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class BrowseHistoryFragmentTest {
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The goods id as the app records a view of it. */
    private void view(String id) throws Exception {
        // Fetches the deal's detail from the test server as the signed-in user and saves its first
        // row, so the record holds the fields a real view would save.
        JSONObject detail = new JSONObject(SignedIn.get(app, "/zdmDetail?postSysNo=" + id));
        new ActionTracker().save(context, JsonUtils.parseObject(detail.getJSONArray("rows").getJSONObject(0), YouHuiListModle.class));
    }

    /** The list's rows as shown: a day's header by its date, goods by their title. */
    private static List<String> rows(ListView list) {
        List<String> rows = new java.util.ArrayList<>();
        // Footer rows are left out, since only the data positions hold YouHuiListModle items.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            YouHuiListModle row = (YouHuiListModle) list.getItemAtPosition(i);
            // A non-negative history position marks a day header, shown by its date; goods rows
            // are shown by their title.
            rows.add(row.getHistory_position() >= 0 ? row.getArticle_history_date() : row.getArticle_title());
        }
        return rows;
    }

    @Test
    public void viewsShowByDayAndALongPressDeletesOne() throws Exception {
        SignedIn.as(app, "demo_qq_1001");
        view("203");
        view("204");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // One day earlier in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        ContentValues earlier = new ContentValues();
        earlier.put("article_history_date", yesterday);
        // Edits the database the tracker wrote so that goods 203 falls under yesterday's header;
        // it is closed before the screen opens it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("history.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.update("taoke", earlier, "article_id = ?", new String[]{"203"});
        db.close();

        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra("skip_to", "myTaoKeHistory");
        Activity history = app.start(intent);
        app.run(500);
        ListView list = (ListView) history.findViewById(R.id.listview);
        // Goods 204 sits under today's header and goods 203 under yesterday's, each header coming
        // before its goods.
        assertEquals(Arrays.asList(today, "抽纸 24包 整箱", yesterday, "洗衣凝珠 60颗"), rows(list));
        assertTrue(AppRunner.visibleTexts(history).containsAll(Arrays.asList(today, "抽纸 24包 整箱")));

        // Position 1 is today's only goods row; the listener is called directly instead of
        // simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Screen.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        app.run(500);
        // With its only goods deleted, today's header is gone as well.
        assertEquals(Arrays.asList(yesterday, "洗衣凝珠 60颗"), rows(list));

        // Position 1 now holds yesterday's goods row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(app.run(500) instanceof TaoKeDetailActivity);
    }
}
