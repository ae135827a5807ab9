/*
 * Tests the coupon keyword screen, opened each time through the host's openSuperQuanSearch(null,
 * null). They cover typing tips, the search button and the keyboard's search key opening
 * TaoKaSearchResultActivity, history, hot tags, the banner's close button, blank keywords and
 * commas. History and the closed banner outlast the screen, so those tests finish it and reopen it
 * to check what was kept.
 */
package com.melredor.zhuanba.activity;

import static com.melredor.zhuanba.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The coupon keyword screen, opened as BaseActivity.openSuperQuanSearch opens it. */
@RunWith(RobolectricTestRunner.class)
public class TaoKaSearchActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The activity in front after 1500 ms is returned; callers check that it is
     * TaoKaSearchActivity.
     */
    private Activity openSearch() {
        UserSteps.host(app).openSuperQuanSearch(null, null);
        return app.run(1500);
    }

    @Test
    public void typedKeywordShowsTipsThenMatchingCoupons() {
        Activity search = openSearch();
        assertTrue(search instanceof TaoKaSearchActivity);
        // Hot tags are shown before anything is typed.
        assertTrue(visibleTexts(search).containsAll(Arrays.asList("鼠标", "抽纸")));
        ((EditText) search.findViewById(R.id.et_search)).setText("耳机");
        // Typing alone brings tips; after 1000 ms the earbuds tip is shown without pressing
        // search.
        app.run(1000);
        assertTrue(visibleTexts(search).contains("蓝牙降噪耳机 限时直降"));

        // The search button opens the results and finishes this screen. The results hold only
        // matches for 耳机.
        search.findViewById(R.id.tv_search).performClick();
        Activity result = app.run(2000);
        assertTrue(result instanceof TaoKaSearchResultActivity);
        assertTrue(search.isFinishing());
        List<String> texts = visibleTexts(result);
        assertTrue(texts.contains("蓝牙降噪耳机 限时直降"));
        assertFalse(texts.contains("无线鼠标 静音办公"));
    }

    @Test
    public void keyboardSearchKeyStartsTheSearch() {
        Activity search = openSearch();
        EditText input = search.findViewById(R.id.et_search);
        input.setText("耳机");
        // The keyboard's search action must behave like the search button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = app.run(2000);
        assertTrue(result instanceof TaoKaSearchResultActivity);
        assertTrue(visibleTexts(result).contains("蓝牙降噪耳机 限时直降"));
    }

    @Test
    public void tappedTipIsKeptInHistoryUntilClearedAndHotTagSearches() {
        Activity search = openSearch();
        // With no searches yet, the history block is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
        ((EditText) search.findViewById(R.id.et_search)).setText("数据");
        app.run(1000);
        // Tapping a tip searches for it and records it in history.
        SearchSteps.tap(search.findViewById(R.id.f_content), "USB-C 数据线 三条装");
        assertTrue(visibleTexts(app.run(2000)).contains("USB-C 数据线 三条装"));

        search = openSearch();
        // A hot tag searches its own word.
        SearchSteps.tap(search.findViewById(R.id.tlv_search_hot), "鼠标");
        assertTrue(visibleTexts(app.run(2000)).contains("无线鼠标 静音办公"));

        search = openSearch();
        View history = search.findViewById(R.id.ll_search_history);
        // A fresh screen still lists the tip tapped earlier. Clearing hides the block, and it
        // stays hidden on the next open.
        assertNotNull(UserSteps.findText(history, "USB-C 数据线 三条装"));
        search.findViewById(R.id.iv_search_history_clear).performClick();
        assertEquals(View.GONE, history.getVisibility());
        search.finish();
        assertEquals(View.GONE, openSearch().findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void closedBannerStaysClosed() {
        Activity search = openSearch();
        View close = search.findViewById(R.id.iv_banner_close);
        assertTrue(close.isShown());
        close.performClick();
        assertFalse(search.findViewById(R.id.rl_banner).isShown());
        search.finish();
        // The closed banner stays closed when the screen is opened again.
        assertFalse(openSearch().findViewById(R.id.iv_banner_close).isShown());
    }

    @Test
    public void blankKeywordStaysAndCommasAreDropped() {
        Activity search = openSearch();
        EditText input = search.findViewById(R.id.et_search);
        input.setText("   ");
        search.findViewById(R.id.tv_search).performClick();
        // A blank keyword leaves this same screen in front and unfinished.
        assertSame(search, app.run(1000));
        assertFalse(search.isFinishing());
        input.setText("鼠,标");
        // Commas are removed from the keyword as it is set.
        assertEquals("鼠标", input.getText().toString());
    }
}
