/*
 * Clicks a taoKeCategory banner through the host's handleBannerClick and follows
 * TaoKaFrameActivity: its DiscoverFragment grid, the category title, and the first goods shown.
 * Two taps on 价格 sort by price one way and then the other, and the header search opens
 * TaoKaSearchActivity. firstGoods reads the order by picking, from all visible texts, the first
 * one that is among the category's known goods.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** TaoKaFrameActivity as a category banner (taoKeCategory) opens it: a DiscoverFragment grid with its filters. */
@RunWith(RobolectricTestRunner.class)
public class TaoKaFrameActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aCategoryBannerOpensItsGoodsWhichItsFiltersReorder() {
        BannerModle category = new BannerModle();
        category.setSub_type("taoKeCategory");
        category.setSub_value("1");
        category.setSub_name("数码");
        category.setBanner_params("{\"youhuitype\":\"20\"}");
        UserSteps.host(app).handleBannerClick(category, null);
        // 综合 appears once the filter bar is shown. The returned activity is the frame, checked
        // just after.
        final Activity frame = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("综合"), 4000);
        assertTrue(frame instanceof TaoKaFrameActivity);
        app.runUntil(() -> firstGoods(AppRunner.visibleTexts(frame)) != null, 4000);
        List<String> texts = AppRunner.visibleTexts(frame);
        // The first visible text is the title taken from sub_name.
        assertEquals("数码", texts.get(0));
        assertEquals("无线鼠标 静音办公", firstGoods(texts));

        // "价格" orders by price, cheapest first; a second tap turns the order round
        tapPrice(frame);
        // The first tap puts the cheapest item, the cable set, first. The second tap reverses the
        // order, so the tissue box leads.
        app.runUntil(() -> "USB-C 数据线 三条装".equals(firstGoods(AppRunner.visibleTexts(frame))), 4000);
        assertEquals("USB-C 数据线 三条装", firstGoods(AppRunner.visibleTexts(frame)));
        tapPrice(frame);
        app.runUntil(() -> "抽纸 24包 整箱".equals(firstGoods(AppRunner.visibleTexts(frame))), 4000);
        assertEquals("抽纸 24包 整箱", firstGoods(AppRunner.visibleTexts(frame)));

        frame.findViewById(R.id.iv_collection_head_del).performClick();
        assertTrue(app.run(500) instanceof TaoKaSearchActivity);
    }

    /**
     * The label's parent is the clickable filter cell that receives the tap.
     */
    private static void tapPrice(Activity frame) {
        ((View) UserSteps.findText(frame.getWindow().getDecorView(), "价格").getParent()).performClick();
    }

    /**
     * The category's four goods. Every other visible text is skipped by firstGoods.
     */
    private static final List<String> GOODS = Arrays.asList("无线鼠标 静音办公", "USB-C 数据线 三条装", "洗衣凝珠 60颗", "抽纸 24包 整箱");

    /** The first of the category's goods the screen shows. */
    private static String firstGoods(List<String> texts) {
        // Returns the first match in screen order, or null when none is shown yet, which the waits
        // above keep polling on.
        for (String text : texts) {
            if (GOODS.contains(text)) {
                return text;
            }
        }
        return null;
    }
}
