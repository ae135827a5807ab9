/*
 * Shows toasts through two cached Toast instances held in static fields. One is built from the
 * task-result layout and is shared by showUserTaskToast and type-1 showToast; the other is for
 * plain messages. Each is inflated on first use with that call's Context and then reused, with
 * only its texts changed. showToast dispatches on the model's type code to the plain toast, the
 * task toast or a dialog. showToastFor shows a toast repeatedly until a timeout.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.ToastModle;
import com.melredor.zhuanba.bean.UserTaskModle;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {
    /**
     * Shared by showUserTaskToast and type-1 showToast. It is created with the Context of
     * whichever caller comes first.
     */
    private static Toast taskToast;
    private static Toast defaultToast;
    /**
     * The text the plain toast last received through its update branch. Sending the same text
     * again reuses the view without rewriting it.
     */
    private static String lastToastMessage;
    /**
     * This field and currentShowTime are compared to decide whether a repeated message is shown
     * again.
     */
    private static long lastShowTime;
    private static long currentShowTime;

    /**
     * The layout is inflated against container, unattached, only on first use; later calls reuse the cached view.
     * An empty msg shows nothing, and any exception, such as a non-numeric coin_time, is
     * swallowed.
     */
    public static void showUserTaskToast(Context cx, @Nullable ViewGroup container, UserTaskModle userTaskModle) {
        try {
            View taskResultView;
            if (taskToast == null) {
                taskResultView = LayoutInflater.from(cx).inflate(R.layout.toast_user_task_result, container, false);
                taskToast = new Toast(cx);
                taskToast.setGravity(Gravity.CENTER, 0, 0);
                taskToast.setDuration(Toast.LENGTH_LONG);
                taskToast.setView(taskResultView);
            } else {
                taskResultView = taskToast.getView();
            }
            TextView tvTitle = taskResultView.findViewById(R.id.tv_title);
            if (StringUtils.isEmpty(userTaskModle.getMsg())) {
                return;
            } else {
                tvTitle.setText(userTaskModle.getMsg());
            }

            LinearLayout llCoins = taskResultView.findViewById(R.id.ll_coins);
            if (!StringUtils.isEmpty(userTaskModle.getCoins())) {
                TextView tvContent = taskResultView.findViewById(R.id.tv_coins);
                tvContent.setText(userTaskModle.getCoins());
                llCoins.setVisibility(View.VISIBLE);
            } else {
                llCoins.setVisibility(View.GONE);
            }

            int duration = 0;
            if (!StringUtils.isEmpty(userTaskModle.getCoin_time())) {
                // coin_time is in seconds, so "5" gives 5000 ms, shown through showToastFor. A
                // value of 0, a negative value or an empty one shows the toast once at
                // LENGTH_LONG. A non-numeric value throws and is swallowed below.
                duration = Integer.parseInt(userTaskModle.getCoin_time()) * 1000;
            }
            if (duration > 0) {
                showToastFor(taskToast, duration);
            } else {
                taskToast.show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Cancels whichever of the two cached toasts exist. Both stay cached for later reuse.
     */
    public static void cancelToasts() {
        if (defaultToast != null) {
            defaultToast.cancel();
        }
        if (taskToast != null) {
            taskToast.cancel();
        }
    }

    public static void showDefaultToast(Context cx, String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        // The first call inflates the view, sets this message and shows it.
        if (defaultToast == null) {
            View defaultToastView = LayoutInflater.from(cx).inflate(R.layout.toast_default, null);
            TextView tvMsg = defaultToastView.findViewById(R.id.tv_title);
            tvMsg.setText(message);
            defaultToast = new Toast(cx);
            defaultToast.setGravity(Gravity.CENTER, 0, 0);
            defaultToast.setDuration(Toast.LENGTH_SHORT);
            defaultToast.setView(defaultToastView);
            defaultToast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentShowTime = System.currentTimeMillis();
            // For the same text as last time, the toast is shown again only if the clock has moved
            // on since the recorded time. A different text is written into the cached view and
            // remembered.
            if (message.equals(lastToastMessage)) {
                if (currentShowTime - lastShowTime > 0) {
                    defaultToast.show();
                }
            } else {
                View defaultToastView = defaultToast.getView();
                TextView tvMsg = defaultToastView.findViewById(R.id.tv_title);
                tvMsg.setText(message);
                lastToastMessage = message;
                defaultToast.show();
            }
        }
        lastShowTime = currentShowTime;
    }

    public static void showToast(Context cx, ToastModle toastModle) {
        try {
            if (toastModle == null || toastModle.isNull()) {
                return;
            }
            // Type empty or "0" goes to the plain toast, and "1" fills the task toast from title,
            // description and coin_time. Type "2" opens a share-award dialog and "3" opens a
            // banner dialog. Any exception is swallowed.
            final String type = toastModle.getType();
            if (StringUtils.isEmpty(type) || "0".equals(type)) {
                showDefaultToast(cx, toastModle.getMsg());
                return;
            }
            View toastView = null;

            if ("1".equals(toastModle.getType())) {
                if (taskToast == null) {
                    toastView = LayoutInflater.from(cx).inflate(R.layout.toast_user_task_result, null);
                    taskToast = new Toast(cx);
                    taskToast.setGravity(Gravity.CENTER, 0, 0);
                    taskToast.setDuration(Toast.LENGTH_LONG);
                    taskToast.setView(toastView);
                } else {
                    toastView = taskToast.getView();
                }
                TextView tvTitle = toastView.findViewById(R.id.tv_title);
                if (StringUtils.isEmpty(toastModle.getTitle())) {
                    return;
                } else {
                    tvTitle.setText(toastModle.getTitle());
                }
                LinearLayout llCoins = toastView.findViewById(R.id.ll_coins);
                if (!StringUtils.isEmpty(toastModle.getDescription())) {
                    TextView tvContent = toastView.findViewById(R.id.tv_coins);
                    tvContent.setText(toastModle.getDescription());
                    llCoins.setVisibility(View.VISIBLE);
                } else {
                    llCoins.setVisibility(View.GONE);
                }

                int duration = 0;
                if (!StringUtils.isEmpty(toastModle.getCoin_time())) {
                    duration = Integer.parseInt(toastModle.getCoin_time()) * 1000;
                }
                if (duration > 0) {
                    showToastFor(taskToast, duration);
                } else {
                    taskToast.show();
                }
                return;
            }

            if ("2".equals(type)) {
                final BannerModle bannerModle = toastModle.getClickAction();
                View.OnClickListener ocl = null;
                // The dialog gets a click listener that handles the banner only when cx is a
                // BaseActivity and the banner has a sub_type. Otherwise it receives a null
                // listener.
                if (cx instanceof BaseActivity && bannerModle != null && !StringUtils.isEmpty(bannerModle.getSub_type())) {
                    ocl = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) cx).handleBanner(bannerModle);
                        }
                    };
                }
                DialogUtils.createShareAwardDialog(cx, toastModle.getMsg(), toastModle.getDescription(), ocl, false).show();
            }
            if ("3".equals(type)) {
                final BannerModle bannerModle = toastModle.getClickAction();
                // Shows nothing unless the banner has a sub_type and cx is a BaseActivity. That
                // activity's screen width sizes the dialog.
                if (bannerModle != null && !StringUtils.isEmpty(bannerModle.getSub_type()) && cx instanceof BaseActivity) {
                    DialogUtils.createBannerDialogFromModle(cx, ScreenUtils.getScreenWidth((BaseActivity) cx), bannerModle, null).show();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Calls show immediately and then every 3000 ms; after timeout ms it cancels the toast and
     * stops the repeating timer. Example: a timeout of 5000 shows at 0 and 3000 ms and cancels at
     * 5000. Both tasks run on java.util.Timer threads.
     */
    public static void showToastFor(final Toast toast, int timeout) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);

        Timer cancelTimer = new Timer();
        cancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, timeout);
    }

}
