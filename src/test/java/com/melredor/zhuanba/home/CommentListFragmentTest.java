/*
 * Exercises the comment screens reached through RefreshListActivity with skip_to set to comment or
 * myComment. setUp logs a user in before any screen opens, open starts the list and lets it load,
 * and pick taps a row and chooses an item from the menu dialog that the tap opens. The first test
 * votes on and replies to a post's comment, then reopens the list and reads the vote count back
 * from the server through UserSteps.ask. The second submits a comment through the server, has a
 * reply posted by a separate request, then checks the received and sent tabs and the copy action.
 */
package com.melredor.zhuanba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.UserSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

/** Comments of a post (votes, a reply through the comment dialog) and my received and sent comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {
    /**
     * This is built in setUp rather than at declaration, so that the login runs on a fresh runner
     * before each test.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
        UserSteps.logIn(app, "13900000041");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity open(String skipTo, String postSysNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class)
                .putExtra("skip_to", skipTo).putExtra("postSysNo", postSysNo);
        Activity screen = app.start(intent);
        app.run(1500);
        return screen;
    }

    /** Taps row position of the shown list and picks item of the menu that opens. */
    private void pick(Activity screen, int position, int item) {
        // This takes the first visible ListView under the decor view.
        ListView list = KdjFragmentTest.find(screen.getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(position);
        // The menu is taken as the most recent AlertDialog, so this must run straight after the
        // row tap, before any other dialog appears.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        app.run(1000);
    }

    @Test
    public void upVoteAndAReplyToAPostsComment() throws Exception {
        Activity screen = open("comment", "501");
        assertTrue(AppRunner.visibleTexts(screen).contains("羡慕，等降价"));
        pick(screen, 0, 1); // 顶
        // The toast confirms the vote.
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        pick(screen, 0, 0); // 回复
        RefreshListActivity host = (RefreshListActivity) screen;
        // commentDialog is read straight off the activity after the reply item was picked.
        EditText input = (EditText) host.commentDialog.findViewById(R.id.et_comment);
        input.setText("我也等降价");
        host.commentDialog.findViewById(R.id.tv_send_comment).performClick();
        app.run(1000);
        // A reply gets a different toast from a vote, one that says it waits for review.
        assertEquals("评价成功，等候审核", ShadowToast.getTextOfLatestToast());
        screen.finish();

        List<String> texts = AppRunner.visibleTexts(open("comment", "501"));
        assertTrue(texts.toString(), texts.contains("我也等降价") && texts.contains("羡慕，等降价"));
        JSONArray rows = UserSteps.ask(app, "commentList?postSysNo=501").getJSONArray("rows");
        // The last row of the server's answer is the comment voted on; its support_count is
        // expected at 3 after this test's vote.
        JSONObject first = rows.getJSONObject(rows.length() - 1);
        assertEquals("3", first.getString("support_count"));
    }

    @Test
    public void myCommentsTabsListWhatIReceivedAndSent() throws Exception {
        // The content is URL-encoded as UTF-8 because it goes into a query string.
        UserSteps.ask(app, "commentSubmit?postSysNo=502&content=" + java.net.URLEncoder.encode("保温杯我推荐这款", "UTF-8"));
        // Row 0 of the sent list is taken as the comment just submitted; its comment_id is what
        // the reply below points at through cmtsysno.
        String mine = UserSteps.ask(app, "myComments?type=send").getJSONArray("rows").getJSONObject(0).getString("comment_id");
        // another user answers it
        new URL(app.server.getHost() + "/commentSubmit?usertoken=tk0a1b2c3d4e5f60718293a4b5&postSysNo=502&cmtsysno=" + mine
                + "&content=" + java.net.URLEncoder.encode("链接发一下", "UTF-8")).openStream().close();

        Activity screen = open("myComment", null);
        List<String> texts = AppRunner.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("收到的评论") && texts.contains("链接发一下"));
        // Item 0 of this screen's menu copies the comment, and the clipboard check below reads it
        // back.
        pick(screen, 0, 0); // 复制
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("链接发一下", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Switching to the sent tab reloads the list with the comment this user submitted.
        KdjFragmentTest.tap(UserSteps.findText(screen.getWindow().getDecorView(), "发出的评论"));
        app.run(1500);
        assertTrue(AppRunner.visibleTexts(screen).contains("保温杯我推荐这款"));
    }
}
