/*
 * Checks the my_msg list of RefreshListActivity for a signed-in user. A look time stored per
 * message kind decides which kind rows show the v_new_flag badge. Tapping a kind clears its badge
 * and opens that kind's messages, and tapping a message opens its link in WebActivity. The look
 * time is written before the screen starts, so it is in place when the list loads.
 */
package com.melredor.zhuanba.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.Screen;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My messages (my_msg): the kinds with a badge while unseen, a kind's messages, a message's link. */
@RunWith(RobolectricTestRunner.class)
public class MessageTypeListFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looks up the badge in the row laid out at that position; getChildAt counts only rows
     * currently on screen.
     */
    private static View badge(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.v_new_flag);
    }

    @Test
    public void unseenKindsHaveABadgeAndAKindOpensItsMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "demo_qq_1001");
        // the red packet kind was looked at after its latest message
        PrefUtils.putString(context, "msg_look_time_prefix3", "2024-05-23 11:00:00");
        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra("skip_to", "my_msg");
        intent.putExtra("skip_title", "我的消息");
        final Activity kinds = app.start(intent);
        Screen.await(app, () -> AppRunner.visibleTexts(kinds).contains("红包消息"));
        ListView list = (ListView) kinds.findViewById(R.id.listview);
        assertTrue(AppRunner.visibleTexts(kinds).contains("端午活动预告"));
        assertEquals(View.VISIBLE, badge(list, 0).getVisibility());
        assertEquals(View.GONE, badge(list, 1).getVisibility());
        assertEquals(View.GONE, badge(list, 2).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The badge clears at once on the tap, before the next screen is run.
        assertEquals(View.GONE, badge(list, 0).getVisibility());
        final Activity messages = app.run(300);
        // The kind's messages show in the same activity class, routed by skip_to my_msg_list.
        assertEquals("my_msg_list", messages.getIntent().getStringExtra("skip_to"));
        Screen.await(app, () -> AppRunner.visibleTexts(messages).contains("欢迎使用"));
        assertTrue(AppRunner.visibleTexts(messages).contains("系统通知"));

        ListView rows = (ListView) messages.findViewById(R.id.listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity web = app.run(300);
        assertTrue(web instanceof WebActivity);
        assertTrue(web.getIntent().getStringExtra("webview_url").endsWith("/integralList"));
    }
}
