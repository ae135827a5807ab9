/*
 * Feeds the server's hot search tags into TagListView and checks tap reporting, marking of the
 * current tag, and row wrapping. Tags are parsed from the "searchPage" answer of the server Store.
 * Each becomes a TextView child whose click reaches OnTagClickListener with the view, its model
 * and its index. The layout part first measures the natural widths, then forces a width that holds
 * exactly two tags.
 */
package com.melredor.zhuanba.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TagListViewTest {

    @Test
    public void aTapReportsItsTagAndPlaceTheCurrentOneIsMarkedAndFullRowsWrap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the search page's hot tags as the server replacement serves them
        JSONObject page = new JSONObject(Store.load().call("searchPage", new HashMap<String, String>()).toString());
        List<SearchTagModle> tags = JsonUtils.parseList(page.getJSONArray("tag"), SearchTagModle.class);
        // The same tags are parsed a second time from a copy of the array and appended, giving the
        // view more tags than fit on the narrow row set up below.
        tags.addAll(JsonUtils.parseList(new JSONArray(page.getJSONArray("tag").toString()), SearchTagModle.class));
        TagListView view = new TagListView(activity);
        // Slots for the clicked view, its model and its position, filled in by the listener.
        final Object[] tapped = new Object[3];
        view.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TextView v, BaseModle data, int position) {
                tapped[0] = v;
                tapped[1] = data;
                tapped[2] = position;
            }
        });
        view.setTags(tags);
        // Marks index 1 as current; only that child should report selected, which the checks below
        // confirm for children 1 and 0.
        view.setCurrentLocation(1);

        view.getChildAt(1).performClick();
        assertSame(view.getChildAt(1), tapped[0]);
        assertSame(tags.get(1), tapped[1]);
        assertEquals(1, tapped[2]);
        assertEquals(tags.get(1).getDisplay_title(), ((TextView) view.getChildAt(1)).getText().toString());
        assertTrue(view.getChildAt(1).isSelected());
        assertFalse(view.getChildAt(0).isSelected());

        // a row just wide enough for the first two tags (10 px apart): the other two wrap
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For example, children 80 and 90 px wide give a 180 px row, so the third tag finds no
        // room and starts a new row at left 0.
        int width = view.getChildAt(0).getMeasuredWidth() + 10 + view.getChildAt(1).getMeasuredWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, width, view.getMeasuredHeight());
        assertEquals(0, view.getChildAt(1).getTop());
        assertTrue(view.getChildAt(2).getTop() > 0);
        assertEquals(0, view.getChildAt(2).getLeft());
        assertTrue(view.getMeasuredHeight() > view.getChildAt(0).getMeasuredHeight());
    }
}
