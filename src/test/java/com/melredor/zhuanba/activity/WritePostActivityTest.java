/*
 * Tests the forum-post composer: choosing a board through ChooseDynamicModelActivity, where a
 * board with children opens them and Back climbs back up, attaching up to six gallery pictures,
 * the emoji panel, and the checks that stop an incomplete post. Each test starts logged in, opens
 * the composer as the forum's post button would and feeds it gallery results through Robolectric's
 * receiveResult. What was sent is then read back from the test server's post lists.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Writing a forum post: board chooser with nested boards, a gallery picture, the checks before sending. */
@RunWith(RobolectricTestRunner.class)
public class WritePostActivityTest {
    /**
     * A new runner per test; setUp logs a fresh account in, so the tests that count the user's own
     * posts start from none.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
        // Every test here starts logged in, so no step detours through LoginActivity.
        UserSteps.logIn(app, "13900000021");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The composer as the forum's post button opens it. */
    static Activity openComposer(AppRunner app) {
        // The same "youhuitype" value goes both as its own extra and inside the "url_params" map.
        HashMap<String, String> params = new HashMap<>();
        params.put("youhuitype", "19");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("youhuitype", "19").putExtra("url_params", params);
        // The 300 ms run lets the composer finish loading before it is used.
        Activity composer = app.start(intent);
        app.run(300);
        return composer;
    }

    /** Taps the board selector and, on the chooser, the boards named in turn. */
    static void chooseBoard(AppRunner app, Activity composer, String... names) {
        composer.findViewById(R.id.ll_choose_bankuai).performClick();
        // Waits long enough for the chooser to load its board list.
        Activity chooser = app.run(1000);
        assertTrue(chooser instanceof ChooseDynamicModelActivity);
        for (String name : names) {
            // Looked up again for each name, since each level shows a new set of boards in the
            // list.
            ListView boards = (ListView) chooser.findViewById(R.id.lv_choose_modle);
            for (int i = 0; i < boards.getAdapter().getCount(); i++) {
                // Binds each item to read its title, since board rows are found by the text shown,
                // not by position.
                if (name.equals(((TextView) boards.getAdapter().getView(i, null, boards).findViewById(R.id.tv_dynamic_title)).getText().toString())) {
                    // Clicks only the first matching board; a name not found clicks nothing.
                    shadowOf(boards).performItemClick(i);
                    break;
                }
            }
            // Lets the next level of boards, or the return to the composer, take place before the
            // next name.
            app.run(300);
        }
    }

    @Test
    public void postWithANestedBoardAndAGalleryPictureReachesTheServer() throws Exception {
        Activity composer = openComposer(app);
        composer.findViewById(R.id.ll_choose_bankuai).performClick();
        ChooseDynamicModelActivity chooser = (ChooseDynamicModelActivity) app.run(1000);
        assertTrue(AppRunner.visibleTexts(chooser).contains("求推荐"));
        ListView boards = (ListView) chooser.findViewById(R.id.lv_choose_modle);
        // Position 0 at the top level is 晒单, which opens its children instead of being chosen.
        shadowOf(boards).performItemClick(0); // 晒单 has a child board
        app.run(200);
        assertTrue(AppRunner.visibleTexts(chooser).contains("数码晒单"));
        chooser.onBackPressed(); // back to the top level, not out
        app.run(200);
        assertFalse(chooser.isFinishing());
        assertTrue(AppRunner.visibleTexts(chooser).contains("求推荐"));
        // Opens 晒单 again; the list now holds its children.
        shadowOf(boards).performItemClick(0);
        // Position 0 among the children is 数码晒单, which is chosen and ends the chooser.
        shadowOf(boards).performItemClick(0); // 数码晒单
        app.run(300);
        assertTrue(AppRunner.visibleTexts(composer).contains("数码晒单"));

        ((EditText) composer.findViewById(R.id.et_post_title)).setText("晒一晒新耳机");
        ((EditText) composer.findViewById(R.id.et_post_content)).setText("音质很好");
        // six pictures, the most a post takes: the "add" cell gives way to the sixth
        for (int i = 1; i <= 6; i++) {
            // Each pass taps the picture button anew; the intent it starts must be a GET_CONTENT
            // request.
            Intent gallery = pickPicture(composer);
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            // Delivers the gallery's answer as a file Uri to a fresh red PNG in the cache
            // directory, named photo1.png to photo6.png.
            shadowOf(composer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(
                    RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png")))));
            // Lets the picture be read and added before the next one.
            app.run(1000);
        }
        composer.findViewById(R.id.tv_dynamic_post).performClick();
        // A long wait, so the six uploads and the post request can finish.
        app.run(2000);

        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isFinishing());
        JSONObject post = mine();
        assertEquals("晒一晒新耳机", post.getString("article_title"));
        JSONArray images = post.getJSONArray("imageList");
        assertEquals(6, images.length());
        // Each picture is kept as a 32-character string; the sixth is checked.
        assertEquals(32, images.getString(5).length());
        // kept under its board: the forum's 晒单 tab (subcategory 7) lists it, 求推荐's (8) does not
        assertEquals(1, UserSteps.ask(app, "zdmList?youhuitype=19&subcategoryno=7&mytopic=1").getJSONArray("rows").length());
        assertEquals(0, UserSteps.ask(app, "zdmList?youhuitype=19&subcategoryno=8&mytopic=1").getJSONArray("rows").length());
    }

    @Test
    public void aPictureStillBeingWrittenIsAddedOnceItIsThereWithoutHoldingTheScreen() throws Exception {
        Activity composer = openComposer(app);
        File late = new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.png");
        // The file exists but is empty when its Uri is handed back.
        late.createNewFile();
        long start = System.currentTimeMillis();
        shadowOf(composer).receiveResult(pickPicture(composer), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(late)));
        // Handling the result must return within a second: the wait for the picture must not block
        // the main thread.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Only now is the picture written into the file.
        picture(late);
        RecyclerView images = (RecyclerView) composer.findViewById(R.id.recyclerView);
        // Runs up to 3000 ms until the list holds two cells.
        app.runUntil(() -> images.getAdapter().getItemCount() == 2, 3000);
        assertEquals(2, images.getAdapter().getItemCount()); // the picture and the "add" cell
    }

