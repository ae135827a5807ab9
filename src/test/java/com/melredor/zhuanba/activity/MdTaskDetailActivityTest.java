/*
 * Follows a wall task from its list click to the award dialog. BaseActivity.handleTaskClick opens
 * MdTaskDetailActivity for an AdData item, the detail's download button fails, and an award shows
 * only after the server has a report for this task. Returning to the screen is what makes it
 * check, so the report is posted over HTTP between two returns.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mdad.sdk.mdsdk.common.AdData;
import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MdTaskDetailActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void wallTaskShowsItsAwardOnceTheWallReportsItDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownLoadTaskActivityTest.login(context);
        // a task as the MiDong wall lists it
        YouHuiListModle item = new YouHuiListModle();
        // The JSON is turned into AdData so the detail gets the same fields a wall listing has;
        // price, sign total and description become the texts asserted below.
        item.setAdData(JsonUtils.parseObject(new JSONObject("{\"id\":\"md7\",\"name\":\"记账助手\",\"price\":\"1.5元\","
                + "\"exdw\":\"元\",\"sign_price_total_exdw\":\"0.5\",\"description\":\"下载并试玩 3 分钟\",\"package_name\":\"com.example.ledger\"}"),
                AdData.class));
        // A bare BaseActivity is started only to call handleTaskClick; the second argument is
        // passed as null.
        BaseActivity list = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
        list.handleTaskClick(item, null);
        Activity task = app.run(500);
        assertTrue(task instanceof MdTaskDetailActivity);
        assertTrue(AppRunner.visibleTexts(task).containsAll(java.util.Arrays.asList(
                "记账助手", "下载 +1.5元", "签到 +0.5元", "下载并试玩 3 分钟", "下载安装")));

        // the stand-in wall has no download service: it answers with a failure
        task.findViewById(R.id.tv_download_info).performClick();
        app.run(300);
        assertEquals("下载失败请退出重试", ShadowToast.getTextOfLatestToast());

        // back from the wall before it reported: no award
        app.leaveAndReturn();
        app.run(1000);
        // Either no dialog exists yet or the last one is closed; both mean no award.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // the wall's server reports the finished task; the next return shows the award once
        get("/adCallback?actiontype=report&site=md&adid=md7&uid=demo_qq_1001&taskaward=150&taskname="
                + URLEncoder.encode("试玩记账助手", "UTF-8"));
        app.leaveAndReturn();
        app.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("试玩记账助手", ((TextView) dialog.findViewById(R.id.tv_title1)).getText().toString());
        assertEquals("150", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        // Confirming the award closes the task screen and sets the success flag in preferences.
        assertTrue(task.isFinishing());
        assertEquals("1", PrefUtils.getString(context, "other_task_success_flag", ""));
    }

    private void get(String path) throws Exception {
        // The body is read to the end and thrown away, so the request has completed before the
        // test goes on.
        try (InputStream in = new URL(app.server.getHost() + path).openStream()) {
            while (in.read() >= 0) {
            }
        }
    }
}
