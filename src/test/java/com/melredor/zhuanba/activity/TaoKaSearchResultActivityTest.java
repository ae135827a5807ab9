package com.melredor.zhuanba.activity;

import static com.melredor.zhuanba.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        return app.run(2000);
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
        assertEquals("鼠标", input.getText().toString());
        input.setText("抽纸");
        search.findViewById(R.id.tv_search).performClick();
        Activity next = app.run(2000);
        assertTrue(next instanceof TaoKaSearchResultActivity);
        List<String> texts = visibleTexts(next);
        assertTrue(texts.contains("抽纸 24包 整箱"));
        assertFalse(texts.contains("无线鼠标 静音办公"));
    }

    @Test
    public void keywordWithoutMatchesShowsNoItems() {
        Activity result = openResults("不存在的商品");
        assertTrue(result instanceof TaoKaSearchResultActivity);
        // the header and the list load at once; whichever comes first, no goods show
        List<String> texts = visibleTexts(result);
        assertFalse(texts.contains("无线鼠标 静音办公"));
        assertFalse(texts.contains("抽纸 24包 整箱"));
    }
}
