/*
 * Reaches the super_quan_search_menu page the way a push banner does: the banner names
 * RefreshListActivity and carries skip_to and skip_title as JSON params, and the host screen's
 * handleBannerClick starts it. The tests then tap keyword tags, category cells, the search box and
 * the 我的券 entry through SearchSteps.tap and check which screen each tap opens and what it shows.
 */
package com.melredor.zhuanba.search;

import static com.melredor.zhuanba.AppRunner.visibleTexts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.SearchSteps;
import com.melredor.zhuanba.activity.TaoKaSearchActivity;
import com.melredor.zhuanba.activity.TaoKaSearchResultActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.bean.BannerModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The coupon search menu, the super_quan_search_menu page of RefreshListActivity, opened by a push banner. */
@RunWith(RobolectricTestRunner.class)
public class TaoKeSearchMenuFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openMenu() {
        BannerModle banner = new BannerModle();
        // The push type, the activity class name and the JSON params together send the banner to
        // the menu page.
        banner.setSub_type("push");
        banner.setSub_value("com.melredor.zhuanba.activity.RefreshListActivity");
        banner.setBanner_params("{\"skip_to\":\"super_quan_search_menu\",\"skip_title\":\"搜券\"}");
        UserSteps.host(app).handleBannerClick(banner, null);
        // Runs long enough for the menu's data to load before its texts are checked.
        return app.run(2500);
    }

    @Test
    public void tagsAndCategoryGridOpenCouponResults() {
        Activity menu = openMenu();
        assertTrue(menu instanceof RefreshListActivity);
        // Tag words, category names and the 我的券 entry all being visible shows that every section
        // of the page has loaded.
        assertTrue(visibleTexts(menu).containsAll(Arrays.asList("4", "我的券", "鼠标", "抽纸", "热门分类", "数码", "日用")));

        SearchSteps.tap(menu.findViewById(R.id.tlv_search_keyword), "鼠标");
        Activity result = app.run(2000);
        assertTrue(result instanceof TaoKaSearchResultActivity);
        assertTrue(visibleTexts(result).contains("无线鼠标 静音办公"));
        // Finishing the result screen brings the menu back, so the next tap finds the category
        // grid.
        result.finish();

        SearchSteps.tap(menu.findViewById(R.id.recyclerView), "日用");
        assertTrue(visibleTexts(app.run(2000)).contains("洗衣凝珠 60颗"));
    }

    @Test
    public void searchBoxAndGuideOpenTheirScreens() {
        Activity menu = openMenu();
        // The search box is found by the app's own hint string rather than a fixed text.
        SearchSteps.tap(menu.findViewById(R.id.recyclerView), menu.getString(R.string.tao_ka_search_tip));
        assertTrue(app.run(1500) instanceof TaoKaSearchActivity);
        // Closes the search screen so the menu is current again for the next tap.
        app.current().finish();

        SearchSteps.tap(menu.findViewById(R.id.recyclerView), "我的券");
        Activity web = app.run(1500);
        assertTrue(web instanceof WebActivity);
        assertTrue(web.getIntent().getStringExtra("webview_url").endsWith("/quanMyQuans"));
    }
}
