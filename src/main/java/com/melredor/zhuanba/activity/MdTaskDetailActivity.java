/*
 * Shows the detail page of one reward task and tracks the user's progress on it. The task comes
 * from one of three sources, chosen by the intent extras: an AdData object, an `n` summary that is
 * resolved into `mcTask` on a worker thread, or a "zyAdId" whose JSON detail is fetched and parsed
 * into `ZhongYiModle`. Each bind method fills the same shared views and gives `downloadInfoView` a
 * click handler that sets `clicked` and starts the download or open. It also wires a progress
 * listener that drives `downloadProgress` and the button label. After a click, each `onResume`
 * queries the award endpoint, and `onMessageHook` shows the reward at most once per task key.
 * `adData`, `mcTask` and `zyModle` are tested in that order to decide which source is active.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.erm.integralwall.core.a.c_2;
import com.erm.integralwall.core.request.b_2;
import com.erm.integralwall.core.d_2;
import com.mdad.sdk.mdsdk.AdManager;
import com.mdad.sdk.mdsdk.AppDownloadListener;
import com.mdad.sdk.mdsdk.common.AdData;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.TaskAwardModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.ZhongYiModle;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ProgressFormatter;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.view.ImageNetView;

import fdg.ewa.wda.c.a.j;
import fdg.ewa.wda.c.a.k;
import fdg.ewa.wda.c.a.l;
import fdg.ewa.wda.c.a.n;
import fdg.ewa.wda.c.a.p;
import fdg.ewa.wda.c.a.q;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 赚客任务详情
 */
public class MdTaskDetailActivity extends SwipeBackActivity {

    private TextView titleView;
    private ImageNetView taskImage;
    private TextView nameView;
    private TextView dateView;
    private TextView ruleView;
    private TextView downloadAwardView;
    private TextView installAwardView;
    private LinearLayout extraLayout;

    private TextView downloadInfoView;
    private ProgressBar downloadProgress;
    private Dialog awardDialog;

    /**
     * Set only when the page was opened with the "adData" extra; its non-null value makes this
     * source win over the other two in later checks.
     */
    private AdData adData;
    /**
     * Resolved from `appSummary` on a worker thread, so it stays null until that lookup finishes
     * and `bindMcTask` runs.
     */
    private j mcTask;
    private String zyAdId;
    /**
     * Parsed from the JSON returned for `zyAdId`; it stays null if that request returns null or
     * fails.
     */
    private ZhongYiModle zyModle;
    private ZhongYiModle.ZyDetailTask zyDetailTask;
    private n appSummary;

    /**
     * "0" shows the download-plus-sign-in layout and sends task type 0 to `AdManager`. Any other
     * value from the "md_task_type" extra shows the sign-in-only layout and sends 1.
     */
    private String taskType = "0";

