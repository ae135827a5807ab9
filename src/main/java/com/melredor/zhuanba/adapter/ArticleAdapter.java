/*
 * Renders a list of YouHuiListModle items in three layouts chosen from each item's
 * article_show_flag: a section title row, a full-width app row with badges and a live countdown,
 * and a compact task cell. getItemViewType picks the layout, createItemViewHolder inflates it, and
 * bindViewHolder routes the row to the matching bind method. App rows parse a start or end time
 * and start an ItemCountDownTimer that rewrites the row's day, hour, minute and second fields
 * every second. Every timer started is kept in countDownTimers. When the adapter is attached to a
 * grid, task cells take one span and every other row takes the full width.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseRecyclerAdapter<YouHuiListModle> {
    private static final int TYPE_TITLE = 1;//game任务游标题
    private static final int TYPE_APP = 3;//zhuan app
    private static final int TYPE_KE_TWO = 2;//任务 ,两列图跟文字
    private Context context;
    /**
     * Every timer started in bindAppItem is appended here, and nothing in this class removes
     * entries. The list therefore grows with each bind that starts a countdown. The getter lets
     * the owner reach all of them, for example to cancel them together.
     */
    private List<CountDownTimer> countDownTimers = new ArrayList<CountDownTimer>();//保存countdown实例

    public List<CountDownTimer> getCountDownTimers() {
        return countDownTimers;
    }

    public void setCountDownTimers(List<CountDownTimer> countDownTimers) {
        this.countDownTimers = countDownTimers;
    }

    /**
     * Receives the finish of end-mode countdowns and is called without a null check, so it has to
     * be set before any end-time countdown can finish.
     */
    public OnCountdownListener listener;

    public static ArticleAdapter create(Context context, OnCountdownListener listener) {
        return new ArticleAdapter(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        //-1 和 0 为父类自己的类型
        if (super.getItemViewType(position) == TYPE_FOOTER || super.getItemViewType(position) == TYPE_HEADER) return super.getItemViewType(position);
        // When a header view exists it occupies adapter position 0, so the data index is one less;
        // for example, position 3 with a header reads item 2.
        int dataPosition = (getHeaderView() == null) ? position : position - 1;
        String type = getItems().get(dataPosition).getArticle_show_flag();//把标题另列出来，1 ，game中心的title，0 任务但是特殊，2 app游赚，默认
        if ("1".equals(type)) return TYPE_TITLE;
        if ("0".equals(type)) return TYPE_KE_TWO;
        // Any other flag, null included, gets the app layout.
        return TYPE_APP;
    }

    public ArticleAdapter(Context context, OnCountdownListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false, so the row takes the parent's layout
        // params without being added to it; the RecyclerView adds the row itself later.
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_game_zhuan_title, parent, false);
            return new TitleViewHolder(view);
        }
        if (viewType == TYPE_KE_TWO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zhuan_ke_two, parent, false);
            return new TaskViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_zhuan, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final int position, YouHuiListModle item) {
        // Dispatches on the holder's class rather than on the view type; a holder of any other
        // class is left untouched here.
        if (holder instanceof AppViewHolder) {
            //app
            bindAppItem(((AppViewHolder) holder), item, position);
        } else if (holder instanceof TitleViewHolder) {
            //game标题
            bindTitleItem(((TitleViewHolder) holder), item);
        } else if (holder instanceof TaskViewHolder) {
            //2列的任务
            bindTaskItem(((TaskViewHolder) holder), item);
        }
    }

    /**
     * Looks up every child view once, when the holder is built, so later binds only reuse these
     * references.
     */
    private void bindAppViews(AppViewHolder holder, View view) {
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_item);
        holder.image = (ImageNetView) view.findViewById(R.id.inv_app_img);
        holder.title = (TextView) view.findViewById(R.id.tv_app_name);
        holder.viceTitle = (TextView) view.findViewById(R.id.tv_app_content);
        holder.button = (TextView) view.findViewById(R.id.tv_app_btn);
        holder.remainCount = (TextView) view.findViewById(R.id.tv_remain_count);
        holder.endTimeLayout = (LinearLayout) view.findViewById(R.id.ll_end_time);
        holder.endTimeHead = (TextView) view.findViewById(R.id.tv_end_time_head);
        holder.endDays = (TextView) view.findViewById(R.id.tv_end_days);
        holder.endHours = (TextView) view.findViewById(R.id.tv_end_hours);
        holder.endMinutes = (TextView) view.findViewById(R.id.tv_end_minutes);
        holder.endSeconds = (TextView) view.findViewById(R.id.tv_end_seconds);
        holder.statusText = (TextView) view.findViewById(R.id.tv_over_or_start);
        holder.adverText = (TextView) view.findViewById(R.id.tv_adver);
        holder.timeOverFlag = (ImageView) view.findViewById(R.id.iv_time_over_flag);
        holder.itemTag = (ImageView) view.findViewById(R.id.iv_item_tag);
        holder.taskTag = (ImageView) view.findViewById(R.id.iv_task_tag);
        holder.todoImage = (ImageNetView) view.findViewById(R.id.inv_todo_img);
    }

    /**
     * Rows are recycled, so this sets or resets each view whose state depends on the item. The
     * steps run in order, and later badge rules overwrite whatever earlier ones put on
     * timeOverFlag.
     */
    private void bindAppItem(AppViewHolder holder, YouHuiListModle item, final int position) {
        holder.container.setVisibility(View.VISIBLE);
        holder.image.setImageNetUrl(item.getArticle_pic());
        holder.title.setText(item.getArticle_title());
        holder.viceTitle.setText(item.getArticle_vicetitle());
        SpannableTextUtils.setPriceText(item, holder.button);
        SpannableTextUtils.setRemainCountText(context, item, holder.remainCount);
        // Stops the timers left from the item this holder showed before. Without this, an old
        // timer would keep writing its digits into these recycled views and would still fire its
        // finish for the old position.
        if (holder.endTimeCountDown != null) {
            holder.endTimeCountDown.cancel();
        }
        if (holder.startTimeCountDown != null) {
            holder.startTimeCountDown.cancel();
        }
        if (StringUtils.isEmpty(item.getArticle_todo_img())) {
            holder.todoImage.setVisibility(View.GONE);
        } else {
            holder.todoImage.setImageNetUrlWithDefaultHold(item.getArticle_todo_img());
            holder.todoImage.setVisibility(View.VISIBLE);
        }
        holder.timeOverFlag.setVisibility(View.GONE);
        // An empty or "-1" end time means there is no deadline, and only then is the start time
        // looked at, so an end time always wins over a start time.
        if (StringUtils.isEmpty(item.getArticle_end_time()) || "-1".equals(item.getArticle_end_time())) {
            if (StringUtils.isEmpty(item.getArticle_start_time()) || "-1".equals(item.getArticle_start_time())) {
                holder.endTimeLayout.setVisibility(View.GONE);
            } else {
                long countDownTimeEx = 0;
                // Times are 14-digit strings running from year to second, read in the device's
                // default time zone. If parsing fails, the difference stays 0 and the countdown
                // block is hidden.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    countDownTimeEx = sdf.parse(item.getArticle_start_time()).getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only a start time still in the future shows a countdown; a start time that has
                // passed hides the block.
                if (countDownTimeEx > 0) {
                    holder.endTimeLayout.setVisibility(View.VISIBLE);
                    holder.statusText.setText("后打开可再获奖励");
                    holder.endTimeHead.setVisibility(View.GONE);
                    // Fills the digits immediately, because the timer's first tick is only
                    // delivered after start() posts it.
                    updateCountdown(countDownTimeEx, holder);
                    holder.startTimeCountDown = new ItemCountDownTimer(countDownTimeEx, 1000, holder, position);
                    // Start-mode timer: when it finishes it rebinds the whole list instead of
                    // notifying the listener.
                    holder.startTimeCountDown.setEndMode(false);
                    countDownTimers.add(holder.startTimeCountDown);
                    holder.startTimeCountDown.start();
                } else {
                    holder.endTimeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            long countDownTimeEx = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                countDownTimeEx = sdf.parse(item.getArticle_end_time()).getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // While the deadline is still ahead, the row shows the time-over badge, the status
            // text and the head label, and counts down. Once the deadline has passed, both the
            // badge and the countdown are hidden.
            if (countDownTimeEx > 0) {
                holder.timeOverFlag.setVisibility(View.VISIBLE);
                holder.timeOverFlag.setImageResource(R.mipmap.time_over_flag);
                holder.endTimeLayout.setVisibility(View.VISIBLE);
                holder.statusText.setText("结束");
                holder.endTimeHead.setVisibility(View.VISIBLE);
                updateCountdown(countDownTimeEx, holder);
                holder.endTimeCountDown = new ItemCountDownTimer(countDownTimeEx, 1000, holder, position);
                // End-mode timer: its finish goes to listener.onCountdownFinished with the
                // position captured at this bind.
                holder.endTimeCountDown.setEndMode(true);
                countDownTimers.add(holder.endTimeCountDown);
                holder.endTimeCountDown.start();
            } else {
                holder.timeOverFlag.setVisibility(View.GONE);
                holder.endTimeLayout.setVisibility(View.GONE);
            }
        }
        // These badges run after the time branches and replace the image on the same ImageView.
        // Any other combination of detail type and install flag leaves what the time branches set.
        if ("1".equals(item.getArticle_detail_type()) && "1".equals(item.getArticle_install_flag())) {
            holder.timeOverFlag.setVisibility(View.VISIBLE);
            holder.timeOverFlag.setImageResource(R.mipmap.installed_flag);
        } else if ("0".equals(item.getArticle_detail_type())) {
            holder.timeOverFlag.setVisibility(View.VISIBLE);
            holder.timeOverFlag.setImageResource(R.mipmap.wakeup_flag);
        }
        //任务显示
        if (!StringUtils.isEmpty(item.getArticle_task_flag())) {
            // Status "0" takes over timeOverFlag with the pending image and hides taskTag. Status
            // "1" and "2" show success or failure on taskTag and leave timeOverFlag as it was set
            // above.
            switch (item.getArticle_task_flag()) {
                case "0"://申请中
                    holder.timeOverFlag.setVisibility(View.VISIBLE);
                    holder.timeOverFlag.setImageResource(R.mipmap.task_sqz_flag);
                    holder.taskTag.setVisibility(View.GONE);
                    break;
                case "1":
                    holder.taskTag.setVisibility(View.VISIBLE);
                    holder.taskTag.setImageResource(R.mipmap.task_sqcg_flag);
                    break;
                case "2"://申请失败
                    holder.taskTag.setVisibility(View.VISIBLE);
                    holder.taskTag.setImageResource(R.mipmap.task_sqsb_flag);
                    break;
            }
        } else {
            holder.taskTag.setVisibility(View.GONE);
        }
        // The same article_flag "1" rule drives adTag in the task cells.
        if ("1".equals(item.getArticle_flag())) {
            holder.adverText.setVisibility(View.VISIBLE);
        } else {
            holder.adverText.setVisibility(View.GONE);
        }
        //热门、最新标签
        holder.itemTag.setVisibility(View.GONE);
        // Icon type "1" shows the hot tag and "2" the new tag; any other value keeps the tag
        // hidden by the reset just above.
        String articleIconType = item.getArticle_icon_type();
        if (!StringUtils.isEmpty(articleIconType)) {
            if ("1".equals(articleIconType)) {
                holder.itemTag.setImageResource(R.mipmap.tag_hot);
                holder.itemTag.setVisibility(View.VISIBLE);
            } else if ("2".equals(articleIconType)) {
                holder.itemTag.setImageResource(R.mipmap.tag_new);
                holder.itemTag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Besides the child views, the holder owns the two timers of the row it shows, so the next
     * bind can cancel them.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageNetView image;
        TextView title;
        TextView viceTitle;
        TextView button;
        TextView remainCount;
        LinearLayout endTimeLayout;
        TextView endTimeHead;
        TextView endDays;
        TextView endHours;
        TextView endMinutes;
        TextView endSeconds;
        TextView statusText;
        ItemCountDownTimer endTimeCountDown;
        ItemCountDownTimer startTimeCountDown;
        TextView adverText;
        ImageView timeOverFlag;
        ImageView itemTag;
        ImageView taskTag;
        ImageNetView todoImage;

        public AppViewHolder(View itemView) {
            super(itemView);
            bindAppViews(this, itemView);
        }
    }

    private void bindTitleViews(TitleViewHolder holder, View view) {
        holder.colorView = (TextView) view.findViewById(R.id.tv_game_color);
        holder.titleView = (TextView) view.findViewById(R.id.tv_game_title);
    }

    /**
     * A present colour string goes to Color.parseColor, which accepts forms such as #RRGGBB and
     * throws IllegalArgumentException on anything it cannot read. With no colour, only the side
     * view's background is set to the main colour, and the title's text colour is left as it was.
     */
    private void bindTitleItem(TitleViewHolder holder, YouHuiListModle item) {
        holder.titleView.setText(item.getArticle_title());
        if (!StringUtils.isEmpty(item.getArticle_color()))
            holder.titleView.setTextColor(Color.parseColor(item.getArticle_color()));
        else
            holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.zhuanke_main_color));
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView colorView;
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            bindTitleViews(this, itemView);
        }
    }

    /**
     * Ticks once per interval, redrawing the digits of the holder it was given. The position is
     * captured at bind time, and that captured value is what the listener receives.
     */
    public class ItemCountDownTimer extends CountDownTimer {
        AppViewHolder holder;
        int position;
        /**
         * Defaults to end mode, but bindAppItem sets the mode explicitly for both kinds of timer.
         */
        boolean endMode = true;

        public ItemCountDownTimer(long millisInFuture, long countDownInterval, AppViewHolder holder, int position) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
            this.position = position;
        }

        public boolean isEndMode() {
            return endMode;
        }

        public void setEndMode(boolean endMode) {
            this.endMode = endMode;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(millisUntilFinished, holder);
        }

        @Override
        public void onFinish() {
            // End-mode timers, which count to an end time, hand the finish to the listener.
            // The others, which count to a start time, rebind the whole list.
            if (endMode)
                listener.onCountdownFinished(position);
            else
                notifyDataSetChanged();
        }
    }

    /**
     * Splits the remaining time into days, hours, minutes and seconds, dropping any fraction of a
     * second. For example, 93,784,000 ms is 93,784 s: that gives 4 s and 1,563 min, which is 3 min
     * and 26 h, which is 2 h and 1 day, shown as 01 02 03 04.
     */
    private void updateCountdown(long millisUntilFinished, AppViewHolder holder) {
        long remainSeconds = millisUntilFinished / 1000;//剩余秒数
        long seconds = remainSeconds % 60;
        setTwoDigitText(holder.endSeconds, seconds);
        long minutes = remainSeconds / 60;
        long min = minutes % 60;
        setTwoDigitText(holder.endMinutes, min);
        long hours = minutes / 60;
        long hor = hours % 24;
        setTwoDigitText(holder.endHours, hor);
        long day = hours / 24;
        setTwoDigitText(holder.endDays, day);
    }

    /**
     * Pads 0 to 9 with a leading zero; larger values are shown as they are, so 100 or more days
     * shows three digits.
     */
    private void setTwoDigitText(TextView textView, long time) {
        if (time > 9) {
            textView.setText(time + "");
        } else {
            textView.setText("0" + time);
        }
    }

    /**
     * Called only by end-mode timers, with the position they were created for.
     */
    public interface OnCountdownListener {
        void onCountdownFinished(int pos);
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private ImageNetView imageView;
        private TextView title;
        private TextView viceTitle;
        private TextView award;
        private TextView adTag;

        public TaskViewHolder(View itemView) {
            super(itemView);
            bindTaskViews(this, itemView);
        }

    }

    private void bindTaskViews(TaskViewHolder holder, View view) {
        holder.imageView = (ImageNetView) view.findViewById(R.id.inv_task_img);
        holder.title = (TextView) view.findViewById(R.id.tv_task_title);
        holder.viceTitle = (TextView) view.findViewById(R.id.tv_task_vice_titie);
        holder.award = (TextView) view.findViewById(R.id.tv_task_award);
        holder.adTag = (TextView) view.findViewById(R.id.tv_adver);
    }

    /**
     * An empty vice title or award text hides that view so the cell collapses around it. Both
     * views are made visible again when a recycled cell gets text.
     */
    private void bindTaskItem(TaskViewHolder holder, YouHuiListModle item) {
        holder.imageView.setImageNetUrlWithDefaultHold(item.getArticle_pic());
        holder.title.setText(item.getArticle_title());
        if (StringUtils.isEmpty(item.getArticle_vicetitle())) {
            holder.viceTitle.setVisibility(View.GONE);
        } else {
            holder.viceTitle.setText(item.getArticle_vicetitle());
            holder.viceTitle.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(item.getArticle_action_content())) {
            holder.award.setVisibility(View.GONE);
        } else {
            holder.award.setText(item.getArticle_action_content());
            holder.award.setVisibility(View.VISIBLE);
        }
        if ("1".equals(item.getArticle_flag())) {
            holder.adTag.setVisibility(View.VISIBLE);
        } else {
            holder.adTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read only here, when the adapter is attached, so it has to be set
        // on the RecyclerView before the adapter is.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gln = (GridLayoutManager) layoutManager;
            gln.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {//所有的title（game的header游标）占一行，包括新加的headerView
                    // Task cells take a single span, and every other type takes the full span
                    // count; with a span count of 2, task cells sit two to a row.
                    return getItemViewType(position) == TYPE_KE_TWO ? 1 : ((GridLayoutManager) layoutManager).getSpanCount();
                }
            });
        }
    }
}
