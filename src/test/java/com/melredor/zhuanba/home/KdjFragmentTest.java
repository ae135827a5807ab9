/*
 * Walks the convenience-store route. openStore starts RefreshListActivity with skip_to kdj, checks
 * that exactly one store is listed and taps it, which gives the KdjListActivity the tests work on.
 * The tests cover the store's tabs and coupons, a starred coupon showing under my collections with
 * the network off, and a hand-built category page that shows, offline, coupons loaded earlier.
 * find and tap are shared helpers that test classes in this package and in discover call to locate
 * views and tap them as a user would.
 */
package com.melredor.zhuanba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.KdjListActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.UserSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** The store route: KdjFragment's stores, a store's coupon tabs, starring, my collections, offline. */
@RunWith(RobolectricTestRunner.class)
public class KdjFragmentTest {
    /**
     * A new runner for each test, stopped in tearDown.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void storeOpensWithItsCategoryTabsAndCoupons() {
        Activity store = openStore(app);
        assertTrue(store instanceof KdjListActivity);
        List<String> texts = AppRunner.visibleTexts(store);
        assertTrue(texts.toString(), texts.contains("肯德基优惠券"));
        assertTrue(texts.toString(), texts.contains("汉堡") && texts.contains("饮品"));
        assertTrue(texts.toString(), texts.contains("香辣鸡腿堡套餐"));
    }

    @Test
    public void starredCouponShowsUnderMyCollectionsOfflineAfterARestart() {
        Activity store = openStore(app);
        // The first shown ListView holds the coupons, and child 0 is the first row laid out.
        ListView coupons = find(store.getWindow().getDecorView(), ListView.class);
        coupons.getChildAt(0).findViewById(R.id.iv_kdj_collect).performClick();
        app.run(1500);
        // its thumbnail and its picture are kept on the device
        assertEquals(2, new File(RuntimeEnvironment.getApplication().getFilesDir(), "collect_images").listFiles().length);
        store.finish();
        app.run(500);

        // The network goes off only after the store has closed, so the collection screen below has
        // nothing to fetch from.
        offline();
        Activity mine = app.start(new Intent(RuntimeEnvironment.getApplication(), KdjListActivity.class)
                .putExtra("storeName", "我的收藏").putExtra("isKdjMyCollections", true));
        app.run(500);
        List<String> texts = AppRunner.visibleTexts(mine);
        assertTrue(texts.toString(), texts.contains("香辣鸡腿堡套餐"));
        // A coupon that was not starred must not show among the collections.
        assertFalse(texts.toString(), texts.contains("中杯咖啡第二杯半价"));
    }

    @Test
    public void offlineCategoryPageShowsTheCouponsLoadedBefore() {
        // Opening the store once and closing it loads the coupons that the offline page is later
        // expected to show.
        openStore(app).finish();
        app.run(500);
        offline();
        // the page of one category, as BannerBarFragment builds it, without the network
        HashMap<String, String> params = new HashMap<>();
        params.put("site", "kfc");
        params.put("category", "drink");
        Bundle args = new Bundle();
        args.putString("site", "kfc");
        args.putString("category", "drink");
        // The same two values are passed twice, once as plain arguments and once inside
        // url_params.
        args.putSerializable("url_params", params);
        ShopListFragment page = new ShopListFragment();
        page.setArguments(args);
        BaseActivity host = UserSteps.host(app);
        // commitNow adds the fragment synchronously, so it is attached before app.run starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        app.run(500);
        assertTrue(AppRunner.visibleTexts(host).contains("中杯咖啡第二杯半价"));
    }

    private void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** RefreshListActivity skip_to=kdj, then a tap on its only store. */
    public static Activity openStore(AppRunner app) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class);
        intent.putExtra("skip_to", "kdj");
        intent.putExtra("skip_title", "便利店");
        Activity stores = app.start(intent);
        app.run(1500);
        RecyclerView list = find(stores.getWindow().getDecorView(), RecyclerView.class);
        // Exactly one store is expected; with more, the test fails here before the tap.
        assertEquals(1, list.getAdapter().getItemCount());
        // This is null if row 0 is not laid out.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return app.run(2500);
    }

    /** The first shown view of type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // A hidden view ends the search of its whole subtree, so a match inside a gone or
        // invisible parent is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The root is tested before its children, and the first match in child order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a shown view; inside a RecyclerView its row takes the tap, as a finger's would. */
    public static void tap(View view) {
        View row = view;
        // The climb stops at the child of the nearest RecyclerView ancestor. If there is none, it
        // stops at the top view, whose parent is not a View, and then the view passed in is
        // clicked instead. For example, a TextView inside a row layout in a RecyclerView clicks
        // the row.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        (row.getParent() instanceof RecyclerView ? row : view).performClick();
    }
}
