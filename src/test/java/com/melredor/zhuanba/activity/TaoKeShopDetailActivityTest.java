/*
 * Covers the shop screen reached from a goods detail. openShop opens detail 203 through a banner,
 * waits for the detail's shop block, taps its more link and waits for the 商家店铺 title. The tests
 * then check the shop's texts, and check the screens its grid items and its all-goods link start
 * by reading the started intents rather than the screens themselves.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TaoKeShopDetailActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A goods detail banner tapped, then its shop block's "more" (the banner the server gives it). */
    private Activity openShop() {
        BaseActivity list = UserSteps.host(app);
        // A banner with sub_type detail, sub_value 203 and a detail_type of taoke is what
        // handleBannerClick turns into the taoke goods detail for article 203.
        BannerModle goods = new BannerModle();
        goods.setSub_type("detail");
        goods.setSub_value("203");
        goods.setBanner_params("{\"detail_type\":\"taoke\"}");
        list.handleBannerClick(goods, null);
        // 进店逛逛 shows once the detail has its shop block, so the more link is there to tap.
        Activity detail = UserSteps.waitForNext(app, list, "进店逛逛");
        detail.findViewById(R.id.tv_shop_more).performClick();
        return UserSteps.waitForNext(app, detail, "商家店铺");
    }

    @Test
    public void shopPageShowsTheShopAndItsGoods() {
        Activity shop = openShop();
        assertTrue(shop instanceof TaoKeShopDetailActivity);
        List<String> texts = AppRunner.visibleTexts(shop);
        assertTrue(texts.contains("京东"));
        assertTrue(texts.contains("宝贝描述：4.8"));
        assertTrue(texts.contains("相关推荐"));
        assertTrue(texts.contains("抽纸 24包 整箱"));
    }

    @Test
    public void shopGoodsAndAllGoodsOpenTheirScreens() {
        Activity shop = openShop();
        RecyclerView grid = (RecyclerView) shop.findViewById(R.id.recyclerView);
        // The last laid-out child of the grid is expected to be goods 204. peekNextStartedActivity
        // reads the started intent without taking it off the queue.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent goods = shadowOf(shop).peekNextStartedActivity();
        assertEquals(TaoKeDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("204", goods.getStringExtra("postSysNo"));
        // Runs the app before the second tap so the goods start is handled first. The peek after
        // the tap is meant to see the mall's intent.
        app.run(300);

        UserSteps.findText(shop.getWindow().getDecorView(), "全部商品").performClick();
        Intent mall = shadowOf(shop).peekNextStartedActivity();
        assertEquals(RefreshListActivity.class.getName(), mall.getComponent().getClassName());
        // 全部商品 opens the list screen for the shop's site, jd for this shop.
        assertEquals("jd", mall.getStringExtra("site"));
    }
}
