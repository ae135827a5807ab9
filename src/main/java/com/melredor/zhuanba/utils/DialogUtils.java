/*
 * Builds the app's dialogs, popup windows and banner strips that are drawn over the activity
 * content. Each factory inflates a layout, wraps it in a Dialog or PopupWindow with a theme, and
 * fills text and images from its arguments or from a BannerModle. Click listeners then call back
 * into the caller, dismiss, or pass control to BaseActivity methods such as handleBanner,
 * handleBannerClick and shareContent. Most factories return their dialog unshown so the caller
 * chooses when to show it, but createBannerDialog, createCategoryPopup and the banner strip
 * methods show or attach their views themselves, and several paths return null instead of a
 * dialog. The static clearTbSelected flag is state shared between createTbCallbackDialog, its
 * toggle and its dismiss listener.
 */
package com.melredor.zhuanba.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.adapter.BannerCategoryAdapter;
import com.melredor.zhuanba.bean.AppUpdateInfo;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.bean.SharePlatFormModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.melredor.zhuanba.view.BannerPopupWindow;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MyListView;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.jsbridge.JsBridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {
    /**
     * Decides whether the clipboard is cleared when the product callback dialog closes. It is
     * reset to true each time createTbCallbackDialog runs and is flipped by that dialog's clear
     * toggle, so only the latest dialog's choice is kept.
     */
    private static boolean clearTbSelected = true;

    /**
     * Read by the toggle and dismiss listeners of createTbCallbackDialog, and visible to other
     * classes in this package through the same static flag.
     */
    static boolean isClearTbSelected() {
        return clearTbSelected;
    }

    /**
     * 创建提交等待对话框
     */
    public static Dialog createCommitProgressDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.page_progress_bar_commit, null);
        // Only the rl_progressBar container becomes the dialog content, so anything outside it in
        // the inflated layout is not displayed.
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rl_progressBar);
        Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        // An outside touch does not close it, but the back key still cancels it because
        // setCancelable keeps its default of true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * 创建带有进度缓冲的等待对话框
     */
    public static Dialog createProgressDialog(Context context) {
        // Built the same way as createCommitProgressDialog but from the page_progress_bar layout;
        // the caller is responsible for showing and dismissing it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.page_progress_bar, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rl_progressBar);
        Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * @param context     context
     * @param msgText     提示内容
     * @param leftText    左边按钮内容 不能为空
     * @param rightText   右边按钮内容 不能为空
     * @param leftClick   左侧按钮点击事件
     * @param rightClick  右侧按钮点击事件
     * @return 确认取消对话框
     */
    public static Dialog createConfirmDialog(Context context, String msgText, String leftText,
                                             String rightText, View.OnClickListener leftClick,
                                             View.OnClickListener rightClick) {
        // Neither button dismisses the dialog by itself, so the two listeners must call dismiss. A
        // null listener leaves its button doing nothing.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_sure_no, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The title row is forced visible, but its text comes from the layout, not from the
        // arguments.
        v.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
        TextView msgTextView = (TextView) v.findViewById(R.id.tv_msg);
        // 设置对话框的取消按钮显示内容
        TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel);
        // 设置确定按钮显示内容
        TextView sureText = (TextView) v.findViewById(R.id.tv_sure);
        msgTextView.setText(msgText);
        cancelText.setText(leftText);
        sureText.setText(rightText);
        cancelText.setOnClickListener(leftClick);
        sureText.setOnClickListener(rightClick);
        return dialog;
    }

    /**
     * @param context     context
     * @param msgText     提示内容
     * @param title       提示文字
     * @param leftText    左边按钮内容 不能为空
     * @param rightText   右边按钮内容 不能为空
     * @param leftClick   左侧按钮点击事件
     * @param rightClick  右侧按钮点击事件
     * @return 确认取消对话框
     */
    public static Dialog createPermissionTipDialog(Context context, String msgText, String title, String leftText,
                                             String rightText, View.OnClickListener leftClick,
                                             View.OnClickListener rightClick) {
        // Unlike createConfirmDialog, the caller supplies the title text. Dismissal is again left
        // entirely to the two listeners.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_permission_tip, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView msgTextView = (TextView) v.findViewById(R.id.tv_msg);
        // 设置对话框的取消按钮显示内容
        TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel);
        // 设置确定按钮显示内容
        TextView sureText = (TextView) v.findViewById(R.id.tv_sure);
        TextView titleView = (TextView) v.findViewById(R.id.tv_title);
        msgTextView.setText(msgText);
        cancelText.setText(leftText);
        sureText.setText(rightText);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(leftClick);
        sureText.setOnClickListener(rightClick);
        return dialog;
    }

    public static Dialog createGoldCoinDialog(final Context context, String txt, String getMoney,
                                              String sureTxt, @Nullable View.OnClickListener sureClick) {
        // The screen size is read once, so the content is fixed to the size at creation time. The
        // animated card is then set to three quarters of that width (810 px on a 1080 px screen)
        // and centred in its parent.
        int widthPixels = ScreenUtils.getScreenWidth(context);
        int heightPixels = ScreenUtils.getScreenHeight(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_home_gold_coin_get_tip, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(widthPixels, heightPixels));
        final RelativeLayout animLayout = (RelativeLayout) v.findViewById(R.id.rl_anim);
        RelativeLayout.LayoutParams animParams = new RelativeLayout.LayoutParams(widthPixels * 3 / 4,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        animParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        animLayout.setLayoutParams(animParams);
        // Removes any animation already attached to the card, so it starts unanimated when the
        // dialog is shown.
        animLayout.clearAnimation();
        RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.rl_main);
        TextView txtView = (TextView) v.findViewById(R.id.tv_msg);
        TextView sureTxtView = (TextView) v.findViewById(R.id.tv_sure);
        TextView titleView = (TextView) v.findViewById(R.id.tv_title);
        // txt fills the message line, while getMoney goes into the title view.
        txtView.setText(txt);
        sureTxtView.setText(sureTxt);
        titleView.setText(getMoney);
        // With no click handler the dialog uses a compact form: the main block loses its margins
        // and gets 5 dp of top padding, the gold icon is hidden, and the confirm button plays the
        // same shrink-away exit as the close icon.
        if (sureClick == null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mainLayout.setPadding(0, CommonUtils.dpToPx(context, 5), 0, 0);
            v.findViewById(R.id.iv_gold).setVisibility(View.GONE);
            sureTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithAnimation(context, dialog, animLayout);
                }
            });
        } else {
            // With a caller handler the confirm button does not dismiss the dialog; the handler
            // must close it.
            sureTxtView.setOnClickListener(sureClick);
        }

        // The close icon always uses the animated exit, whether or not sureClick was given.
        v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation(context, dialog, animLayout);
            }
        });
        return dialog;
    }

    /**
     * Fades the card out and shrinks it to nothing over 700 ms toward a pivot near the top right
     * of its parent. The dialog is dismissed only from the animation end callback, so the window
     * stays until the animation has played.
     */
    private static void dismissWithAnimation(Context context, final Dialog dialog, RelativeLayout animLayout) {
        ScreenUtils.getScreenWidth(context);
        CommonUtils.dpToPx(context, 40);
        ScreenUtils.getScreenWidth(context);
        // The pivot X is 80% of the parent width, measured from the parent's left edge.
        float pivotXValue = 0.8f;
        // The pivot Y is a negative fraction of the parent height, which places the pivot above
        // the card. For a 1920 px screen, a 600 px card and 25 dp = 75 px, it is -((1920 - 600) /
        // 2 - 75) / 1920 = -585 / 1920, about -0.30. The card height is read here, so the card
        // must already be laid out.
        float pivotYValue = -((ScreenUtils.getScreenHeight(context) - animLayout.getHeight()) / 2.0f
                - CommonUtils.dpToPx(context, 25))
                / ScreenUtils.getScreenHeight(context);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scale = new ScaleAnimation(1, 0f, 1, 0f,
                Animation.RELATIVE_TO_PARENT, pivotXValue, Animation.RELATIVE_TO_PARENT, pivotYValue);
        // Passing true makes both animations share the set's interpolator; the 700 ms duration set
        // below applies to both children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scale);
        animationSet.setDuration(700);
        animLayout.startAnimation(animationSet);
        // The listener is attached after the animation starts, which still works because the end
        // callback comes on a later drawn frame.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Full-screen onboarding dialog that walks through gender, work and age. The context must be a
     * BaseActivity, because it is cast without a check below.
     */
    public static Dialog createUserPhotoDialog(final Context context, final Bundle bundle) {
        View userPhotoView = LayoutInflater.from(context).inflate(R.layout.dialog_user_photo, null);
        Dialog userPhotoDialog = new Dialog(context, R.style.loading_dialog_full_screen);
        View photoBg = userPhotoView.findViewById(R.id.rl_bg);
        // A bundle value of "1" for user_photo_bg swaps in the mohu_first background. Any other
        // value, or a missing key (read as "0"), keeps the layout's background.
        String isNight = bundle.getString("user_photo_bg", "0");
        if ("1".equals(isNight)) {
            photoBg.setBackgroundResource(R.drawable.mohu_first);
        }
        // Neither back nor an outside tap closes it. The only way out is finishing the steps,
        // which ends in bindAgeOptions opening MainActivity and finishing the activity.
        userPhotoDialog.setCanceledOnTouchOutside(false);
        userPhotoDialog.setCancelable(false);
        BaseActivity activity = (BaseActivity) context;
        userPhotoDialog.setContentView(userPhotoView, new LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth(activity),
                ScreenUtils.getScreenHeight(activity)));
        // The bundle is passed on so the final age step can forward it to MainActivity unchanged.
        bindUserPhotoOptions(context, userPhotoView, bundle);
        return userPhotoDialog;
    }

    /**
     * The three steps are wired independently, but each one reveals the next section, so the user
     * moves from gender to work to age.
     */
    private static void bindUserPhotoOptions(final Context context, View parentView, final Bundle bundle) {
        // 绑定性别点击事件
        bindGenderOptions(context, parentView);
        // 绑定职业选择事件
        bindWorkOptions(context, parentView);
        // 绑定年龄选择事件
        bindAgeOptions(context, parentView, bundle);
    }

    /**
     * Each of the three images selects one gender. A click first resets all three images and
     * labels to their default art and colour, then highlights the clicked one and reveals the work
     * section.
     */
    private static void bindGenderOptions(final Context context, View parentView) {
        final LinearLayout zhiyeLayout = (LinearLayout) parentView.findViewById(R.id.ll_zhiye);
        final ImageView iv_boy = (ImageView) parentView.findViewById(R.id.iv_boy);
        ImageView iv_girl = (ImageView) parentView.findViewById(R.id.iv_girl);
        ImageView iv_woman = (ImageView) parentView.findViewById(R.id.iv_woman);
        // The arrays are indexed together: position 0 is boy, 1 is girl and 2 is woman in every
        // array, including sexClickedBgs, sexDefaultBgs and textClickedColor.
        final ImageView[] ivSexViews = new ImageView[]{iv_boy, iv_girl, iv_woman};
        final int[] sexClickedBgs = {R.mipmap.user_photo_00, R.mipmap.user_photo_11,
                R.mipmap.user_photo_22};
        final int[] sexDefaultBgs = {R.mipmap.user_photo_000, R.mipmap.user_photo_111,
                R.mipmap.user_photo_222};
        TextView tv_boy = (TextView) parentView.findViewById(R.id.tv_boy);
        TextView tv_girl = (TextView) parentView.findViewById(R.id.tv_girl);
        TextView tv_woman = (TextView) parentView.findViewById(R.id.tv_woman);
        final TextView[] tvSexViews = new TextView[]{tv_boy, tv_girl, tv_woman};
        final int[] textClickedColor = {R.color.user_boy, R.color.user_girl, R.color.user_woman};
        for (int i = 0; i < ivSexViews.length; i++) {
            // index is copied into a final local so each listener keeps its own position rather
            // than sharing the loop variable.
            final int index = i;
            final ImageView[] imageViewArray = ivSexViews;
            final TextView[] textViewArray = tvSexViews;
            final int[] textClickedColor1 = textClickedColor;
            ImageView imageView = ivSexViews[index];
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < imageViewArray.length; j++) {
                        imageViewArray[j].setImageResource(sexDefaultBgs[j]);
                        textViewArray[j].setTextColor(context.getResources().getColor(R.color.user_name_clicked_default));
                    }
                    // The highlight is applied after the reset loop, otherwise the loop would
                    // overwrite it.
                    imageViewArray[index].setImageResource(sexClickedBgs[index]);
                    textViewArray[index].setTextColor(context.getResources().getColor(textClickedColor1[index]));
                    // isShown also depends on ancestor visibility, so the section is made visible
                    // only when it is not already on screen.
                    if (!zhiyeLayout.isShown()) {
                        zhiyeLayout.setVisibility(View.VISIBLE);
                    }
                    // Stored as a 1-based string, so boy saves "1", girl "2" and woman "3", the
                    // same codes createSexChooseDialog writes.
                    UserInfoModle.setUserSextype(context, (index + 1) + "");
                }
            });
        }
    }

    /**
     * Choosing one of the four work labels hides the ll_user_photo section, restyles all four
     * labels as unselected, marks the clicked one with the filled shape and white text, and
     * reveals the age section.
     */
    private static void bindWorkOptions(final Context context, View parentView) {
        final LinearLayout userPhotoLayout = (LinearLayout) parentView.findViewById(R.id.ll_user_photo);
        final LinearLayout ageLayout = (LinearLayout) parentView.findViewById(R.id.ll_age);
        TextView tv_student = (TextView) parentView.findViewById(R.id.tv_student);
        TextView tv_worker_new = (TextView) parentView.findViewById(R.id.tv_worker_new);
        TextView tv_worker = (TextView) parentView.findViewById(R.id.tv_worker);
        TextView tv_worker_other = (TextView) parentView.findViewById(R.id.tv_worker_other);
        final TextView[] workViewArray = new TextView[]{tv_student, tv_worker_new, tv_worker, tv_worker_other};
        for (int k = 0; k < workViewArray.length; k++) {
            final int index = k;
            workViewArray[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userPhotoLayout.isShown()) {
                        userPhotoLayout.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < workViewArray.length; i++) {
                        workViewArray[i].setBackgroundResource(R.drawable.shape_youhui_color_white_frame);
                        workViewArray[i].setTextColor(context.getResources().getColor(R.color.user_girl));
                    }
                    workViewArray[index].setBackgroundResource(R.drawable.shape_youhui_color_white_frame_clicked);
                    workViewArray[index].setTextColor(context.getResources().getColor(R.color.white));
                    if (!ageLayout.isShown()) {
                        ageLayout.setVisibility(View.VISIBLE);
                    }
                    // Saved as "1" to "4" in the order student, worker_new, worker, worker_other.
                    UserInfoModle.setUserWork(context, (index + 1) + "");
                }
            });
        }
    }

    /**
     * Age is the last step. A choice is restyled and stored, and when the context is a
     * BaseActivity it opens MainActivity with the original bundle and finishes the current
     * activity.
     */
    private static void bindAgeOptions(final Context context, View parentView, final Bundle bundle) {
        TextView tv_age_00 = (TextView) parentView.findViewById(R.id.tv_age_00);
        TextView tv_age_90 = (TextView) parentView.findViewById(R.id.tv_age_90);
        TextView tv_age_80 = (TextView) parentView.findViewById(R.id.tv_age_80);
        TextView tv_age_other = (TextView) parentView.findViewById(R.id.tv_age_other);
        final TextView[] views = new TextView[]{tv_age_00, tv_age_90, tv_age_80, tv_age_other};
        for (int k = 0; k < views.length; k++) {
            final int index = k;
            views[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < views.length; i++) {
                        views[i].setBackgroundResource(R.drawable.shape_youhui_color_white_frame);
                        views[i].setTextColor(context.getResources().getColor(R.color.user_girl));
                    }
                    views[index].setBackgroundResource(R.drawable.shape_youhui_color_white_frame_clicked);
                    views[index].setTextColor(context.getResources().getColor(R.color.white));
                    // Saved as "1" to "4" in the order tv_age_00, tv_age_90, tv_age_80,
                    // tv_age_other.
                    UserInfoModle.setUserAge(context, (index + 1) + "");
                    if (context instanceof BaseActivity) {
                        BaseActivity activity = (BaseActivity) context;
                        // The third argument, 0, is passed through unchanged to
                        // BaseActivity.openActivityWithBundle.
                        activity.openActivityWithBundle(MainActivity.class, bundle, 0);
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * @param context       context
     * @param msgText       提示内容
     * @param leftText      左边按钮内容 不能为空
     * @param rightText     右边按钮内容 不能为空
     * @param rightListener 右侧按钮点击事件
     * @return 确认取消对话框
     */
    public static Dialog createDismissableConfirmDialog(Context context, String msgText, String leftText,
                                                        String rightText, View.OnClickListener rightListener) {
        // Uses the same layout as createConfirmDialog, but the left button is wired here to
        // dismiss, so the caller supplies only the right-hand action.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_sure_no, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        v.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
        TextView msgTextView = (TextView) v.findViewById(R.id.tv_msg);
        // 设置对话框的取消按钮显示内容
        TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel);
        // 设置确定按钮显示内容
        TextView sureText = (TextView) v.findViewById(R.id.tv_sure);
        msgTextView.setText(msgText);
        cancelText.setText(leftText);
        sureText.setText(rightText);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureText.setOnClickListener(rightListener);
        return dialog;
    }

    /**
     * 退出对话框
     */
    public static Dialog createExitDialog(final Activity context, final BannerModle banner, View.OnClickListener cancelClick,
                                          View.OnClickListener surecClick) {
        // The content is three quarters of the screen width, and an outside tap closes the dialog.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 3 / 4,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 设置退出金额文本描述
        TextView exitTitle = (TextView) v.findViewById(R.id.tv_exit_title);
        // banner must not be null, because it is read here with no check.
        exitTitle.setText(banner.getBanner_title());
        // 定义dialog对话框的取消按钮
        TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(cancelClick);
        // 设置确定按钮显示内容
        final TextView sureText = (TextView) v.findViewById(R.id.tv_sure);
        // With no sub_name the buttons keep their usual roles. Otherwise the left button is
        // relabelled to confirm and runs surecClick, and the right button shows sub_name and opens
        // the banner.
        if (StringUtils.isEmpty(banner.getSub_name())) {
            sureText.setText("确定");
            sureText.setOnClickListener(surecClick);
            cancelText.setText("取消");
            cancelText.setOnClickListener(cancelClick);
        } else {
            cancelText.setText("确定");
            cancelText.setOnClickListener(surecClick);
            sureText.setText(banner.getSub_name());
            // Outside a BaseActivity the relabelled right button gets no listener, so tapping it
            // does nothing.
            if (context instanceof BaseActivity) {
                sureText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the banner through the activity and then closes the dialog;
                        // surecClick is not called on this path.
                        BaseActivity activity = (BaseActivity) context;
                        activity.handleBanner(banner);
                        dialog.dismiss();
                    }
                });
            }
        }
        return dialog;
    }

    /**
     * 退出弹窗的另一种样式
     */
    public static Dialog createExitDialogWithTips(final Activity context, final BannerModle banner, @Nullable String tipText,
                                                  @Nullable String cancelText, @Nullable String sureText,
                                                  View.OnClickListener cancelClick, View.OnClickListener surecClick,
                                                  boolean needBold) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        // Unlike createExitDialog, outside taps are ignored here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 3 / 4,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 设置退出金额文本描述
        if (!StringUtils.isEmpty(tipText)) {
            TextView exitTip = (TextView) v.findViewById(R.id.tv_exit_tip);
            exitTip.setText(tipText);
        }
        TextView exitTitle = (TextView) v.findViewById(R.id.tv_exit_title);
        String bannerTitle = banner.getBanner_title();
        // An empty banner title leaves the title view with its layout text.
        if (!StringUtils.isEmpty(bannerTitle)) {
            SpannableStringBuilder bannerTitleStyle = new SpannableStringBuilder();
            bannerTitleStyle.append(bannerTitle);
            // Bolds the characters at offsets 13 and 14 of the title, since the span end is
            // exclusive.
            if (needBold) {
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                bannerTitleStyle.setSpan(styleSpan, 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            exitTitle.setText(bannerTitleStyle);
        }
        final TextView subNameText = (TextView) v.findViewById(R.id.tv_action);
        // The action label appears only when the banner has a sub_name. It opens the banner
        // through BaseActivity.handleBanner and then dismisses the dialog.
        if (StringUtils.isEmpty(banner.getSub_name())) {
            subNameText.setVisibility(View.GONE);
        } else {
            subNameText.setVisibility(View.VISIBLE);
            subNameText.setText(banner.getSub_name());
            if (context instanceof BaseActivity) {
                subNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity activity = (BaseActivity) context;
                        activity.handleBanner(banner);
                        dialog.dismiss();
                    }
                });
            }
        }
        // 定义dialog对话框的取消按钮
        TextView cancelTextLabel = (TextView) v.findViewById(R.id.tv_cancel);
        if (!StringUtils.isEmpty(cancelText)) {
            cancelTextLabel.setText(cancelText);
        }
        // The cancel and sure listeners are wired whatever their labels are. Neither is wrapped
        // with a dismiss, so the caller's listeners must close the dialog.
        cancelTextLabel.setOnClickListener(cancelClick);
        TextView sureTextLabel = (TextView) v.findViewById(R.id.tv_sure);
        if (!StringUtils.isEmpty(sureText)) {
            sureTextLabel.setText(sureText);
        }
        sureTextLabel.setOnClickListener(surecClick);
        return dialog;
    }

    /**
     * Bottom sheet for choosing a gender. Each option writes its code and dismisses, and cancel
     * also dismisses, so the caller's dismiss listener runs after every path.
     */
    public static Dialog createSexChooseDialog(final Activity context, DialogInterface.OnDismissListener listener) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_sex_choose, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.tv_girl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes match bindGenderOptions: girl "2", boy "1", woman "3".
                UserInfoModle.setUserSextype(context, "2");
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.tv_boy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoModle.setUserSextype(context, "1");
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.tv_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoModle.setUserSextype(context, "3");
                dialog.dismiss();
            }
        });
        // The listener fires on every dismissal, so it cannot tell a choice from cancel and has to
        // read the stored value to learn what was picked.
        dialog.setOnDismissListener(listener);
        //将属性设置给窗体
        Window dialogWindow = dialog.getWindow();
        // The dialog is anchored to the bottom of the screen and uses the share sheet's window
        // animation.
        dialogWindow.setGravity(Gravity.BOTTOM);//显示在底部
        dialogWindow.setWindowAnimations(R.style.dialogShareAnim);
        // Full screen width is applied only for a BaseActivity; other activities keep the theme's
        // window width.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(activity);//宽度设置为屏幕
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    public static Dialog createBannerDialogFromModle(Context context, int width, BannerModle modle,
                                                     Bundle bundle) {
        // Wraps the single banner in a list so it goes through the same BannerUtil.pickBanner
        // selection as a list does.
        List<BannerModle> bannerList = new ArrayList<>();
        bannerList.add(modle);
        return createBannerDialog(context, width, bannerList, bundle);
    }

    /**
     * @param context    上下文
     * @param width      屏幕宽度
     * @param bannerList 弹窗数据
     * @param bundle     埋点信息
     * @return 弹窗
     */
    public static Dialog createBannerDialog(Context context, int width, List<BannerModle> bannerList, Bundle bundle) {
        // Returns null in every case except the plain dialog: no banner picked, a red packet, a
        // strip overlay, an image-less banner that is not a web page, or a full-screen web banner.
        // In the remaining case it builds a sized dialog, shows it itself and returns it.
        BannerModle bannerModle = BannerUtil.pickBanner(context, bannerList);
        // 无配置广告不显示
        if (bannerModle == null) {
            return null;
        }
        // 挑到红包
        if ("2".equals(bannerModle.getBanner_flag())) {
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                activity.openRedPacket(context, bannerModle, null);
            }
            return null;
        }
        // 插屏广告的三种样式  position 1:上方  2:下方  3:信息
        int position = getChapingShowPosition(bannerModle.getBanner_params());
        if (position > 0) {
            showBannerView((BaseActivity) context, bannerModle, position, width);
            return null;
        }
        HashMap<String, String> hashMap = JsonUtils.toMap(bannerModle.getBanner_params());
        boolean showWeb = false;
        // Without a picture the banner can only be shown as a web page, which needs sub_type "web"
        // and a non-empty sub_value. Any other image-less banner returns null.
        if (StringUtils.isEmpty(bannerModle.getBanner_pic())) {
            if ("web".equals(bannerModle.getSub_type()) && !StringUtils.isEmpty(bannerModle.getSub_value())) {
                showWeb = true;
            } else {
                return null;
            }
        }
        // 全屏模式的H5广告
        if (showWeb && "1".equals(hashMap.get("fullScreen")) && context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showHolidayDialog(bannerModle);
            return null;
        } else {
            // These keys all come from banner_params, and an absent key gives null. The three size
            // ratios below fall back to their defaults when missing or unparsable.
            final String closeAction = hashMap.get("need_close_action");
            final String redirect = hashMap.get("need_redirect");
            String heightProportion = hashMap.get("bannerheight");
            String heightProportion1 = hashMap.get("bannerheightratio");
            String widProportion = hashMap.get("bannerwidth");
            float heightP = 0f;
            try {
                if (!StringUtils.isEmpty(heightProportion)) {
                    heightP = Float.parseFloat(heightProportion);
                }
            } catch (Exception e) {
            }
            float heightP1 = 0f;
            try {
                if (!StringUtils.isEmpty(heightProportion1)) {
                    heightP1 = Float.parseFloat(heightProportion1);
                }
            } catch (Exception e) {
            }
            // bannerwidth is the ratio of the given width to the dialog width; the default 1.25
            // makes the dialog 80% of the given width.
            float widthP = 1.25f;
            try {
                if (!StringUtils.isEmpty(widProportion)) {
                    widthP = Float.parseFloat(widProportion);
                }
            } catch (Exception e) {
            }
            // For width 1080 with the defaults, w = 1080 / 1.25 = 864 and h = w = 864.
            // bannerheight "2" sets h = 1080 / 2 = 540 from the full width. bannerheightratio
            // "1.6" then overrides it with h = 864 / 1.6 = 540 from the dialog width. Any ratio of
            // zero or less is ignored.
            int w = (int) (width / widthP);
            int h = w;
            if (heightP > 0) {
                h = (int) (width / heightP);
            }
            if (heightP1 > 0) {
                h = (int) (w / heightP1);
            }
            // Image dialogs get an extra 28 dp of height on top of the computed value; web dialogs
            // do not.
            if (!showWeb) {
                h += CommonUtils.dpToPx(context, 28);
            }
            View v = LayoutInflater.from(context).inflate(R.layout.page_holiday_action, null);
            final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(v, new LinearLayout.LayoutParams(w, h));
            Window window = dialog.getWindow();
            // showType in banner_params selects the window animation; see getBannerAnimStyle.
            int animStyle = getBannerAnimStyle(bannerModle.getBanner_params());
            window.setWindowAnimations(animStyle);
            // 启动埋点信息
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                if (!activity.isFinishing()) {
                    activity.trackBundle(bannerModle, bundle, false);
                }
            }

            // A non-empty need_redirect or need_close_action makes the dialog ignore the back key,
            // so it closes only through the handlers below.
            if (!StringUtils.isEmpty(redirect) || !StringUtils.isEmpty(closeAction)) {
                dialog.setCancelable(false);
            }

            // 显示H5广告
            if (showWeb) {
                v.findViewById(R.id.iv_action).setVisibility(View.GONE);
                v.findViewById(R.id.iv_close).setVisibility(View.GONE);
                WebView wv_action = (WebView) v.findViewById(R.id.wv_action);
                wv_action.setVisibility(View.VISIBLE);
                // initWebView returns the configured view, which replaces the local reference
                // before the clients are set on it.
                wv_action = WebViewUtils.initWebView(wv_action, JsBridge.class, context);
                wv_action.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Showing is guarded by isFinishing and any exception is swallowed,
                        // because the page can finish after the activity has started closing.
                        try {
                            if (context instanceof BaseActivity) {
                                BaseActivity activity = (BaseActivity) context;
                                if (!activity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        if (url.startsWith("android://") && url.endsWith(".js")) {
                            try {
                                String[] parseResult = Uri.parse(url).getPath().split("/");
                                String last = parseResult[parseResult.length - 1];
                                InputStream inputStream = context.getAssets().open("js/" + last);
                                return new WebResourceResponse("text/javascript", "UTF-8", inputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
                wv_action.setWebChromeClient(new ActionWebChromeClient());
                // resolveBannerUrl returns null when a login is needed. In that case nothing is
                // loaded, and the dialog is never shown.
                String url = resolveBannerUrl(context, bannerModle.getSub_value());
                if (!StringUtils.isEmpty(url)) {
                    wv_action.loadUrl(url);
                }
            } else {
                final ImageNetView iv_action = (ImageNetView) v.findViewById(R.id.iv_action);
                View iv_close = v.findViewById(R.id.iv_close);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // need_close_action "1" runs the banner click and then closes; "2" runs
                        // the click but keeps the dialog open; any other value, or none, just
                        // closes. The "1" and "2" paths cast the context to BaseActivity without a
                        // check.
                        if (closeAction != null) {
                            if ("1".equals(closeAction)) {
                                BaseActivity baseActivity = (BaseActivity) context;
                                baseActivity.handleBannerClick(bannerModle, bundle);
                                dialog.dismiss();
                            } else if ("2".equals(closeAction)) {
                                BaseActivity baseActivity = (BaseActivity) context;
                                baseActivity.handleBannerClick(bannerModle, bundle);
                            } else {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // The image load drives the flow. On success, a need_redirect of "1" or "2" fires
                // the banner click at once without a tap; on failure the dialog is dismissed.
                ImageLoaderManager.getInstance().loadImage(context, bannerModle.getBanner_pic(), iv_action, new ImageCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        if (("1".equals(redirect) || "2".equals(redirect)) && context instanceof BaseActivity) {
                            BaseActivity activity = (BaseActivity) context;
                            activity.handleBannerClick(bannerModle, bundle);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        dialog.dismiss();
                    }
                });

                // A tap records a page_ad analytics event and runs the banner click. Outside a
                // BaseActivity a tap does nothing.
                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof BaseActivity) {
                            BaseActivity activity = (BaseActivity) context;
                            activity.trackAnalytics(context, "page_ad", "页面广告", "chaping", bannerModle.getBanner_title());
                            activity.handleBannerClick(bannerModle, bundle);
                            // With need_redirect "2" the dialog stays open after the click,
                            // matching the close-action "2" behaviour above.
                            if (!"2".equals(redirect)) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
            // Image dialogs are shown here immediately, not when the image finishes loading.
            // Outside a BaseActivity, or when the activity is finishing, the dialog is returned
            // unshown.
            if (!showWeb && context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
            return dialog;
        }
    }

    /**
     * 弹窗视图样式
     *
     * @param position       1:上方  2:下方  3:信息
     */
    public static View showBannerView(final BaseActivity activity, final BannerModle bannerModle, int position, int realScreenWid) {
        // Adds a banner strip as a child of the activity's content FrameLayout, not as a separate
        // window. Position 3 is delegated to showMessageBanner, 1 slides in from the top, and 2
        // sits above the bottom edge. Any exception is swallowed, and null is always returned.
        try {
            if (3 == position) {
                showMessageBanner(activity, bannerModle);
                return null;
            }
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            View contentView = decorView.findViewById(android.R.id.content);
            // Only a FrameLayout content view can host the overlay; otherwise nothing is shown.
            if (contentView instanceof FrameLayout) {
                final FrameLayout content = (FrameLayout) contentView;
                // bannerheight is the ratio of screen width to strip height: with realScreenWid
                // 1080 and "6", h = 180 px. Without it the strip is 70 dp tall. An unparsable
                // value throws, and the outer catch absorbs it, so no strip appears.
                String param = JsonUtils.getParam(bannerModle.getBanner_params(), "bannerheight");
                float heightP = 0f;
                if (!StringUtils.isEmpty(param)) {
                    heightP = Float.parseFloat(param);
                }
                final int h = heightP > 0 ? (int) (realScreenWid / heightP) : CommonUtils.dpToPx(activity, 70);

                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                // Both the top and bottom positions use the same item_chaping_top layout; only
                // gravity, margins and animation differ.
                int layoutId = R.layout.item_chaping_top;
                final View item = layoutInflater.inflate(layoutId, null);
                if (!StringUtils.isEmpty(bannerModle.getBanner_pic())) {
                    ImageNetView img = (ImageNetView) item.findViewById(R.id.inv_pic);
                    ViewGroup.LayoutParams params = img.getLayoutParams();
                    // The picture is a square five sevenths of the strip height, e.g. 5 * 180 / 7
                    // = 128 px for a 180 px strip with integer division.
                    params.height = 5 * h / 7;
                    params.width = params.height;
                    img.setLayoutParams(params);
                    img.setImageNetUrl(bannerModle.getBanner_pic());
                }
                if (!StringUtils.isEmpty(bannerModle.getBanner_bg())) {
                    ImageNetView bg_pic = (ImageNetView) item.findViewById(R.id.inv_bg);
                    bg_pic.setImageNetUrl(bannerModle.getBanner_bg());
                }
                TextView textView = (TextView) item.findViewById(R.id.tv_title);
                // The text size scales from 14 at the 70 dp reference height, using integer
                // arithmetic. At density 3 (70 dp = 210 px), a 300 px strip gives 14 * 300 / 210 =
                // 20.
                textView.setTextSize(14 * h / CommonUtils.dpToPx(activity, 70));
                textView.setText(bannerModle.getBanner_vicetitle());
                // A tap opens the banner and removes the strip at once. The animators keep running
                // and later call removeView on a view that is no longer a child.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleBanner(bannerModle);
                        content.removeView(item);
                    }
                });
                // A width of -1 is MATCH_PARENT, so the strip spans the full content width.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, h);
                if (1 == position) {
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    // Top strip timeline: it slides from -h (just above the top) to 30 dp down
                    // over 1 s, holds during the 3 s start delay of the second animator, slides
                    // back to -h over 1 s, and is then removed, about 5 s in all.
                    final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(item, "translationY", new float[]{-h, CommonUtils.dpToPx(activity, 30)});
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The return animator is created only when the entrance ends, so the
                            // hold is measured from the end of the slide-in.
                            final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(item, "translationY", new float[]{CommonUtils.dpToPx(activity, 30), -h});
                            objectAnimator1.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    content.removeView(item);
                                    objectAnimator1.cancel();
                                }
                            });
                            objectAnimator1.setDuration(1000L).setStartDelay(3000L);
                            objectAnimator1.start();
                            objectAnimator.cancel();
                        }
                    });
                    objectAnimator.setDuration(1000L).start();
                } else if (2 == position) {
                    // The bottom strip sits 55 dp above the bottom edge.
                    layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(activity, 55));
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    // The 0-to-0 translations never move the strip; they only count time: 1 s,
                    // then a 3 s delay and another 1 s, after which the strip is removed.
                    final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(item, "translationY", new float[]{0, 0});
                    objectAnimator1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(item, "translationY", new float[]{0, 0});
                            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    content.removeView(item);
                                    objectAnimator2.cancel();
                                }
                            });
                            objectAnimator2.setDuration(1000L).setStartDelay(3000L);
                            objectAnimator2.start();
                            objectAnimator1.cancel();
                        }
                    });
                    objectAnimator1.setDuration(1000L).start();
                }
                // Layout params are applied before addView so the strip takes the chosen gravity
                // and margins when it is attached.
                item.setLayoutParams(layoutParams);
                content.addView(item);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Message-style strip, 120 dp tall and pinned to the top, showing the picture, title and vice
     * title. It uses the same slide-in, 3 s hold and slide-out timeline as the top strip, and a
     * tap opens the banner and removes it. Failures are swallowed, and null is always returned.
     */
    public static View showMessageBanner(final BaseActivity activity, final BannerModle bannerModle) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            View contentView = decorView.findViewById(android.R.id.content);
            if (contentView instanceof FrameLayout) {
                final FrameLayout content = (FrameLayout) contentView;

                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                int layoutId = R.layout.item_chaping_msg;
                final View item = layoutInflater.inflate(layoutId, null);
                ImageNetView img = (ImageNetView) item.findViewById(R.id.inv_pic);
                // Unlike showBannerView, the picture URL is set without an emptiness check.
                img.setImageNetUrl(bannerModle.getBanner_pic());
                TextView textView = (TextView) item.findViewById(R.id.tv_title);
                textView.setText(bannerModle.getBanner_title());
                TextView vicetitle = (TextView) item.findViewById(R.id.tv_vicetitle);
                vicetitle.setText(bannerModle.getBanner_vicetitle());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleBanner(bannerModle);
                        content.removeView(item);
                    }
                });
                final int h = CommonUtils.dpToPx(activity, 120);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, h);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(item, "translationY", new float[]{-h, CommonUtils.dpToPx(activity, 30)});
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(item, "translationY", new float[]{CommonUtils.dpToPx(activity, 30), -h});
                        objectAnimator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                content.removeView(item);
                                objectAnimator1.cancel();
                            }
                        });
                        objectAnimator1.setDuration(1000L).setStartDelay(3000L);
                        objectAnimator1.start();
                        objectAnimator.cancel();
                    }
                });
                objectAnimator.setDuration(1000L).start();
                item.setLayoutParams(layoutParams);
                content.addView(item);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Adds request parameters to banner URLs that ask for them. A needMobileInfo= marker always
     * goes through ApiUrls.buildRequestUrl with an empty extra map. A needUserToken= marker does
     * so only when the URL lacks &usertoken= and the user is logged in; if the user is not logged
     * in, it opens LoginActivity and returns null. Other URLs are returned unchanged.
     */
    private static String resolveBannerUrl(Context context, String url) {
        // 原参数基础上添加移动信息参数
        if (url.contains("needMobileInfo=")) {
            HashMap<String, String> params = new HashMap<>();
            url = ApiUrls.buildRequestUrl(context, url, params);
        } else if (url.contains("needUserToken=")) {
            if (!url.contains("&usertoken=")) {
                if (UserInfoModle.isLogin(context)) {
                    HashMap<String, String> params = new HashMap<>();
                    url = ApiUrls.buildRequestUrl(context, url, params);
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return null;
                }
            }
        }
        return url;
    }

    /**
     * @return position 1:上方  2:下方  3:信息
     */
    private static int getChapingShowPosition(String params) {
        // Returns -1 when banner_params has no chapingshow key or an unrecognised value, which
        // createBannerDialog treats as the normal dialog path. "top" gives 1, "bottom" 2 and
        // "message" 3.
        int position = -1;
        HashMap<String, String> hashMap = JsonUtils.toMap(params);
        if (hashMap.size() > 0 && hashMap.containsKey("chapingshow")) {
            if ("top".equals(hashMap.get("chapingshow"))) {
                position = 1;
            } else if ("bottom".equals(hashMap.get("chapingshow"))) {
                position = 2;
            } else if ("message".equals(hashMap.get("chapingshow"))) {
                position = 3;
            }
        }
        return position;
    }

    /**
     * Maps showType to a window animation. A missing or unparsable value gives 0
     * (dialogWindowAnim), 1 gives dialogWindowAnim2, and any larger value, such as 5, is clamped
     * to 1.
     */
    private static int getBannerAnimStyle(String params) {
        HashMap<String, String> hashMap = JsonUtils.toMap(params);
        int showType = 0;
        if (hashMap.size() > 0 && hashMap.containsKey("showType")) {
            try {
                showType = Integer.parseInt(hashMap.get("showType"));
            } catch (Exception e) {
            }
        }
        int[] styles = new int[]{R.style.dialogWindowAnim, R.style.dialogWindowAnim2};
        if (showType >= styles.length) showType = 1;
        return styles[showType];
    }

    /**
     * 图片大图展示对话框
     */
    public static Dialog createImageShowDialog(Context content, String imgUrl, boolean useLocalImageLoader) {
        // Both the background and the image close the dialog on tap, as does an outside touch, so
        // any tap dismisses it.
        View v = LayoutInflater.from(content).inflate(R.layout.item_kdj_detail_image_show, null);
        final Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ImageNetView bg = (ImageNetView) v.findViewById(R.id.iv_kdj_detail);
        // The local loader path casts the context to Activity to read the screen width and targets
        // a height of 223 dp. The other path uses ImageLoaderManager with the
        // small_loadpic_empty_listpage placeholder.
        if (useLocalImageLoader) {
            ImageLoaderUtil.displayImage(bg, imgUrl, content, ScreenUtils.getScreenWidth((Activity) content), CommonUtils.dpToPx(content, 223));
        } else {
            ImageLoaderManager.getInstance().loadImage(content, imgUrl, R.drawable.small_loadpic_empty_listpage, bg);
        }
        v.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.iv_kdj_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * 分享弹出框
     */
    public static Dialog createShareDialog(final Context content, final ShareModle shareModle, String showShareTye) {
        // Builds a bottom share sheet whose buttons come from a comma-separated list of platform
        // ids. When exactly one platform is configured, the UI flag is "0" and the context is a
        // BaseActivity, it shares at once through shareContent and returns null instead of a
        // dialog.
        View v = LayoutInflater.from(content).inflate(R.layout.dialog_detail_share, null);
        final Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With a menu title or subtitle, the header is shown and the rule link hidden; an empty
        // subtitle hides only its own line. With neither, both the header and the close icon are
        // hidden.
        if (!StringUtils.isEmpty(shareModle.getMenuTitle()) || !StringUtils.isEmpty(shareModle.getMenuSubTitle())) {
            v.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvTitle.setText(shareModle.getMenuTitle());
            TextView tvViceTitle = (TextView) v.findViewById(R.id.tv_vice_title);
            if (!StringUtils.isEmpty(shareModle.getMenuSubTitle())) {
                tvViceTitle.setText(shareModle.getMenuSubTitle());
            } else {
                tvViceTitle.setVisibility(View.GONE);
            }
            v.findViewById(R.id.tv_more_rule).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.rl_title).setVisibility(View.GONE);
            v.findViewById(R.id.iv_close).setVisibility(View.GONE);
        }
        // The platform list is indexed by platform id: id n maps to sharePlatFormModles.get(n).
        final ArrayList<SharePlatFormModle> sharePlatFormModles = SharePlatFormModle.allPlatFormData();
        int[] mPlatForms;

        if (StringUtils.isEmpty(shareModle.getPlatform())) {
            // A model without its own platform list takes the app_share_platforms preference,
            // default "2,1". The shareModle passed in is modified in place.
            shareModle.setPlatform(PrefUtils.getString(content, "app_share_platforms", "2,1"));
        }
        {
            ArrayList<Integer> ids = new ArrayList<>();
            // Ids are parsed in order, and a non-numeric entry stops parsing at that point while
            // keeping the ids read before it; e.g. "2,x,1" yields [2].
            try {
                String platform = shareModle.getPlatform();
                String[] split = platform.split(",");
                // 解析分享平台配置
                if (split != null && split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        int id = Integer.parseInt(split[i]);
                        ids.add(id);
                    }
                }
            } catch (Exception e) {
            }
            // showShareTye "1" appends ids 6 and 7, and "2" appends only 6; e.g. "2,1" with type
            // "1" becomes [2, 1, 6, 7].
            if ("1".equals(showShareTye)) {
                ids.add(6);
                ids.add(7);
            }
            if ("2".equals(showShareTye)) {
                ids.add(6);
            }
            // An empty result falls back to the fixed list 2, 1, 0, 4, 5.
            if (ids.size() > 0) {
                mPlatForms = new int[ids.size()];
                for (int i = 0; i < mPlatForms.length; i++) {
                    mPlatForms[i] = ids.get(i);
                }
            } else {
                mPlatForms = new int[]{2, 1, 0, 4, 5};
            }
        }
        // showMedia and shareUIShowFlag fall back to their preferences in the same way, defaulting
        // to "0" and "1". They are filled before the direct-share check, which reads both.
        if (StringUtils.isEmpty(shareModle.getShowMedia())) {
            shareModle.setShowMedia(PrefUtils.getString(content, "app_share_type", "0"));
        }
        if (StringUtils.isEmpty(shareModle.getShareUIShowFlag())) {
            shareModle.setShareUIShowFlag(PrefUtils.getString(content, "app_share_ui_show_flag", "1"));
        }
        int length = mPlatForms.length;
        if (1 == length && "0".equals(shareModle.getShareUIShowFlag())
                && content instanceof BaseActivity) {
            int type = mPlatForms[0];
            BaseActivity baseActivity = (BaseActivity) content;
            final SharePlatFormModle platFormModle = sharePlatFormModles.get(type);
            baseActivity.shareContent(shareModle, platFormModle.getShare_media(), shareModle.getShowMedia());
            return null;
        }
        // Seven slots in layout order, which is also the order platforms are assigned to them.
        TextView[] tvs = new TextView[]{
                (TextView) v.findViewById(R.id.tv_weixin),
                (TextView) v.findViewById(R.id.tv_weixin_circle),
                (TextView) v.findViewById(R.id.tv_sina),
                (TextView) v.findViewById(R.id.tv_save_circle),
                (TextView) v.findViewById(R.id.tv_qq),
                (TextView) v.findViewById(R.id.tv_qq_zone),
                (TextView) v.findViewById(R.id.tv_decode_circle),
        };
        // Up to four platforms hide the second row. Five or six use a six-slot list without
        // tv_save_circle; seven use every slot.
        if (length <= 4) {
            v.findViewById(R.id.ll_second).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.ll_second).setVisibility(View.VISIBLE);
            if (length < 7) {
                tvs = new TextView[]{
                        (TextView) v.findViewById(R.id.tv_weixin),
                        (TextView) v.findViewById(R.id.tv_weixin_circle),
                        (TextView) v.findViewById(R.id.tv_sina),
                        (TextView) v.findViewById(R.id.tv_qq),
                        (TextView) v.findViewById(R.id.tv_qq_zone),
                        (TextView) v.findViewById(R.id.tv_decode_circle),
                };
            }

        }
        // Fills the first length slots with the platform name, icon and click action from
        // SharePlatFormModle, then hides the rest; e.g. four ids fill four slots and hide the
        // remaining three.
        for (int i = 0; i < length; i++) {
            TextView tv = tvs[i];
            int mPlatForm = mPlatForms[i];
            final SharePlatFormModle platFormModle = sharePlatFormModles.get(mPlatForm);
            tv.setText(platFormModle.getPlatFormName());
            Drawable top = content.getResources().getDrawable(platFormModle.getPlatFromIcon());
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first or the icon would draw with empty bounds.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tv.setCompoundDrawables(null, top, null, null);
            // Each platform action receives the dialog so it can close it after sharing.
            tv.setOnClickListener(platFormModle.getPlatformClickAction(content, shareModle, dialog));
            tv.setVisibility(View.VISIBLE);
        }
        if (length < tvs.length) {
            for (int i = length; i < tvs.length; i++) {
                TextView tv = tvs[i];
                tv.setVisibility(View.GONE);
            }
        }
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);//显示在底部
        dialogWindow.setWindowAnimations(R.style.dialogShareAnim);
        // Full screen width is applied only for a BaseActivity, as in createSexChooseDialog.
        if (content instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) content;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(activity);//宽度设置为屏幕
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * 加入超级券提示对话框
     */
    public static Dialog createSuperQuanTipDialog(Context context, String iconUrl, String msg, final int width,
                                                  final int action, final Handler handler) {
        // The dialog depends on the icon load. On success the message slides in from -width to its
        // place over 1 s, and 1 s after that the handler receives an empty message with the given
        // action code. On failure the dialog is dismissed and no message is sent.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_super_quan_tip, null);
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        final TextView tvMsg = (TextView) v.findViewById(R.id.tv_lin_quan_tip);
        // An empty msg keeps the layout's default tip text.
        if (!StringUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
        ImageNetView ivIcon = (ImageNetView) v.findViewById(R.id.inv_mall_icon);
        ImageLoaderManager.getInstance().loadImage(context, iconUrl, ivIcon, new ImageCallback<Drawable>() {

            @Override
            public void onSuccess(Drawable result) {
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvMsg, "translationX", new float[]{-width, 0});
                objectAnimator.setDuration(1000L);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        handler.sendEmptyMessageDelayed(action, 1000);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                });
                objectAnimator.start();
            }

            @Override
            public void onFailure(Throwable t) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        int animStyle = R.style.dialogWindowAnim;
        dialogWindow.setWindowAnimations(animStyle);
        return dialog;
    }

    /**
     * 自动更新对话框
     *
     * @param context     上下文
     * @param onClick     更新
     * @param cancelClick 后期更新
     * @return 对话框
     */
    public static Dialog createAutoUpdateDialog(Context context, AppUpdateInfo updateInfo,
                                                View.OnClickListener onClick,
                                                View.OnClickListener cancelClick) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_auto_update, null);
        // Neither back nor an outside touch closes it. Its width is two thirds of the screen, read
        // by casting the context to Activity.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth((Activity) context) * 2 / 3,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 设置更新提示
        TextView tv_update_log = (TextView) v.findViewById(R.id.tv_auto_update_message);
        // 点击升级
        TextView tv_update = (TextView) v.findViewById(R.id.tv_auto_update_btn);
        // 设置关闭按钮
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        // An empty change log is replaced by a default line. The log view scrolls, so long logs
        // stay readable in the fixed layout.
        if (StringUtils.isEmpty(updateInfo.getAppChangeLog())) {
            tv_update_log.setText("下载新版本，更多精彩等着你");
        } else {
            tv_update_log.setText(updateInfo.getAppChangeLog());
        }
        tv_update_log.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_update.setText("立即更新");
        tv_update.setOnClickListener(onClick);
        int appUpdateFlag = updateInfo.getAppUpdateFlag();
        // Flag 1 is a forced update: the close icon is made invisible and gets no listener, so
        // updating is the only action left.
        if (1 == appUpdateFlag) {
            // 强制更新
            iv_close.setVisibility(View.INVISIBLE);
        } else {
            iv_close.setOnClickListener(cancelClick);
        }
        return dialog;
    }

    /**
     * 社区分类选择框
     */
    public static PopupWindow createCategoryPopup(Activity activity, ViewGroup parent,
                                                  List<BannerModle> bannerModles, AdapterView.OnItemClickListener itemClickListener) {
        // Inflated against parent without attaching, so the root gets layout params that match the
        // parent's type.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_dynamic_category_popup, parent, false);
        MyListView lv_comment_category = (MyListView) view.findViewById(R.id.lv_comment_category);
        BannerCategoryAdapter categoryAdapter = new BannerCategoryAdapter(activity);
        // The adapter is filled only from a non-empty list; otherwise the popup shows an empty
        // list.
        if ((bannerModles != null) && (bannerModles.size() > 0)) {
            categoryAdapter.clear();
            categoryAdapter.addBanners(bannerModles);
        }
        lv_comment_category.setAdapter(categoryAdapter);
        lv_comment_category.setOnItemClickListener(itemClickListener);
        PopupWindow popupWindow = null;
        // Rows are assumed to be 50 dp tall. If count × 50 dp exceeds half the screen height, the
        // popup is capped at half height; otherwise it wraps its content. For example, 12 rows at
        // density 3 are 1800 px against 960 px (half of 1920), so the height becomes 960.
        if (CommonUtils.dpToPx(activity, 50) * lv_comment_category.getCount() > CommonUtils.getScreenHeight(activity) / 2) {
            popupWindow = new BannerPopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.getScreenHeight(activity) / 2);
        } else {
            popupWindow = new BannerPopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches reach the popup and dismiss it.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setAnimationStyle(R.style.popAnimation);
        // The popup is shown at the bottom of parent right away. The activity window is dimmed to
        // 0.4 while it is open and set back to 1.0 by the dismiss listener.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.4f, activity);
        final PopupWindow finalPopupWindow = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f, activity);
            }
        });
        // tv_dismiss_pop closes through dismiss, so the same listener restores the window alpha.
        TextView tv_dismiss_pop = (TextView) view.findViewById(R.id.tv_dismiss_pop);
        tv_dismiss_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalPopupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha  透明度
     * @param activity activity
     */
    public static void setWindowAlpha(Float bgAlpha, Activity activity) {
        // Changes the alpha of the whole activity window. FLAG_DIM_BEHIND is added on every call
        // and never cleared here.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public static void showDialogSafely(final Dialog dialog) {
        // Shows only when the dialog, its context and its window exist and, for an activity
        // context, that activity is not finishing; otherwise it returns without showing.
        if (dialog != null && dialog.getContext() != null && dialog.getWindow() != null) {
            if (dialog.getContext() instanceof Activity) {
                Activity activity = (Activity) dialog.getContext();
                if (activity.isFinishing()) return;
            }
            dialog.show();
        }
    }

    public static void cancelDialogSafely(final Dialog dialog) {
        // cancel runs any cancel listener and then dismisses. The isShowing check skips dialogs
        // that are already closed, and null is accepted.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public static void dismissPopupSafely(PopupWindow popupWindow) {
        // Null and already hidden popups are ignored, so this can be called more than once.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private static BannerModle pickBannerToShow(Context context, List<BannerModle> bannerModles) {
        BannerModle modle = null;
        if (bannerModles != null && bannerModles.size() > 0) {
            boolean isChaPingArticleShowed = false;
            String articleIds = "chaping_showed_data";
            String sp = PrefUtils.getString(context, articleIds, "");
            if (!StringUtils.isEmpty(sp)) {
                if (sp.startsWith(DateUtils.formatNow("yyyy-MM-dd"))) {
                    isChaPingArticleShowed = true;
                } else {
                    PrefUtils.putString(context, articleIds, "");
                }
            }
            // 新用户优先返回 banner_flag 为 1 的数据
            String new_user = PrefUtils.getString(context, "new_user", "0");
            if ("1".equals(new_user)) {
                for (BannerModle bannerModle : bannerModles) {
                    if ("1".equals(bannerModle.getBanner_flag())) {
                        return bannerModle;
                    }
                }
            }

            for (BannerModle bannerModle : bannerModles) {
                if ("1".equals(bannerModle.getBanner_flag())) {
                    continue;
                }
                if (StringUtils.isEmpty(bannerModle.getArticle_id())) {
                    return bannerModle;
                }
                // 当天已展示过的文章插屏跳过
                if (isChaPingArticleShowed && sp.contains(bannerModle.getArticle_id())) {
                    continue;
                }
                return bannerModle;
            }
            return !"1".equals(bannerModles.get(0).getBanner_flag()) ? bannerModles.get(0) : modle;
        }
        return null;
    }

    /**
     * 带图片和标题的回调弹窗
     */
    public static Dialog createCallbackDialog(Activity content, String bannerTitle, String nickName, String userImg,
                                              View.OnClickListener onClickListener, View.OnClickListener cancelClickListener) {
        View view = LayoutInflater.from(content).inflate(R.layout.dialog_callback_layout, null);
        Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);

        int screenWidth = CommonUtils.getScreenWidth(content);

        // Screens wider than 900 px get three fifths of the width, narrower ones two thirds; e.g.
        // 1080 px gives 648 and 720 px gives 480.
        if (screenWidth > 900) {
            dialog.setContentView(view, new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(content) * 3 / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            dialog.setContentView(view, new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(content) * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        ImageNetView userImgView = (ImageNetView) view.findViewById(R.id.inv_image);
        userImgView.setImageNetUrl(userImg);
        userImgView.setMaxWidth(view.getWidth());
        userImgView.setMaxHeight(ScreenUtils.getScreenHeight(content) / 2);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        // An empty title or nickname hides that line instead of showing blank text.
        if (StringUtils.isEmpty(bannerTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(bannerTitle);
        }
        TextView viceTitle = (TextView) view.findViewById(R.id.tv_vice_title);
        if (StringUtils.isEmpty(nickName)) {
            viceTitle.setVisibility(View.GONE);
        } else {
            viceTitle.setText(nickName);
        }
        TextView tv_go_btn = (TextView) view.findViewById(R.id.tv_go_btn);
        // Both buttons are left to the caller's listeners; nothing here dismisses the dialog.
        tv_go_btn.setOnClickListener(onClickListener);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(cancelClickListener);
        return dialog;
    }

    public static Dialog createTbCallbackDialog(final Activity content, final BannerModle bannerModle,
                                                View.OnClickListener surecClick,
                                                View.OnClickListener cancelClick) {
        // The shared flag starts at true for each new dialog, matching the selected image set
        // below.
        clearTbSelected = true;
        View v = LayoutInflater.from(content).inflate(R.layout.dialog_tb_callback, null);
        final Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView bannerTitle = (TextView) v.findViewById(R.id.tv_title);
        if (StringUtils.isEmpty(bannerModle.getBanner_title())) {
            bannerTitle.setVisibility(View.GONE);
        } else {
            bannerTitle.setVisibility(View.VISIBLE);
            bannerTitle.setText(bannerModle.getBanner_title());
        }
        ImageNetView img = (ImageNetView) v.findViewById(R.id.inv_image);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_goods_title);
        TextView tv_price = (TextView) v.findViewById(R.id.tv_manjian_price);
        TextView tv_oldprice = (TextView) v.findViewById(R.id.tv_item_price);
        TextView tv_buyfee = (TextView) v.findViewById(R.id.tv_real_price);
        TextView tv_close = (TextView) v.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(cancelClick);
        final TextView tv_buy = (TextView) v.findViewById(R.id.tv_buy);
        if (!StringUtils.isEmpty(bannerModle.getBanner_vicetitle())) {
            tv_buy.setText(bannerModle.getBanner_vicetitle());
        }
        tv_buy.setOnClickListener(surecClick);
        final ImageView clearTbIv = (ImageView) v.findViewById(R.id.iv_clear_tb);
        clearTbIv.setImageResource(R.drawable.clear_tb_selected);
        LinearLayout ll_clear = (LinearLayout) v.findViewById(R.id.ll_clear);
        // Each tap flips the shared flag and swaps the icon, so clear_tb_selected is shown exactly
        // when the flag is true.
        ll_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClearTbSelected()) {
                    clearTbIv.setImageResource(R.drawable.clear_tb_select);
                } else {
                    clearTbIv.setImageResource(R.drawable.clear_tb_selected);
                }
                clearTbSelected = !isClearTbSelected();
            }
        });
        // The iv_close icon dismisses directly, while tv_close runs cancelClick. Either way the
        // dismiss listener below handles the clipboard if the dialog closes.
        v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tb 商品信息放入postModle中
        String postModel = bannerModle.getBanner_postModel();
        if (!StringUtils.isEmpty(postModel)) {
            try {
                JSONObject jsonObject = new JSONObject(postModel);
                YouHuiListModle itemModle = JsonUtils.parseObject(jsonObject, YouHuiListModle.class);
                // 商品图片
                if (StringUtils.isEmpty(itemModle.getArticle_pic())) {
                    v.findViewById(R.id.fl_img).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.fl_img).setVisibility(View.VISIBLE);
                    img.setImageNetUrlWithDefaultHold(itemModle.getArticle_pic());
                }
                // 商品名称
                if (StringUtils.isEmpty(itemModle.getArticle_title())) {
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(itemModle.getArticle_title());
                }
                // 商品原价
                if (StringUtils.isEmpty(itemModle.getArticle_oldPrice_title())) {
                    if (StringUtils.isEmpty(itemModle.getArticle_oldPrice())) {
                        tv_oldprice.setVisibility(View.GONE);
                    } else {
                        tv_oldprice.setVisibility(View.VISIBLE);
                        tv_oldprice.setText(itemModle.getArticle_oldPrice());
                    }
                } else {
                    tv_oldprice.setVisibility(View.VISIBLE);
                    tv_oldprice.setText(itemModle.getArticle_oldPrice_title() + " " + itemModle.getArticle_oldPrice());
                }
                // 商品满减价
                if (StringUtils.isEmpty(itemModle.getArticle_price())) {
                    tv_price.setVisibility(View.GONE);
                } else {
                    tv_price.setVisibility(View.VISIBLE);
                    tv_price.setText(itemModle.getArticle_price());
                }
                // 真实金额
                String title = itemModle.getArticle_buyFee_title();
                String fee = itemModle.getArticle_buyFee();
                // Title and fee are combined by SpannableTextUtils with a bold prefix; the
                // empty-field handling there decides what the view shows.
                SpannableTextUtils.setBoldPrefixText(title, fee, tv_buyfee);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On any dismissal the flag decides the clipboard: true clears it, and false saves its
        // current text under save_copy_tb_callback in preferences.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isClearTbSelected()) {
                    // 剪切板清空
                    CommonUtils.clearClipboard(content);
                } else {
                    // 保存剪切板数据用于再次唤醒
                    PrefUtils.putString(content, "save_copy_tb_callback",
                            CommonUtils.getClipboardText(content));
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 领取红包弹窗
     */
    public static Dialog createRedPacketCallbackDialog(Activity content, BannerModle bannerModle,
                                                       View.OnClickListener onClickListener, View.OnClickListener cancelClickListener) {
        View view = LayoutInflater.from(content).inflate(R.layout.dialog_callback_redpacket, null);
        Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);
        // Content wraps in both directions, so the red packet image sets the dialog size.
        dialog.setContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageNetView picView = (ImageNetView) view.findViewById(R.id.inv_redpacket);
        // Only a non-empty URL starting with http is loaded; anything else shows the bundled
        // copy_redpocket image.
        if (StringUtils.isEmpty(bannerModle.getBanner_pic()) || !bannerModle.getBanner_pic().startsWith("http")) {
            picView.setImageResource(R.drawable.copy_redpocket);
        } else {
            picView.setImageNetUrl(bannerModle.getBanner_pic());
        }
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        if (!StringUtils.isEmpty(bannerModle.getBanner_title())) {
            title.setText(bannerModle.getBanner_title());
        }
        TextView viceTitle = (TextView) view.findViewById(R.id.tv_vice_title);
        if (!StringUtils.isEmpty(bannerModle.getBanner_vicetitle())) {
            viceTitle.setText(bannerModle.getBanner_vicetitle());
        }
        TextView tv_go_btn = (TextView) view.findViewById(R.id.tv_go_btn);
        // Both buttons are left to the caller's listeners, and neither closes the dialog here.
        tv_go_btn.setOnClickListener(onClickListener);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(cancelClickListener);
        return dialog;
    }

    /**
     * 领取红包结果弹窗
     */
    public static Dialog createRedPocketResultDialog(Activity content, BannerModle bannerModle, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(content).inflate(R.layout.dialog_red_pocket_result, null);
        final Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);
        // The width is screen / 5 * 3 with the division done first: 1080 gives 216 * 3 = 648.
        dialog.setContentView(view, new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(content) / 5 * 3, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageNetView imageNetView = (ImageNetView) view.findViewById(R.id.inv_bg);
        // The maximum size of the background image is capped at the screen size.
        imageNetView.setMaxWidth(ScreenUtils.getScreenWidth(content));
        imageNetView.setMaxHeight(ScreenUtils.getScreenHeight(content));
        imageNetView.setImageNetUrl(bannerModle.getBanner_bg());
        TextView textView = (TextView) view.findViewById(R.id.iv_btn);
        textView.setOnClickListener(onClickListener);
        View ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /***
     * 跳转loading页
     */
    public static Dialog createSkipLoadingDialog(final BaseActivity baseActivity, int appIcon, int appName, Runnable jumpHandler) {
        View v = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_skip_loading, null);
        final Dialog dialog = new Dialog(baseActivity, R.style.loading_dialog_tran);
        dialog.setContentView(v, new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(baseActivity) * 2 / 3,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Back finishes the host activity. Returning false lets the dialog still process the key,
        // so it is also cancelled.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 关闭界面
                    baseActivity.finish();
                }
                return false;
            }
        });
        ImageNetView imageView = (ImageNetView) v.findViewById(R.id.inv_skip_app);
        imageView.setImageResource(appIcon);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText(appName);
        final ImageView litleView = (ImageView) v.findViewById(R.id.iv_loading_point);
        // The dot moves right by the skip_to_tb_width dimension minus 7.5 dp over 2.5 s and stays
        // at its end point. Because it is set with setAnimation, it starts on the view's first
        // drawn frame, i.e. once the dialog is shown.
        final TranslateAnimation animation = new TranslateAnimation(0,
                baseActivity.getResources().getDimension(R.dimen.skip_to_tb_width) - CommonUtils.dpToPx(baseActivity, 7.5f),
                0, 0);
        animation.setDuration(2500);
        animation.setFillAfter(true);
        litleView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The jump runs after the dot finishes its travel, posted through runOnUiThread so
                // it runs on the main thread.
                baseActivity.runOnUiThread(jumpHandler);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the dot when the dialog closes before the animation has finished.
                if (animation != null) {
                    // 停止移动动画
                    litleView.clearAnimation();
                }
            }
        });
        return dialog;
    }

    /**
     * 分享赚钱成功对话框
     */
    public static Dialog createShareAwardDialog(Context context, @Nullable String title, @Nullable String money,
                                                View.OnClickListener lickListener, boolean need_title1) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_award_success, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        // With an empty title, the title line stays only when need_title1 is true, keeping its
        // layout text. need_title1 also reveals tv_title1 with its layout text.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            if (!need_title1) {
                titleView.setVisibility(View.GONE);
            }
        }
        if (need_title1) {
            view.findViewById(R.id.tv_title1).setVisibility(View.VISIBLE);
        }

        TextView money_view = (TextView) view.findViewById(R.id.tv_money);
        // An empty amount hides the money line rather than showing blank text.
        if (!StringUtils.isEmpty(money)) {
            money_view.setText(money);
        } else {
            money_view.setVisibility(View.GONE);
        }

        TextView sureView = (TextView) view.findViewById(R.id.tv_sure);
        // Without a listener the button does nothing; the dialog never dismisses itself here.
        if (lickListener != null) {
            sureView.setOnClickListener(lickListener);
        }
        Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        // The width is screen / 3 * 2 with the division first, e.g. 1080 gives 720.
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(context) / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * 分享赚钱成功对话框
     */
    public static Dialog createShareAwardMoneyDialog(Context context, @Nullable String title, String need_title1,
                                                     @Nullable String money, View.OnClickListener lickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_award_success, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        // Differs from createShareAwardDialog: an empty title always hides the title line, and
        // need_title1 is the actual text for tv_title1, which is hidden when empty.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView viceTitleView = (TextView) view.findViewById(R.id.tv_title1);
        if (!StringUtils.isEmpty(need_title1)) {
            viceTitleView.setVisibility(View.VISIBLE);
            viceTitleView.setText(need_title1);
        } else {
            viceTitleView.setVisibility(View.GONE);
        }

        TextView money_view = (TextView) view.findViewById(R.id.tv_money);
        if (!StringUtils.isEmpty(money)) {
            money_view.setText(money);
        } else {
            money_view.setVisibility(View.GONE);
        }

        TextView sureView = (TextView) view.findViewById(R.id.tv_sure);
        if (lickListener != null) {
            sureView.setOnClickListener(lickListener);
        }
        Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(context) / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * 创建简单适配ListView的弹窗
     */
    public static PopupWindow createSimplePopupList(Context context, ViewGroup group, List<String> itemDescList,
                                                    AdapterView.OnItemClickListener ItemClickListener) {
        // Full-screen popup listing the given strings. Tapping rl_pop dismisses it, while item
        // clicks go only to the caller's listener. It is returned unshown.
        View v = LayoutInflater.from(context).inflate(R.layout.item_pop_list, group, false);
        MyListView popList = (MyListView) v.findViewById(R.id.mlv_pop_list);
        PopupListAdapter popupListAdapter = new PopupListAdapter(context, itemDescList);
        popList.setAdapter(popupListAdapter);
        popList.setOnItemClickListener(ItemClickListener);
        final PopupWindow popupWindow = new BannerPopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches reach the popup and dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部可关闭pop
        popupWindow.setOutsideTouchable(true);
        // 设置pop获取焦点，如果为false点击返回按钮会退出Activity
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popAnimation);

        v.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * 直接分享图片列表到微信朋友圈
     *
     * @param context
     * @param urls
     */
    public static boolean shareImagesToWeChat(final Context context, String[] urls, final ShareModle shareModle) {
        // Downloads the images asynchronously, copies each into the device gallery, and sends them
        // all in one multi-item share to a fixed component. It returns true once the download task
        // starts and false if setup throws; the share itself happens later in the callback.
        try {
            final Dialog dialog = createSimpleProgressDialog(context);
            dialog.show();
            // A null list falls back to the share model's single image.
            if (urls == null) {
                urls = new String[]{shareModle.getImg()};
            }
            // 需要分享朋友圈的图片列表
            if (urls != null && urls.length > 0) {
                final ArrayList<String> imagesL = new ArrayList<>();
                for (String url : urls) {
                    // The local path keeps the file name from the last slash: for .../img/a.jpg
                    // the destination is DETAIL_IMAGES_LOCATION + "/a.jpg", the same folder handed
                    // to ImageDownloadTask below.
                    String dest = Constdata.DETAIL_IMAGES_LOCATION + url.substring(url.lastIndexOf("/"));
                    imagesL.add(dest);
                }
                FileUtils2.ImageDownloadTask.ImageDownloadCallback callback = new FileUtils2.ImageDownloadTask.ImageDownloadCallback() {

                    @Override
                    public void onResult(Boolean downloadState) {
                        if (downloadState) {
                            Intent intent = new Intent();
                            // The intent names the target package and activity exactly through
                            // ComponentName, and carries the images as a list of stream URIs.
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("image/*");
                            ArrayList<Uri> imageUris = new ArrayList<Uri>();
                            for (String imagesLocalUrl : imagesL) {
                                // 保存为本地图片
                                String saveImageToGallery = saveImageToGallery(context, imagesLocalUrl, shareModle);
                                if (StringUtils.isEmpty(saveImageToGallery)) {
                                    continue;
                                }
                                Uri uri = Uri.parse(saveImageToGallery);
                                imageUris.add(uri);
                            }
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            // The caption is the share text, with " 查看详情>> " and the URL appended
                            // when a URL exists.
                            String description = StringUtils.isEmpty(shareModle.getUrl()) ? shareModle.getText() :
                                    shareModle.getText() + " 查看详情>> " + shareModle.getUrl();
                            intent.putExtra("Kdescription", description);
                            context.startActivity(intent);
                        } else {
                            // A failed download shows a toast and sends nothing.
                            ToastUtils.showDefaultToast(context, "此内容不支持分享");
                        }
                        // The progress dialog is closed after either outcome.
                        dialog.dismiss();
                    }
                };
                FileUtils2.ImageDownloadTask downloadTask = new FileUtils2.ImageDownloadTask(Constdata.DETAIL_IMAGES_LOCATION);
                downloadTask.setCallback(callback);
                downloadTask.execute(urls);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static Dialog createSimpleProgressDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Unlike the two progress dialogs above, the whole inflated view becomes the content.
        View v = inflater.inflate(R.layout.page_progress_simple_bar, null);
        Dialog dialog = new Dialog(context, R.style.loading_dialog_tran);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * 把图片保存到本地相册
     */
    private static String saveImageToGallery(Context context, String url, ShareModle shareModle) {
        // Inserts the file into MediaStore with the share title and text as its name and
        // description. A missing file is logged and an empty string is returned, which the caller
        // skips.
        String insertImage = "";
        try {
            insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    url, shareModle.getTitle(), shareModle.getText());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return insertImage;
    }

    /**
     * 创建带有图片的默认提示红包框
     */
    public static Dialog createRedPocketImageDialog(Activity activity, int res, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_red_pocket_result, null);
        final Dialog dialog = new Dialog(activity, R.style.loading_dialog_tran);
        // The width is screen / 5 * 4, e.g. 1080 gives 864. The image comes from a local resource
        // rather than a URL.
        dialog.setContentView(view, new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(activity) / 5 * 4, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageNetView inv_bg = (ImageNetView) view.findViewById(R.id.inv_bg);
        inv_bg.setMaxWidth(ScreenUtils.getScreenWidth(activity));
        inv_bg.setMaxHeight(ScreenUtils.getScreenHeight(activity));
        inv_bg.setImageResource(res);
        TextView textView = (TextView) view.findViewById(R.id.iv_btn);
        textView.setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createRedPocketImageDialogWithDismiss(Activity activity, int res, View.OnClickListener
            onClickListener, View.OnClickListener dismissBtnListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_red_pocket_result, null);
        final Dialog dialog = new Dialog(activity, R.style.loading_dialog_tran);
        dialog.setContentView(view, new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(activity) / 5 * 4, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageNetView inv_bg = (ImageNetView) view.findViewById(R.id.inv_bg);
        inv_bg.setMaxWidth(ScreenUtils.getScreenWidth(activity));
        inv_bg.setMaxHeight(ScreenUtils.getScreenHeight(activity));
        inv_bg.setImageResource(res);
        TextView textView = (TextView) view.findViewById(R.id.iv_btn);
        textView.setOnClickListener(onClickListener);
        // Same as createRedPocketImageDialog plus a visible secondary button wired to
        // dismissBtnListener; that button does not close the dialog on its own.
        TextView iv_dismiss_btn = (TextView) view.findViewById(R.id.iv_dismiss_btn);
        iv_dismiss_btn.setVisibility(View.VISIBLE);
        iv_dismiss_btn.setOnClickListener(dismissBtnListener);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * 任务规则弹窗
     *
     * @param content         上下文
     * @param onClickListener CallBack 点击事件
     */
    public static Dialog createYdzRulerDialog(Activity content, final YouHuiListModle rulerModle,
                                              View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(content).inflate(R.layout.dialog_ydz_ruler_layout, null);
        Dialog dialog = new Dialog(content, R.style.loading_dialog_tran);
        // The content is two thirds of the screen width and wraps its height.
        dialog.setContentView(view, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth((Activity) content) * 2 / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageNetView task_icon = (ImageNetView) view.findViewById(R.id.inv_task_icon);
        task_icon.setImageNetUrlWithDefaultHold(rulerModle.getArticle_pic());
        TextView task_award = (TextView) view.findViewById(R.id.tv_task_award);
        // The award text is built by SpannableTextUtils from the whole model.
        SpannableTextUtils.setPriceText(rulerModle, task_award);
        TextView task_title = (TextView) view.findViewById(R.id.tv_task_title);
        task_title.setText(rulerModle.getArticle_title());
        TextView title1 = (TextView) view.findViewById(R.id.tv_content_1);
        // readSecond is read from the JSON in article_link. When present, the first rule line
        // reads, for 30 and 0.5, "阅读新闻30秒可获得0.5元；"; otherwise the layout text stays.
        String readSecond = JsonUtils.<String>toMap(rulerModle.getArticle_link()).get("readSecond");
        if (!StringUtils.isEmpty(readSecond)) {
            title1.setText("阅读新闻" + readSecond + "秒可获得" + rulerModle.getArticle_price() + "元；");
        }
        TextView playNow = (TextView) view.findViewById(R.id.tv_play_now);
        playNow.setOnClickListener(onClickListener);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 弹窗列表的适配器
     */
    private static class PopupListAdapter extends BaseAdapter {
        private Context context;
        private List<String> items = new ArrayList<>();

        public PopupListAdapter(Context context, List<String> items) {
            this.context = context;
            // The caller's list is used directly, so getCount and getView reflect its current
            // contents.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_list_item, null);
                holder = new ViewHolder();
                holder.clickText = (TextView) convertView.findViewById(R.id.tv_list_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String item = items.get(position);
            holder.clickText.setText(item);
            return convertView;
        }

        class ViewHolder {
            TextView clickText;
        }

    }

}
