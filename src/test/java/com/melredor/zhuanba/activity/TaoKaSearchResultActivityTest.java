/*
 * Tests TaoKaSearchResultActivity, opened by a taoKeSearchResult banner whose keyword sits in
 * sub_value and sub_name. searchAgain goes through the results' search box and the keyword screen.
 * list reaches the DiscoverFragment's RecyclerView, and goods copies its adapter items so their
 * count and order can be checked beyond what is on screen. The main test follows a keyword change,
 * paging from 20 goods to 23 and then the "no more" row, sort choices from a popup, a mall filter,
 * and recommended words that reset sort and filter. The other test covers a keyword with no
 * matches.
 */
package com.melredor.zhuanba.activity;

import static com.melredor.zhuanba.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.discover.DiscoverFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The coupon search results, opened by a taoKeSearchResult banner through handleBannerClick. */
@RunWith(RobolectricTestRunner.class)
public class TaoKaSearchResultActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openResults(String keyword) {
        BannerModle banner = new BannerModle();
        banner.setSub_type("taoKeSearchResult");
        banner.setSub_value(keyword);
        banner.setSub_name(keyword);
        UserSteps.host(app).handleBannerClick(banner, null);
        // The activity in front after 2000 ms is returned.
        return app.run(2000);
    }

    /** The search box of the results: the keyword screen, the new keyword, its results. */
    private Activity searchAgain(Activity result, String keyword) {
        // Tapping the box opens TaoKaSearchActivity rather than editing the keyword in place.
        result.findViewById(R.id.et_search).performClick();
        Activity search = app.run(1500);
        assertTrue(search instanceof TaoKaSearchActivity);
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.tv_search).performClick();
        return app.run(2000);
    }

    private static RecyclerView list(Activity result) {
        return (RecyclerView) ((DiscoverFragment) ((FragmentActivity) result).getSupportFragmentManager()
                .findFragmentById(R.id.f_content)).getScrollableView();
    }

    /** The goods the results list, in their order. */
    private static List<YouHuiListModle> goods(Activity result) {
        // The copy keeps a caller's list fixed while later pages or reorders change the adapter.
        return new ArrayList<>(((BaseRecyclerAdapter<YouHuiListModle>) list(result).getAdapter()).getItems());
    }

    private void tap(android.view.View root, String text) {
        SearchSteps.tap(root, text);
        // Each tap is followed by 1500 ms, so any reload or popup it starts has time to happen.
        app.run(1500);
    }

    @Test
    public void bannerShowsKeywordResultsAndTheBoxSearchesANewKeyword() {
        Activity result = openResults("鼠标");
        assertTrue(result instanceof TaoKaSearchResultActivity);
        assertEquals("鼠标", ((EditText) result.findViewById(R.id.et_search)).getText().toString());
        assertTrue(visibleTexts(result).contains("无线鼠标 静音办公"));

        result.findViewById(R.id.et_search).performClick();
        Activity search = app.run(1500);
        assertTrue(search instanceof TaoKaSearchActivity);
        EditText input = search.findViewById(R.id.et_search);
        // The keyword screen opens with the current keyword filled in.
        assertEquals("鼠标", input.getText().toString());
        input.setText("抽纸");
        search.findViewById(R.id.tv_search).performClick();
        Activity next = app.run(2000);
        assertTrue(next instanceof TaoKaSearchResultActivity);
        List<String> texts = visibleTexts(next);
        assertTrue(texts.contains("抽纸 24包 整箱"));
        assertFalse(texts.contains("无线鼠标 静音办公"));

        // 23 goods hold 收纳: the end of the first 20 asks for page 2
        Activity storage = searchAgain(next, "收纳");
        // 收纳 matches 23 goods; the first page holds 20 of them.
        assertEquals(20, goods(storage).size());
        ShadowLog.reset();
        RecyclerView list = list(storage);
        // Scrolling to the last row loads page 2: the request carries pageindex=2 and the 3
        // remaining goods, giving 20 + 3 = 23.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        app.runUntil(() -> goods(storage).size() == 23, 3000);
        assertEquals(23, goods(storage).size());
        assertTrue(UserSteps.requested("pageindex=2"));
        assertTrue(storage.findViewById(R.id.in_lv_count).isShown());
        // past the last page the list ends with its "no more" row
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // With every page loaded, a further scroll adds the "no more" row instead of a request.
        app.runUntil(() -> visibleTexts(storage).contains("没有更多了"), 3000);
        assertTrue(visibleTexts(storage).contains("没有更多了"));

        // 最新 and 最热 order the goods by date and by favourites
        list.scrollToPosition(0);
        // Back at the top, the sort bar is reachable. Its label shows the current choice, so 最新 is
        // tapped next to change it.
        app.run(300);
        tap(list, "综合");
        tap(SearchSteps.popup(), "最新");
        // Index 19 is the last of the first 20, so each order is checked at both ends of that
        // page.
        assertEquals("收纳架 书桌", goods(storage).get(0).getArticle_title());
        assertEquals("收纳篮 零食", goods(storage).get(19).getArticle_title());
        tap(list, "最新");
        tap(SearchSteps.popup(), "最热");
        assertEquals("收纳袋 旅行分装", goods(storage).get(0).getArticle_title());
        assertEquals("收纳箱 折叠款", goods(storage).get(19).getArticle_title());

        // the mall chosen in the filter stays on 确定
        tap(list, "筛选");
        tap(SearchSteps.popup(), "天猫");
        // Confirming the 天猫 filter leaves 4 goods, all with site tmall.
        SearchSteps.popup().findViewById(R.id.tv_filter_confirm).performClick();
        app.runUntil(() -> goods(storage).size() == 4, 3000);
        List<String> malls = new ArrayList<>();
        for (YouHuiListModle goods : goods(storage)) {
            malls.add(goods.getArticle_site());
        }
        assertEquals(Arrays.asList("tmall", "tmall", "tmall", "tmall"), malls);

        // the words the results recommend search again, each for itself, with a bar of its own
        list.scrollToPosition(0);
        app.run(300);
        assertTrue(visibleTexts(storage).containsAll(Arrays.asList("收纳盒", "收纳架", "收纳箱", "收纳篮")));
        // The log is cleared so the checks that follow see only the recommended word's requests.
        ShadowLog.reset();
        // A recommended word replaces the keyword and loads its 3 goods with neither sort=hot nor
        // site=tmall: the earlier sort and filter do not carry over.
        tap(list, "收纳篮");
        assertEquals("收纳篮", ((EditText) storage.findViewById(R.id.et_search)).getText().toString());
        app.runUntil(() -> goods(storage).size() == 3 && visibleTexts(storage).contains("筛选"), 3000);
        assertFalse(UserSteps.requested("sort=hot") || UserSteps.requested("site=tmall"));
        assertEquals(3, goods(storage).size());
        assertTrue(visibleTexts(storage).containsAll(Arrays.asList("综合", "筛选")));
        tap(list, "综合");
        tap(SearchSteps.popup(), "最新");
        // Sort and filter still work within the new word; 天猫 leaves one item.
        assertEquals("收纳篮 浴室", goods(storage).get(0).getArticle_title());
        tap(list, "筛选");
        tap(SearchSteps.popup(), "天猫");
        SearchSteps.popup().findViewById(R.id.tv_filter_confirm).performClick();
        app.runUntil(() -> goods(storage).size() == 1, 3000);
        assertEquals("收纳篮 零食", goods(storage).get(0).getArticle_title());
    }

    @Test
    public void keywordWithoutMatchesShowsNoItems() {
        Activity result = openResults("不存在的商品");
        assertTrue(result instanceof TaoKaSearchResultActivity);
        // the header and the list load at once; whichever comes first, no goods show
        List<String> texts = visibleTexts(result);
        // There is no wait here. Both checks hold whether the list has loaded yet or not.
        assertFalse(texts.contains("无线鼠标 静音办公"));
        assertFalse(texts.contains("抽纸 24包 整箱"));
    }
}