    /**
     * The `what` code the award request posts to `messageHandler` and the code `onMessageHook`
     * switches on.
     */
    private static final int AWARD_MESSAGE = 0X00;
    /**
     * Set by every start-button click and never reset here, so each `onResume` after the first
     * click queries the award again.
     */
    private boolean clicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_md_task_detail);
        // With no extras the page cannot know its task and closes. With extras that match none of
        // the three keys, nothing is bound and the button has no click handler.
        pageParams = getIntent().getExtras();
        if (pageParams != null) {
            // Must run before any bind method, because all of them write to the fields looked up
            // here.
            initViews();
            if (pageParams.containsKey("adData") && pageParams.getSerializable("adData") != null) {
                adData = (AdData) pageParams.getSerializable("adData");
                // The task type is read only for the AdData source; the other sources ignore
                // `taskType`.
                if (pageParams.containsKey("md_task_type")) {
                    taskType = pageParams.getString("md_task_type");
                }
                bindMdTask();
            } else if (pageParams.containsKey("appSummaryObject") && pageParams.getSerializable("appSummaryObject") != null) {
                appSummary = (n) pageParams.getSerializable("appSummaryObject");
                if (appSummary != null) {
                    // The lookup runs off the main thread, and `bindMcTask` is posted back with
                    // `runOnUiThread` because it touches views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mcTask = q.a(MdTaskDetailActivity.this).a(appSummary);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindMcTask();
                                }
                            });
                        }
                    }).start();
                } else {
                    finish();
                }
            } else if (pageParams.containsKey("zyAdId") && pageParams.getString("zyAdId") != null) {
                zyAdId = pageParams.getString("zyAdId");
                // Asynchronous fetch. Only a non-null result binds the page; the error and
                // no-argument callbacks do nothing, so on failure the views keep their layout
                // defaults.
                d_2.a().a(zyAdId, new b_2<org.json.JSONObject>() {
                    @Override
                    public void a(JSONObject result) {
                        if (result != null) {
                            zyModle = JsonUtils.parseObject(result, ZhongYiModle.class);
                            bindZhongYi();
                        }
                    }

                    @Override
                    public void a(VolleyError error) {

                    }

                    @Override
                    public void a() {

                    }
                });

            }

        } else {
            finish();
        }

    }

    /**
     * Caches the views shared by all three bind paths; only the title text is fixed here.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_recent);
        titleView.setText("任务详情");
        taskImage = (ImageNetView) findViewById(R.id.inv_task_img);
        nameView = (TextView) findViewById(R.id.tv_task_name);
        dateView = (TextView) findViewById(R.id.tv_task_date);
        ruleView = (TextView) findViewById(R.id.tv_task_rule);
        downloadAwardView = (TextView) findViewById(R.id.tv_task_download_award);
        installAwardView = (TextView) findViewById(R.id.tv_task_install_award);
        downloadInfoView = (TextView) findViewById(R.id.tv_download_info);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
        extraLayout = (LinearLayout) findViewById(R.id.ll_task_extra);
    }

    /**
     * Fills the page from `adData`. With `taskType` "0" both the download price and the total
     * sign-in price are shown with the rule description. Otherwise the single award line is
     * labelled as sign-in, the second award view is hidden and the sign-in description is used.
     */
    private void bindMdTask() {
        taskImage.setImageNetUrlWithDefaultHold(adData.getLogo());
        nameView.setText(adData.getName());

        if (StringUtils.isEmpty(adData.getDate())) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(adData.getDate());
        }

        if ("0".equals(taskType)) {
            setAwardText(downloadAwardView, adData.getPrice(), "下载 +", adData.getExdw());
            setAwardText(installAwardView, adData.getSign_price_total_exdw(), "签到 +", adData.getExdw());
            ruleView.setText(adData.getDescription());
        } else {
            setAwardText(downloadAwardView, adData.getPrice(), "签到 +", adData.getExdw());
            installAwardView.setVisibility(View.GONE);
            ruleView.setText(adData.getSign_description());
        }
        downloadInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
                // Maps the string task type onto the integer passed to `openOrDownLoadApps`: "0"
                // gives 0, anything else gives 1.
                int apiTaskType = 0;
                if (!"0".equals(taskType)) {
                    apiTaskType = 1;
                }
                // The analytics call is wrapped so any exception it throws cannot stop the
                // download call below.
                try {
                    HashMap property = new HashMap<>();
                    property.put("currentpage", "赚客任务详情页");
                    if (adData != null) {
                        property.put("标题", downloadInfoView.getText());
                        property.put("任务标题", adData.getName());
                        property.put("行为", "开始任务");
                        property.put("分类", "幂动赚");
                    }
                    trackUmeng(MdTaskDetailActivity.this, "点击", property);
                } catch (Exception e) {

                }
                AdManager.getInstance(MdTaskDetailActivity.this).openOrDownLoadApps(MdTaskDetailActivity.this, adData, apiTaskType);
            }
        });

        // Progress events are matched on `advertId` against `adData.getId()`, so events for other
        // ads leave this page alone. Each view update goes through `runOnUiThread`, so it runs on
        // the main thread whichever thread delivers the event.
        AdManager.getInstance(MdTaskDetailActivity.this).setDownloadListener(new AppDownloadListener() {
            @Override
            public void onProgressUpdate(String advertId, final int progress) {
                if (advertId.equals(adData.getId())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress.setMax(100);
                            downloadProgress.setProgress(progress);
                            downloadInfoView.setBackgroundColor(getResources().getColor(R.color.transparent));
                            downloadInfoView.setText(ProgressFormatter.format(progress,100,0));
                            // At 100 percent the label switches to open or install depending on
                            // whether the package is already installed, and the button gets its
                            // colored background back.
                            if(progress>=100) {
                                if (AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, adData.getPackage_name())) {
                                    downloadInfoView.setText("立即打开");
                                } else {
                                    downloadInfoView.setText("立即安装");
                                }
                                downloadInfoView.setBackgroundColor(getResources().getColor(R.color.zhuanke_download_color));
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadStart(String advertId) {
                if (advertId.equals(adData.getId())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadInfoView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                    });
                }
            }

            @Override
            public void onDownloadSuccess(String advertId) {

            }

            @Override
            public void onDownloadFail(String advertId) {
                // Unlike the other callbacks, this one does not compare `advertId`.
                showToast("下载失败请退出重试");
            }
        });
    }

    /**
     * Fills the page from `mcTask`. It returns early when the lookup produced nothing, so the
     * listener is registered only when there is a task to match events against.
     */
    private void bindMcTask() {
        if (mcTask == null) {
            return;
        }
        // Unregistered again in `onDestroy`.
        q.a(this).a(mcListener);
        taskImage.setImageNetUrlWithDefaultHold(mcTask.m());
        nameView.setText(mcTask.l());
        ruleView.setText(mcTask.t());
        // The raw amount is divided by 100 to get yuan. For example, 150 gives "1.5", and 200
        // gives "2.0" before `trimTrailingZeros` is applied.
        String mainAward = String.valueOf(mcTask.p() / 100.0);
        setAwardText(downloadAwardView, SpannableTextUtils.trimTrailingZeros(mainAward), "+", "元");

        refreshMcButtonText();

        downloadInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap property = new HashMap<>();
                    property.put("currentpage", "赚客任务详情页");
                    if (mcTask != null) {
                        property.put("标题", downloadInfoView.getText());
                        property.put("任务标题", mcTask.l());
                        property.put("行为", "开始任务");
                        property.put("分类", "没菜赚");
                    }
                    trackUmeng(MdTaskDetailActivity.this, "点击", property);
                } catch (Exception e) {
                }
                clicked = true;
                q.a(MdTaskDetailActivity.this).a(MdTaskDetailActivity.this, mcTask);
            }
        });

        // The row for the main task reuses the same award amount. It is attached only when `C()`
        // is 1. For 2 and 4 the status text is set but the row is never added, and for any other
        // value it is also left out.
        View currentTaskView = LayoutInflater.from(this).inflate(R.layout.item_extra_task, extraLayout, false);
        TextView taskTitleView = (TextView) currentTaskView.findViewById(R.id.tv_extra_task_title);
        taskTitleView.setText("完成任务规则中的任务");
        TextView taskPriceView = (TextView) currentTaskView.findViewById(R.id.tv_extra_task_price);
        taskPriceView.setText("+" + SpannableTextUtils.trimTrailingZeros(mainAward) + "元");
        TextView taskStatusView = (TextView) currentTaskView.findViewById(R.id.tv_extra_task_status);
        // Clearing first keeps a second bind, as `loadMcTask` does, from stacking duplicate rows.
        extraLayout.removeAllViews();
        switch (mcTask.C()) {
            case 1:
                taskStatusView.setText("进行中");
                taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_selected_style));
                extraLayout.addView(currentTaskView);
                break;
            case 2:
                taskStatusView.setText("已完成");
                taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_unselected_style));
                break;
            case 4:
                taskStatusView.setText("已完成");
                taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_unselected_style));
                break;
        }

        addExtraTasks();
    }

    /**
     * Appends one row per sub-task of `mcTask.x()`, iterating by index up to `b()`. Only sub-tasks
     * whose `d()` is 0 (not started) or 1 (in progress) get a row. For example, a `c()` of 50 is
     * shown as "+0.5元".
     */
    private void addExtraTasks() {
        l extraTasks = mcTask.x();
        if (extraTasks != null && extraTasks.b() > 0) {
            for (int index = 0; index < extraTasks.b(); index++) {
                k taskItem = extraTasks.a(index);
                View extraTaskView = LayoutInflater.from(this).inflate(R.layout.item_extra_task, extraLayout, false);
                TextView taskTitleView = (TextView) extraTaskView.findViewById(R.id.tv_extra_task_title);
                taskTitleView.setText(taskItem.b());
                TextView taskPriceView = (TextView) extraTaskView.findViewById(R.id.tv_extra_task_price);
                taskPriceView.setText("+" + SpannableTextUtils.trimTrailingZeros(String.valueOf(taskItem.c() / 100.0)) + "元");
                TextView taskStatusView = (TextView) extraTaskView.findViewById(R.id.tv_extra_task_status);

                switch (taskItem.d()) {
                    case 0:
                        taskStatusView.setText("未开始");
                        taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_unselected_style));
                        extraLayout.addView(extraTaskView);
                        break;
                    case 1:
                        taskStatusView.setText("进行中");
                        taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_selected_style));
                        extraLayout.addView(extraTaskView);
                        break;
                }
            }
        }
    }

    /**
     * Fills the page from `zyModle`. The title gets a suffix when registration is required, the
     * rule text comes from the day entry matching `getDay()`, and one row per remaining day is
     * listed.
     */
    private void bindZhongYi(){
        if(zyModle == null){
            return;
        }
        taskImage.setImageNetUrlWithDefaultHold(zyModle.getLogo());
        if("1".equals(zyModle.getIs_register())){
            nameView.setText(zyModle.getTitle()+"-需注册");
        }else {
            nameView.setText(zyModle.getTitle());
        }

        // `getPrice` must be a numeric string in hundredths; for example, "250" becomes 2.5 yuan.
        String mainAward = String.valueOf(Double.valueOf(zyModle.getPrice()) / 100.0);
        setAwardText(downloadAwardView, SpannableTextUtils.trimTrailingZeros(mainAward), "+", "元");

        // The task map is keyed by day number as a string, so `getDay()` is looked up directly to
        // get the current day's rule.
        HashMap<String,ZhongYiModle.ZyDetailTask> tasks = zyModle.getTask();

        if(tasks != null && tasks.size() > 0){
            zyDetailTask = tasks.get(zyModle.getDay());
            if(zyDetailTask != null){
                ruleView.setText(zyDetailTask.getTaskIntro());
            }
        }

        if(AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, zyModle.getPackName())){
            downloadInfoView.setText("立即打开");
        }else {
            downloadInfoView.setText("下载安装");
        }

        extraLayout.removeAllViews();
        // Rows run from the current day up to the map size and stop at the first missing key. For
        // example, with day "2" and keys "1" to "4", rows for days 2, 3 and 4 are built. Day 2 is
        // shown as in progress with the generic title, and the others as "DayN" plus their intro,
        // not started.
        int firstTaskDay = Integer.valueOf(zyModle.getDay());
        for(int i = firstTaskDay;tasks != null && i<=tasks.size();i++){
            ZhongYiModle.ZyDetailTask zyDetailTask = tasks.get("" + i);
            if(zyDetailTask == null){
                break;
            }
            View currentTaskView = LayoutInflater.from(this).inflate(R.layout.item_extra_task, extraLayout, false);
            TextView taskTitleView = (TextView) currentTaskView.findViewById(R.id.tv_extra_task_title);

            TextView taskPriceView = (TextView) currentTaskView.findViewById(R.id.tv_extra_task_price);
            taskPriceView.setText("+" + SpannableTextUtils.trimTrailingZeros(String.valueOf(Double.valueOf(zyDetailTask.getTaskMoney()) / 100.0)) + "元");
            TextView taskStatusView = (TextView) currentTaskView.findViewById(R.id.tv_extra_task_status);

            if(i ==firstTaskDay ){
                taskTitleView.setText("完成任务规则中的任务");
                taskStatusView.setText("进行中");
                // The zero check compares the rendered price text. When the current day pays
                // nothing, the page toasts and finishes, but the rest of this method still runs on
                // the closing activity.
                if("+0元".equals(taskPriceView.getText())){
                    showToast("该任务暂不可做");
                    finish();
                }
                taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_selected_style));
                extraLayout.addView(currentTaskView);
            }else {
                taskTitleView.setText("Day"+i+" "+zyDetailTask.getTaskIntro());
                taskStatusView.setText("未开始");
                taskStatusView.setBackground(getResources().getDrawable(R.drawable.shape_extra_task_unselected_style));
                extraLayout.addView(currentTaskView);
            }
        }

        // 取得下载地址后再给下载按钮绑定点击事件
        d_2.a().a(zyModle.getAdsId(), zyModle.getPackName(), new b_2<org.json.JSONObject>() {
            @Override
            public void a(JSONObject result) {
                // The click handler is attached only when the response converts to a map
                // containing "Url". Until then, or if that key is absent, the button keeps its
                // label but does nothing.
                HashMap<String,String> map = JsonUtils.toMap(result.toString());
                if (map != null && map.containsKey("Url")) {
                    downloadInfoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clicked = true;
                            try {
                                HashMap property = new HashMap<>();
                                property.put("currentpage", "赚客任务详情页");
                                if (zyModle != null) {
                                    property.put("标题", downloadInfoView.getText());
                                    property.put("任务标题", zyModle.getTitle());
                                    property.put("行为", "开始任务");
                                    property.put("分类", "中亿赚");
                                }
                                trackUmeng(MdTaskDetailActivity.this, "点击", property);
                            } catch (Exception e) {

                            }
                            // Starts the download with the fetched URL into the APK download
                            // location, reporting through `downloadListener` defined below.
                            d_2.a().a(map.get("Url"),Constdata.FILE_APK_DOWNLOAD,zyModle.getTitle(),zyModle.getPackName(),downloadListener,true,zyModle.getAdsId());
                        }
                    });
                }
            }

            @Override
            public void a(VolleyError error) {

            }

            @Override
            public void a() {

            }
        });
    }

    /**
     * Renders prefix, amount and suffix as one string, with only the amount at 16sp bold. An empty
     * amount hides the view instead. The span bounds come from the prefix and suffix lengths. For
     * example, prefix "签到 +", amount "3" and suffix "元" produce "签到 +3元" with the span over index
     * 4 to 5.
     */
    private void setAwardText(TextView taskAwardView, String taskAward, String prefix, String suffix) {
        if (StringUtils.isEmpty(taskAward)) {
            taskAwardView.setVisibility(View.GONE);
            return;
        } else {
            // An amount that already ends in "元" has that last character stripped and the suffix
            // forced to "元", so the unit is not doubled. For example, "0.5元" with suffix "金币"
            // renders as "…0.5元".
            if (taskAward.contains("元")) {
                taskAward = taskAward.substring(0, taskAward.length() - 1);
                suffix = "元";
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!StringUtils.isEmpty(prefix)) {
                builder.append(prefix);
            }
            builder.append(taskAward);
            if (!StringUtils.isEmpty(suffix)) {
                builder.append(suffix);
            }

            AbsoluteSizeSpan awardSizeSpan = new AbsoluteSizeSpan(CommonUtils.spToPx(taskAwardView.getContext(), 16));
            StyleSpan awardStyleSpan = new StyleSpan(Typeface.BOLD);
            builder.setSpan(awardSizeSpan, prefix.length(), builder.length() - suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(awardStyleSpan, prefix.length(), builder.length() - suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            taskAwardView.setText(builder);
            taskAwardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the button label after returning from an install or an app. From the first click
     * on, it also asks the server whether an award is due; repeats are filtered in
     * `onMessageHook`.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshButtonText();
        if (clicked) {
            requestTaskAward();
        }
    }

    /**
     * Covers the AdData and `zyModle` sources only; the `mcTask` label is set by
     * `refreshMcButtonText`. The install check runs on a worker thread, and only the resulting
     * label is posted to the main thread.
     */
    private void refreshButtonText() {
        if (downloadInfoView == null) {
            return;
        }
        String packageName = null;
        if (adData != null) {
            packageName = adData.getPackage_name();
        } else if(zyModle != null){
            packageName = zyModle.getPackName();
        }

        if (StringUtils.isEmpty(packageName)) {
            return;
        }

        final String packName = packageName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, packName) ? "立即打开" : "下载安装";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadInfoView.setText(text);
                    }
                });
            }
        }).start();
    }

    /**
     * The label depends on `D()`: 0 gives download or open, 1 gives install or open. Any other
     * value leaves the text empty, which clears the button label.
     */
    private void refreshMcButtonText() {
        if (mcTask == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = "";
                switch (mcTask.D()) {
                    case 0:
                        text = AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, mcTask.i()) ? "立即打开" : "立即下载";
                        break;
                    case 1:
                        text = AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, mcTask.i()) ? "立即打开" : "立即安装";
                        break;
                }
                final String msg = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadInfoView.setText(msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Drops the listener added in `bindMcTask` and closes any award dialog before the window
        // goes away.
        q.a(this).b(mcListener);
        DialogUtils.cancelDialogSafely(awardDialog);
        super.onDestroy();
    }

    /**
     * Receives the download events for the zhongyi path only. These callbacks set views directly,
     * without posting to the main thread.
     */
    c_2 downloadListener = new c_2(this) {

        @Override
        public void a(int progress) {
            downloadProgress.setMax(100);
            downloadProgress.setProgress(progress);
            downloadInfoView.setBackgroundColor(getResources().getColor(R.color.transparent));
            downloadInfoView.setText(ProgressFormatter.format(progress,100,0));
            if(progress>=100) {
                if (AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, zyModle.getPackName())) {
                    downloadInfoView.setText("立即打开");
                } else {
                    downloadInfoView.setText("立即安装");
                }
                downloadInfoView.setBackgroundColor(getResources().getColor(R.color.zhuanke_download_color));
            }
        }

        @Override
        public void b(String result) {
            Log.e("TaskDownload",result);
        }

        @Override
        public void a(String url) {
            downloadProgress.setMax(100);
            downloadProgress.setProgress(100);
            downloadInfoView.setBackgroundColor(getResources().getColor(R.color.zhuanke_download_color));
            downloadInfoView.setText("立即安装");
        }

        @Override
        public void a() {
            downloadInfoView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    };

    /**
     * Events are matched on `mcTask.g()`, the same id sent as adid in `buildAwardQueryUrl`; `c`
     * shows its toast for any id.
     */
    p mcListener = new p() {
        @Override
        public void a(int taskId) {
            // Events for other task ids are ignored. This is the same mcTask.g() sent as adid in
            // buildAwardQueryUrl.
            if (taskId == mcTask.g()) {
                downloadInfoView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }

        @Override
        public void a(int taskId, long downloadedBytes, long totalBytes, int percent, long speed) {

            if (taskId == mcTask.g()) {
                downloadProgress.setMax(100);
                downloadProgress.setProgress(percent);
                downloadInfoView.setBackgroundColor(getResources().getColor(R.color.transparent));
                downloadInfoView.setText(ProgressFormatter.format(percent,100,0));
                if(percent>=100) {
                    if (AppUsageUtils.isUserInstalled(MdTaskDetailActivity.this, mcTask.i())) {
                        downloadInfoView.setText("立即打开");
                    } else {
                        downloadInfoView.setText("立即安装");
                    }
                    downloadInfoView.setBackgroundColor(getResources().getColor(R.color.zhuanke_download_color));
                }
            }
        }

        @Override
        public void b(int taskId) {
            if (taskId == mcTask.g()) {
                downloadProgress.setMax(100);
                downloadProgress.setProgress(100);
                downloadInfoView.setBackgroundColor(getResources().getColor(R.color.zhuanke_download_color));
                downloadInfoView.setText("立即安装");
            }
        }

        @Override
        public void c(int taskId) {
            showToast("下载失败请退出重试");
        }

        @Override
        public void d(int taskId) {
            if (taskId == mcTask.g()) {
                downloadInfoView.setText("立即打开");
            }
        }
    };

    /**
     * Repeats the resolve-then-bind sequence from `onCreate`; it does nothing when no summary was
     * passed in.
     */
    private void loadMcTask() {
        if (appSummary != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mcTask = q.a(MdTaskDetailActivity.this).a(appSummary);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindMcTask();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Caching is turned off so each call reaches the server. The response goes through
     * `TaskAwardParser` and arrives in `onMessageHook` as `AWARD_MESSAGE`.
     */
    private void requestTaskAward() {
        HttpHelper2 request = new TaskAwardRequest(MdTaskDetailActivity.this, buildAwardQueryUrl(), messageHandler, AWARD_MESSAGE);
        request.setListener(new TaskAwardParser());
        request.setNeedCache(false);
        request.start2();
    }

    /**
     * Always sends actiontype and uid. The adid and site come from the first non-null source in
     * the order AdData, `mcTask`, `zyModle`. With none set, only the first two parameters are
     * sent.
     */
    private String buildAwardQueryUrl() {
        HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("actiontype", "appquery");
        extraParams.put("uid", UserInfoModle.getMid(MdTaskDetailActivity.this));
        if (adData != null) {
            extraParams.put("adid", adData.getId());
            extraParams.put("site", "md");
        } else if (mcTask != null) {
            extraParams.put("adid", "" + mcTask.g());
            extraParams.put("site", "meicai");
        }else if(zyModle != null){
            extraParams.put("adid", zyModle.getAdsId());
            extraParams.put("site", "zhongyi");
        }

        return ApiUrls.buildRequestUrl(MdTaskDetailActivity.this, ApiUrls.adCallbackUrl, extraParams);
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        // A message without a bundle carries no parsed award and is ignored.
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        switch (msg.what) {
            case AWARD_MESSAGE:
                TaskAwardModle taskAward = (TaskAwardModle) data.getSerializable("taskAward");
                String taskKey = "";
                // The dedupe key is built only when the award has an order id. The AdData and
                // `mcTask` keys use that order id, while the zhongyi key uses the ad id, so
                // zhongyi rewards are deduplicated per ad rather than per order.
                if (taskAward != null && !StringUtils.isEmpty(taskAward.getTaskOrderId())) {
                    if (adData != null) {
                        taskKey = "mdTask" + taskAward.getTaskOrderId();
                    } else if (mcTask != null) {
                        taskKey = "mcTask" + taskAward.getTaskOrderId();
                    }else if(zyModle != null){
                        taskKey = "zyTask" + zyModle.getAdsId();
                    }
                }
                if (taskAward != null) {
                    // 同一个奖励已经处理过则不再重复提示
                    if ((!StringUtils.isEmpty(taskKey)) && HistoryUtils.isClosed(MdTaskDetailActivity.this, taskKey, "0", "5")) {
                        return;
                    }
                    try {

                        HashMap<String, String> property = new HashMap<String, String>();
                        property.put("currentpage", "赚客任务详情页");
                        if (adData != null) {
                            property.put("标题", "领取奖励" + taskAward.getTaskname());
                            property.put("任务标题", adData.getName());
                            property.put("行为", "领取奖励");
                            property.put("分类", "幂动赚");
                        } else if (mcTask != null) {
                            property.put("标题", "领取奖励" + taskAward.getTaskname());
                            property.put("任务标题", mcTask.l());
                            property.put("行为", "领取奖励");
                            property.put("分类", "没菜赚");
                        }else if(zyModle != null){
                            property.put("标题", "领取奖励" + taskAward.getTaskname());
                            property.put("任务标题", zyModle.getTitle());
                            property.put("行为", "领取奖励");
                            property.put("分类", "中亿赚");
                        }
                        trackUmeng(MdTaskDetailActivity.this, "点击", property);
                    } catch (Exception e) {

                    }

                    // With a banner, the success flag is stored right away. With the money dialog,
                    // the flag is stored and the page closed only when its button is pressed.
                    BannerModle bannerModle = taskAward.getBanner();
                    if (bannerModle != null) {
                        try {
                            handleBanner(bannerModle);
                            PrefUtils.putString(MdTaskDetailActivity.this, "other_task_success_flag", "1");
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        awardDialog = DialogUtils.createShareAwardMoneyDialog(MdTaskDetailActivity.this, taskAward.getTitle(),
                                taskAward.getTaskname(), taskAward.getTaskaward(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (awardDialog != null) {
                                    awardDialog.dismiss();
                                    PrefUtils.putString(MdTaskDetailActivity.this, "other_task_success_flag", "1");
                                    finish();
                                }
                            }
                        });
                        try {
                            // Skips showing the dialog while the activity is finishing; any
                            // exception from `show` is swallowed.
                            if (!isFinishing()) {
                                awardDialog.show();
                            }
                        }catch (Exception e){

                        }
                    }

                    // The key is saved after either reward path is shown. An award without an
                    // order id leaves the key empty, so it can be shown again on every later
                    // resume.
                    if (!StringUtils.isEmpty(taskKey)) {
                        HistoryUtils.saveClosed(MdTaskDetailActivity.this, taskKey, "0", "5");
                    }

                }
                break;
        }

    }

    /**
     * Copies the first response object (position 0) into the output bundle under "taskAward", the
     * key `onMessageHook` reads. A null or unparseable response leaves the bundle without it.
     */
    class TaskAwardParser extends ResponseParser {

        @Override
        public void parseResponse(JSONObject response, Bundle output, int position) {
            if (position == 0 && response != null) {
                TaskAwardModle taskAward = JsonUtils.parseObject(response, TaskAwardModle.class);
                if (taskAward != null) {
                    output.putSerializable("taskAward", taskAward);
                }
            }
        }
    }

    /**
     * Adds nothing to `HttpHelper2`; its constructor passes activity, URL, handler and message
     * code straight through.
     */
    class TaskAwardRequest extends HttpHelper2 {
        public TaskAwardRequest(BaseActivity activity, String url, Handler handler, int msgWhat) {
            super(activity, url, handler, msgWhat);
        }
    }

}
