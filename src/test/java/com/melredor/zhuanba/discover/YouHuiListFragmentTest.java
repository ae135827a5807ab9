/*
 * Drives the forum list end to end. openForum builds a push banner aimed at RefreshListActivity
 * and hands it to a host activity's handleBannerClick, so both tests reach the forum the way a
 * banner tap would. The first test checks the hot-tab bar and the posts together, then taps one
 * tab and checks that only that board's post stays. The second goes from the post button through
 * login, the composer and the board chooser, then reopens the forum and checks that the new post
 * shows and is filtered by the board it was given.
 */
package com.melredor.zhuanba.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.activity.WritePostActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.home.KdjFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The forum list: posts, its hot-tab bar, and the post button through login to a post of one's own. */
@RunWith(RobolectricTestRunner.class)
public class YouHuiListFragmentTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own runner;
     * tearDown stops it after each test, whether the test passed or failed.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The forum as a banner opens it: RefreshListActivity's home_category page with the forum's sub_name. */
    public static Activity openForum(AppRunner app) {
        BaseActivity host = UserSteps.host(app);
        BannerModle banner = new BannerModle();
        banner.setSub_type("push");
        banner.setSub_value(RefreshListActivity.class.getName());
        banner.setSub_name("luntan");
        banner.setBanner_title("论坛");
        // The params travel as a JSON string: skip_to selects the home_category page, and
        // youhuitype and identifier go along with it.
        banner.setBanner_params("{\"skip_to\":\"home_category\",\"youhuitype\":\"19\",\"identifier\":\"luntan\"}");
        // No extras are passed here, unlike HomeFragment2Test, which hands its goods through this
        // second argument.
        host.handleBannerClick(banner, null);
        // Callers treat the activity that app.run hands back as the forum screen.
        return app.run(2500);
    }

    @Test
    public void forumListsPostsAndAHotTabNarrowsThem() {
        Activity forum = openForum(app);
        List<String> texts = AppRunner.visibleTexts(forum);
        assertTrue(texts.toString(), texts.contains("全部") && texts.contains("求推荐"));
        assertTrue(texts.toString(), texts.contains("晒单：入手的降噪耳机") && texts.contains("求推荐：百元内的保温杯"));

        // tap climbs from the tab's text to its RecyclerView row, so the row's click handler runs
        // rather than the text's.
        KdjFragmentTest.tap(UserSteps.findText(forum.getWindow().getDecorView(), "晒单"));
        app.run(1500);
        texts = AppRunner.visibleTexts(forum);
        assertTrue(texts.toString(), texts.contains("晒单：入手的降噪耳机"));
        // The other board's post must be gone, which shows that the tab filtered the list and did
        // not only reorder it.
        assertFalse(texts.toString(), texts.contains("求推荐：百元内的保温杯"));
    }

    @Test
    public void postButtonAsksForLoginAndTheNewPostShowsInTheForum() {
        Activity forum = openForum(app);
        forum.findViewById(R.id.iv_post_dynamic).performClick();
        // No one is logged in yet, so the post button leads to LoginActivity first, and the
        // composer only follows after logIn.
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000031");
        Activity composer = app.run(500);
        assertTrue(composer instanceof WritePostActivity);

        composer.findViewById(R.id.ll_choose_bankuai).performClick();
        Activity chooser = app.run(1000);
        // This picks the board at position 1 of the chooser's list; the tab checks further down
        // rely on that being the board whose tab is then expected to list the post.
        org.robolectric.Shadows.shadowOf((android.widget.ListView) chooser.findViewById(R.id.lv_choose_modle)).performItemClick(1);
        app.run(300);
        ((EditText) composer.findViewById(R.id.et_post_title)).setText("求推荐：好用的充电宝");
        ((EditText) composer.findViewById(R.id.et_post_content)).setText("一万毫安左右");
        composer.findViewById(R.id.tv_dynamic_post).performClick();
        app.run(1500);
        // Sending closes the composer; isFinishing is the sign that the submit went through.
        assertTrue(composer.isFinishing());
        // The old forum is finished and a new one is opened, so the list is fetched again with the
        // new post in it.
        forum.finish();

        forum = openForum(app);
        // the newest post is at the end: scroll down to it
        RecyclerView list = (RecyclerView) forum.findViewById(R.id.rlv_dynamic);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The scroll lets the last row be laid out before its text is read.
        app.run(300);
        assertTrue(AppRunner.visibleTexts(forum).contains("求推荐：好用的充电宝"));

        // it lists under the tab of the board picked, and not under another board's
        KdjFragmentTest.tap(UserSteps.findText(forum.getWindow().getDecorView(), "求推荐"));
        // Under its own board's tab the new post must still be listed.
        app.run(1500);
        assertTrue(AppRunner.visibleTexts(forum).toString(), AppRunner.visibleTexts(forum).contains("求推荐：好用的充电宝"));
        KdjFragmentTest.tap(UserSteps.findText(forum.getWindow().getDecorView(), "晒单"));
        app.run(1500);
        assertTrue(AppRunner.visibleTexts(forum).toString(), AppRunner.visibleTexts(forum).contains("晒单：入手的降噪耳机"));
        // Under the other board's tab, that board's own post stays while the new post must be
        // absent.
        assertFalse(AppRunner.visibleTexts(forum).contains("求推荐：好用的充电宝"));
    }
}
