/*
 * Exercises the search screen, its suggestions and history, and the results it opens, starting
 * from a host screen that UserSteps provides. Goods search and forum search, which is flagged by
 * is_dynamic_search, keep separate histories. Each step runs the app for a fixed time and then
 * reads the current screen.
 */
package com.melredor.zhuanba.activity;

import static com.melredor.zhuanba.AppRunner.visibleTexts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The search page and its results, opened by BaseActivity.openSearchPage / openSearchNext. */
@RunWith(RobolectricTestRunner.class)
public class QuanSearchActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The keyword is set first and the app runs a second so suggestions load; the search tap then
     * opens the results, and the screen current 2.5 s later is returned.
     */
    private Activity submit(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        app.run(1000);
        search.findViewById(R.id.tv_search).performClick();
        return app.run(2500);
    }

    private Activity openSearchPage() {
        UserSteps.host(app).openSearchPage();
        return app.run(1500);
    }

    @Test
    public void typedKeywordShowsTipsThenTabsWithMatchingItems() {
        Activity search = openSearchPage();
        assertTrue(search instanceof QuanSearchActivity);
        // Suggested keywords show before anything is typed.
        assertTrue(visibleTexts(search).containsAll(Arrays.asList("耳机", "保温杯")));
        ((EditText) search.findViewById(R.id.et_search)).setText("耳机");
        app.run(1000);
        // Typing shows tips as you type, which here include a forum post title.
        assertTrue(visibleTexts(search).contains("晒单：入手的降噪耳机"));

        search.findViewById(R.id.tv_search).performClick();
        Activity result = app.run(2500);
        assertTrue(result instanceof QuanSearchResultActivity);
        List<String> texts = visibleTexts(result);
        assertTrue(texts.containsAll(Arrays.asList("全部", "优惠券", "蓝牙降噪耳机 限时直降")));
        // Results hold only matching items: the cup is absent from a search for headphones.
        assertFalse(texts.contains("不锈钢保温杯 500ml"));
    }

    @Test
    public void historySearchesAgainAndIsClearedAfterConfirming() {
        // Submitting a search is what puts the keyword into history.
        submit(openSearchPage(), "保温杯");
        Activity search = openSearchPage();
        SearchSteps.tap(search.findViewById(R.id.tag_history_list_view), "保温杯");
        assertTrue(visibleTexts(app.run(2500)).contains("不锈钢保温杯 500ml"));

        search = openSearchPage();
        search.findViewById(R.id.iv_history_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clearing history asks first; only 确认 in the dialog empties it.
        SearchSteps.tap(confirm.getWindow().getDecorView(), "确认");
        assertFalse(confirm.isShowing());
        // With nothing left, the history list is hidden, not just emptied.
        assertFalse(search.findViewById(R.id.tag_history_list_view).isShown());
        search.finish();
        assertNull(UserSteps.findText(openSearchPage().findViewById(R.id.f_content), "不锈钢保温杯 500ml"));
    }

    @Test
    public void forumSearchListsPostsWithItsOwnHistory() {
        Bundle forum = new Bundle();
        forum.putBoolean("is_dynamic_search", true);
        UserSteps.host(app).openSearchNext(forum);
        // The forum search lists posts, not goods, for the same keyword.
        List<String> texts = visibleTexts(submit(app.run(1500), "耳机"));
        assertTrue(texts.contains("晒单：入手的降噪耳机"));
        assertFalse(texts.contains("蓝牙降噪耳机 限时直降"));

        // The forum keyword must not appear in goods history, which stays hidden.
        View history = openSearchPage().findViewById(R.id.tag_history_list_view);
        assertFalse(history.isShown());
        UserSteps.host(app).openSearchNext(forum);
        // The forum search page lists its own history with the keyword just used.
        assertNotNull(UserSteps.findText(app.run(1500).findViewById(R.id.tag_history_list_view), "耳机"));
    }
}
