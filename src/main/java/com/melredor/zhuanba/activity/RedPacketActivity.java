/*
 * Runs a timed red-packet rain game for the BannerModle passed in the "redPacket" extra, then
 * shows a result dialog that opens the banner's target. A pulsing start button starts a 5-second
 * ImageCountdownTimer, and startRain then runs the rain for 7 seconds while counting taps on
 * packets. When RedPacketCountDownTimer finishes, the rain stops and the dialog appears.
 * Confirming the dialog may first send the user to LoginActivity, depending on the banner's login
 * parameters. onStop and onStart pause both timers and rebuild them from the time they had left,
 * because a cancelled CountDownTimer cannot be resumed.
 */
package com.melredor.zhuanba.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.RedPacketModle;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.ImageCountdownTimer;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.RedPacketView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RedPacketActivity extends SwipeBackActivity {

    private RedPacketView redPacketsView;
    private ImageView startButton;
    private ImageView closeButton;
    /**
     * Created only when the start button is tapped and rebuilt in onStart, so it stays null until
     * the first tap.
     */
    private ImageCountdownTimer downTimeCounter;//倒计时
    private CountDownTimer redPacketTimer;
    private RelativeLayout rainLayout;
    private ImageNetView comingImage;

    private Dialog dialog;//红包结果弹窗
    /**
     * Incremented once per packet tapped during the rain and appended as "clickTime" to a web
     * target when the result dialog is confirmed.
     */
    private int clickCount = 0;//点击次数
    private int countDownInterval = 1000;
    /**
     * Time left in the rain, kept by each tick. It is 0 before the rain starts and after it ends,
     * and onStart and onStop use that to tell whether a rain is in progress.
     */
    private long remainingMillis = 0L;
    private static final int REQUEST_LOGIN = 1;
    private int loginState;
    ScaleAnimation scaleAnimation;
    Bundle extras;
    BannerModle redPacket;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_red_pocket);
        applyStatusBarLayoutFlag(null, null, false);
        extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("redPacket")) {
            redPacket = (BannerModle) extras.getSerializable("redPacket");
        }
        rainLayout = (RelativeLayout) findViewById(R.id.rl_rprain);
        comingImage = (ImageNetView) findViewById(R.id.inv_rpcoming);
        // The width is divided before it is multiplied, so a 1082-pixel screen gives 1082 / 5 =
        // 216, then 216 * 4 = 864 pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comingImage.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this) / 5 * 4;
        comingImage.setMaxWidth(ScreenUtils.getScreenWidth(this));
        comingImage.setMaxHeight(ScreenUtils.getScreenHeight(this));
        // If there is no banner or no picture, the image is hidden but keeps its layout space.
        if (redPacket != null && !StringUtils.isEmpty(redPacket.getBanner_pic())) {
            comingImage.setImageNetUrl(redPacket.getBanner_pic());
        } else {
            comingImage.setVisibility(View.INVISIBLE);
        }
        redPacketsView = (RedPacketView) findViewById(R.id.red_packets_view1);

        startButton = (ImageView) findViewById(R.id.iv_start_btn);//开始按钮
        // Scales between 90% and 100% around the button's centre over 500 ms. Reverse mode with
        // infinite repeats makes it pulse in a one-second cycle until it is tapped.
        scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        startButton.startAnimation(scaleAnimation);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleAnimation.cancel();
                startButton.clearAnimation();
                startButton.setVisibility(View.GONE);
                // A 5-second countdown with a 1-second interval. The same arguments are used again
                // in onStart, along with the time the counter had left.
                downTimeCounter = new ImageCountdownTimer(RedPacketActivity.this, 5 * 1000, countDownInterval, (ImageView) findViewById(R.id.iv_downtime), 3L);
                downTimeCounter.start();
            }
        });
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Switches to the rain background, hides the banner image, starts the rain and a 7-second
     * timer, and counts each packet the user taps.
     */
    public void startRain() {
        rainLayout.setBackgroundResource(R.drawable.rprain_bg_two);
        comingImage.setVisibility(View.INVISIBLE);
        redPacketsView.startRain();
        redPacketsView.setOnRedPacketClickListener(new RedPacketView.OnRedPacketClickListener() {
            @Override
            public void onRedPacketClick(RedPacketModle redPacket) {
                clickCount++;
            }
        });
        redPacketTimer = new RedPacketCountDownTimer(7 * 1000L, countDownInterval);
        redPacketTimer.start();
    }

    /**
     * Records the time left on each tick so onStop and onStart can restart the rain from the same
     * point. When it finishes, it ends the rain and builds the result dialog.
     */
    class RedPacketCountDownTimer extends CountDownTimer {
        public RedPacketCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            remainingMillis = 0L;
            // The view's running flag is cleared before stopRain is called.
            redPacketsView.isRunning = false;
            redPacketsView.stopRain();
            // No dialog is built without a banner or while the activity is finishing. In that case
            // the game simply ends with no result shown.
            if (redPacket != null && !isFinishing()) {
                dialog = DialogUtils.createRedPocketResultDialog(RedPacketActivity.this,
                        redPacket, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("web".equals(redPacket.getSub_type())) {
                                    if (!StringUtils.isEmpty(redPacket.getSub_value())) {
                                        // Appends the tap count as a query parameter. For example,
                                        // with 12 taps, "a/b" becomes "a/b?clickTime=12" and
                                        // "a/b?id=3" becomes "a/b?id=3&clickTime=12". The banner
                                        // is changed in place, so handleBanner after a login sees
                                        // the new value too.
                                        if (!redPacket.getSub_value().contains("?")) {
                                            redPacket.setSub_value(redPacket.getSub_value() + "?clickTime=" + clickCount);
                                        } else {
                                            redPacket.setSub_value(redPacket.getSub_value() + "&clickTime=" + clickCount);
                                        }
                                    }
                                }
                                // When login gating applies, the activity stays open. For a
                                // required login type, the banner is opened later from
                                // onActivityResult.
                                if (!handleBannerLogin(redPacket, REQUEST_LOGIN)) {
                                    handleBanner(redPacket);
                                    finish();
                                }
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                // Posting shows the dialog in a later message on the view's thread rather than
                // inside the timer callback. The close button is hidden so that dismissing the
                // dialog is the only way out.
                redPacketsView.post(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setVisibility(View.GONE);
                        dialog.show();
                    }
                });
                // Any dismissal of the result dialog ends the activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }

    private void stopRainView() {
        redPacketsView.stopRain();
    }

    private boolean checkLogin(int requestLogin) {
        // A stored value of 0, also the default when nothing is stored, means not logged in. In
        // that case the login screen is opened for a result and false is returned.
        loginState = PrefUtils.getInt(this, "uer_login_flaSg", 0);//用户是否登陆的标志0：未登陆
        if (loginState == 0) {
            startActivityForResult(new Intent(this, LoginActivity.class), requestLogin);
            applyEnterAnim();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen opens the banner. Afterwards, the
        // activity finishes even if the banner is null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    loginState = 1;
                    if (redPacket != null) {
                        handleBanner(redPacket);
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A start countdown with time left takes priority. The rain cannot have begun yet, so the
        // method returns early. On the first start both checks fail and nothing happens.
        if (downTimeCounter != null) {
            if (downTimeCounter.getRemainingMillis() > 0) {
                downTimeCounter = new ImageCountdownTimer(RedPacketActivity.this, downTimeCounter.getRemainingMillis(),
                        countDownInterval, (ImageView) findViewById(R.id.iv_downtime), 3L);
                downTimeCounter.start();
                return;
            }
        }
        // Resumes an interrupted rain with a new timer for exactly the time it had left.
        if (remainingMillis > 0) {
            redPacketTimer = new RedPacketCountDownTimer(remainingMillis, countDownInterval);
            redPacketTimer.start();
            redPacketsView.resumeRain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both timers are cancelled. onStart later restarts them from what they had left, so the
        // game does not run while stopped.
        cancelTimer(downTimeCounter);
        if (remainingMillis > 0) {
            redPacketsView.pauseRain();
        }
        cancelTimer(redPacketTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRainView();
        DialogUtils.cancelDialogSafely(dialog);
        if (scaleAnimation != null) {
            startButton.clearAnimation();
            scaleAnimation.cancel();
        }
    }

    private void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns true only when login gating stopped the flow. An empty params map means no gating.
     */
    private boolean handleBannerLogin(BannerModle banner, int requestCode) {
        HashMap<String, String> map = JsonUtils.toMap(banner.getBanner_params());
        if (map.size() > 0) {
            String type = map.containsKey("logintype") ? map.get("logintype") : null;
            String need = map.containsKey("needlogin") ? map.get("needlogin") : null;
            return checkLoginParams(type, need, requestCode);
        }
        return false;
    }

    /**
     * With a "logintype" set, the user must be logged in with that exact type. If not logged in,
     * the user is sent to log in with the request code; if logged in with a different type, only a
     * toast is shown. Without a type, a non-empty "needlogin" only requires some login, and opens
     * the login screen without a request code. Every other case returns false.
     */
    private boolean checkLoginParams(final String type, String need, final int requestCode) {
        String login = getLoginTypeName();
        if (!StringUtils.isEmpty(type)) {//需要判断登陆
            if (StringUtils.isEmpty(login)) {//未登陆
                openActivityWithBundle(LoginActivity.class, null, requestCode);
                showToast("请使用" + type + "登录");
                return true;
            } else if (!type.equals(login)) {//和当前登陆不符
                showToast("请退出当前登录，使用" + type + "登录");
                return true;
            }
        } else if (!StringUtils.isEmpty(need) && StringUtils.isEmpty(login)) {//未登陆
            openActivity(LoginActivity.class);
            showToast("请先登录");
            return true;
        }
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from the "currentpage" extra, with the class name as the default.
        // onPause reports the same name, so page start and end stay paired.
        if (extras != null) {
            MobclickAgent.onPageStart(extras.getString("currentpage", this.getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (extras != null) {
            MobclickAgent.onPageEnd(extras.getString("currentpage", this.getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }
}
