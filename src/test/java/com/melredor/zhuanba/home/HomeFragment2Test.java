/*
 * Checks HomeFragment2 as reached from the browse history's find-other-like button, by building
 * the same push banner and extras and passing them to handleBannerClick. It waits until a similar
 * item from the server is visible. It then checks the screen class, the fragment in f_content, and
 * the order of the title, the original goods, the similar-goods heading and the server's item.
 */
package com.melredor.zhuanba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.YouHuiListModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** HomeFragment2 as "find other like" (the browse history's button) opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    /**
     * A new runner for each test, stopped in tearDown.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void findOtherLikeListsSimilarGoodsUnderTheOriginal() {
        // what the history row's button hands on: a push to the list screen, the goods as extra
        BannerModle push = new BannerModle();
        push.setSub_type("push");
        push.setSub_value(RefreshListActivity.class.getName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("skip_to", "find_other_like");
        // The params go as HashMap.toString, that is {skip_to=find_other_like}, not as the JSON
        // used in other tests; the test relies on the list screen accepting that form.
        push.setBanner_params(params.toString());
        YouHuiListModle goods = new YouHuiListModle();
        goods.setArticle_id("201");
        goods.setArticle_title("无线鼠标 静音办公");
        goods.setArticle_price("29.9");
        Bundle extras = new Bundle();
        // The goods travel as a Serializable under is_find_other_like_modle, with only the id,
        // title and price set.
        extras.putSerializable("is_find_other_like_modle", goods);
        UserSteps.host(app).handleBannerClick(push, extras);

        // app.current() is read again at every poll, so the wait follows whichever screen is in
        // front once the new one has started.
        final Activity similar = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("USB-C 数据线 三条装"), 4000);
        assertTrue(similar instanceof RefreshListActivity);
        assertTrue(((FragmentActivity) similar).getSupportFragmentManager().findFragmentById(R.id.f_content) instanceof HomeFragment2);
        // the title, the goods looked at, then the server's similar goods
        List<String> texts = AppRunner.visibleTexts(similar);
        // Index 0 must be the title, so this depends on the order in which visibleTexts returns
        // texts.
        assertEquals("相似优惠券", texts.get(0));
        int original = texts.indexOf("无线鼠标 静音办公");
        // original > 0 keeps the goods after the title. indexOf gives -1 for a missing text, so a
        // missing heading breaks the chain: with it missing, original < -1 is false.
        assertTrue(texts.toString(), original > 0 && original < texts.indexOf("相似商品")
                && texts.indexOf("相似商品") < texts.indexOf("USB-C 数据线 三条装"));
    }
}