    @Test
    public void aPostWithoutTitleOrBoardIsNotSent() throws Exception {
        Activity composer = openComposer(app);
        ((EditText) composer.findViewById(R.id.et_post_content)).setText("内容");
        composer.findViewById(R.id.tv_dynamic_post).performClick();
        app.run(500);
        // Content alone fails the title check first.
        assertEquals("主题不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) composer.findViewById(R.id.et_post_title)).setText("标题");
        composer.findViewById(R.id.tv_dynamic_post).performClick();
        app.run(500);
        // With a title but no board chosen, the board check fails next.
        assertEquals("请选择发布模块", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        // Neither failed attempt reached the server: the user has no posts.
        assertEquals(0, UserSteps.ask(app, "zdmList?youhuitype=19&mytopic=1").getJSONArray("rows").length());
    }

    @Test
    public void emojiPanelInsertsFacesAndItsDeleteKeyRemovesAWholeFace() {
        Activity composer = openComposer(app);
        composer.findViewById(R.id.iv_dynamic_face).performClick();
        app.run(200);
        assertTrue(composer.findViewById(R.id.chat_face_container).isShown());
        // The pager's first child is the first grid of faces.
        GridView faces = (GridView) ((ViewPager) composer.findViewById(R.id.face_viewpager)).getChildAt(0);
        EditText content = (EditText) composer.findViewById(R.id.et_post_content);
        // The caret is set at the end of the text, so the faces go after "好".
        content.setText("好");
        content.setSelection(1);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
        // Items 0 and 1 insert "[e059]" and "[e060]".
        assertEquals("好[e059][e060]", content.getText().toString());
        // The last cell of the grid is the delete key.
        int delete = faces.getAdapter().getCount() - 1;
        faces.performItemClick(faces.getAdapter().getView(delete, null, faces), delete, delete);
        // One delete removes the whole "[e060]" code, six characters, not just its last character.
        assertEquals("好[e059]", content.getText().toString());
        composer.onBackPressed(); // closes the panel first
        // Back hides the face panel and leaves the composer open.
        assertFalse(composer.findViewById(R.id.chat_face_container).isShown());
        assertFalse(composer.isFinishing());
    }

    /** The logged-in user's latest post as the server keeps it. */
    private JSONObject mine() throws Exception {
        // Fails unless exactly one post is listed, so tests that use it can send only one post.
        JSONArray rows = UserSteps.ask(app, "zdmList?youhuitype=19&mytopic=1").getJSONArray("rows");
        assertEquals(1, rows.length());
        return rows.getJSONObject(0);
    }

    /** Taps the picture button; the gallery intent it starts. */
    private static Intent pickPicture(Activity composer) {
        composer.findViewById(R.id.iv_dynamic_pic).performClick();
        // Returns the intent the tap started, taking it off the activity's list.
        return shadowOf(composer).getNextStartedActivity();
    }

    /**
     * Writes a 64 by 48 pixel red PNG at quality 100 into the given file, closing the stream
     * before returning it.
     */
    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
