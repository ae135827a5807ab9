/*
 * Renders comment rows for a ListView and fills each one from a CommentModle in bindComment.
 * getView inflates a row or reuses a recycled one, and caches the row's child views in a
 * CommentViewHolder. A row shows the avatar, a like button with a level badge, the author and
 * date, content with emoji images that collapses past four lines, a reward tag, a reply count, and
 * a nested list of child comments drawn by ChildCommentAdapter. Both adapters share one emoji
 * table and buildEmojiText. The public flags are read each time a row is bound, so a change
 * affects only rows bound after it.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.bean.CommentModle;
import com.melredor.zhuanba.bean.EmojiModle;
import com.melredor.zhuanba.utils.ActivityListStoreUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MyListView;
import com.melredor.zhuanba.view.RotateTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 评论列表List Adapter
 */
public class CommentListAdapter extends BaseListAdapter<CommentModle> {
    private Context context;
    /**
     * 是子评论
     */
    public boolean childMode;
    /**
     * 隐藏赞
     */
    public boolean hideZan;
    /**
     * Without a listener, tapping like does nothing at all, because the local count update also
     * sits inside the null check.
     */
    private OnCommentZanListener zanListener;
    /**
     * 赞是否禁用，默认可用
     */
    public boolean zanDisabled;
    /**
     * 是否为评论详情页面
     */
    private boolean detailMode = false;
    /**
     * 为true时不折叠评论内容
     */
    private boolean noCollapse = false;

    /**
     * Emoji table parsed from assets. Each entry pairs a bracketed token (getValue) with a key
     * (getKey) that names its image file. The list stays empty if loading fails.
     */
    private List<EmojiModle> emojis;

    public void setCommentZanListener(OnCommentZanListener zanListener) {
        this.zanListener = zanListener;
    }

    /**
     * 点赞监听接口
     */
    public interface OnCommentZanListener {
        void onZanClick(View v, CommentModle m);
    }

    /**
     * 获取评论详情页面标识
     */
    public boolean getDetailMode() {
        return detailMode;
    }

    /**
     * 设置评论详情页面标识
     */
    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    /**
     * 获取不折叠标识
     */
    public boolean getNoCollapse() {
        return noCollapse;
    }

    /**
     * 设置不折叠标识
     */
    public void setNoCollapse(boolean noCollapse) {
        this.noCollapse = noCollapse;
    }

    /**
     * Private, so instances come from create().
     */
    private CommentListAdapter(Context context) {
        this.context = context;
        //获取全部表情
        loadEmojis(context);
    }

    /**
     * Forwarded to openYouHuiDetailWithAnim as the request code when a child comment is tapped.
     */
    private int requestCode = 6;

    /**
     * Holds the request code that the child-comment click listener passes on. A new value reaches
     * only rows bound after the change.
     */
    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public static CommentListAdapter create(Context context) {
        return new CommentListAdapter(context);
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
        return position;
    }

    /**
     * Level badges indexed by the parsed user level. Index 0 maps to iv0, and any level above 6 is
     * clamped to iv6.
     */
    private static final int[] LEVEL_ICONS = new int[]{R.drawable.iv0,
            R.drawable.iv1, R.drawable.iv2, R.drawable.iv3, R.drawable.iv4,
            R.drawable.iv5, R.drawable.iv6};

    public static int[] getLevelIcons() {
        return LEVEL_ICONS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        View root;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params come from the ListView and
            // not from the item XML.
            root = LayoutInflater.from(context).inflate(R.layout.item_comment_new, null);
            holder = new CommentViewHolder();
            findViews(holder, root);
            root.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
            root = convertView;
        }
        // The row flags come from the public fields at bind time, not from the row's own earlier
        // state.
        bindComment(holder, (CommentModle) items.get(position), hideZan, childMode);
        return root;
    }

    /**
     * 绑定holder和数据
     */
    private void bindComment(final CommentViewHolder holder, final CommentModle comment,
                             boolean hideZan, boolean childMode) {
        String headUrl = comment.getHead();
        if (!StringUtils.isEmpty(headUrl)) {
            holder.headView.loadImage(headUrl, requestOptions);
        } else {
            holder.headView.setImageResource(R.drawable.default_avatar_circle);
        }
        // The like area and the level badge are hidden together in child mode, when likes are
        // hidden or disabled, or when isUser is "0". INVISIBLE keeps their space so the rest of
        // the row does not shift.
        if (hideZan || childMode || zanDisabled || "0".equals(comment.getIsUser())) {
            holder.zanLayout.setVisibility(View.INVISIBLE);
            holder.levelIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.zanLayout.setVisibility(View.VISIBLE);
            final String supportCount = comment.getSupport_count();
            // A positive count such as "12" is shown as is. An empty count, or a count of 0 or
            // less, shows the label "赞" instead.
            if (!StringUtils.isEmpty(supportCount) && Integer.valueOf(supportCount) > 0) {
                holder.zanCountText.setText(supportCount);
            } else {
                holder.zanCountText.setText("赞");
            }
            //显示用户等级
            String level = comment.getUserlevel();

            if (StringUtils.isEmpty(level)) {
                holder.levelIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.levelIcon.setVisibility(View.VISIBLE);
                try {
                    // For example, level "9" parses to 9 and is clamped to 6. A negative or
                    // non-numeric level throws inside the try and hides the badge.
                    int levelIndex = Integer.parseInt(level);
                    if (levelIndex > LEVEL_ICONS.length - 1) {
                        levelIndex = LEVEL_ICONS.length - 1;
                    }
                    holder.levelIcon.setImageResource(LEVEL_ICONS[levelIndex]);
                } catch (Exception e) {
                    holder.levelIcon.setVisibility(View.INVISIBLE);
                }
            }

            // The "comment_CacheZan" store keys a liked comment by its article id combined with
            // its comment id. A hit draws the liked icon in the main color and removes the click
            // listener.
            if (ActivityListStoreUtils.containsValue((BaseActivity) context, "comment_CacheZan"
                    , comment.getArticle_id() + comment.getComment_id())) {
                holder.zanIcon.setImageResource(R.drawable.comment_zaned);
                holder.zanCountText.setTextColor(context.getResources()
                        .getColor(R.color.main_color));
                holder.zanLayout.setOnClickListener(null);
            } else {
                // Both branches set the icon, color and listener, so a recycled row never keeps
                // the like state of an earlier comment.
                holder.zanIcon.setImageResource(R.drawable.comment_zan);
                holder.zanCountText.setTextColor(context.getResources()
                        .getColor(R.color.gray));
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zanListener != null) {
                            if (context instanceof BaseActivity) {
                                if (((BaseActivity) context).checkNetworkState()) {
                                    try {
                                        // Updates the count on screen before reporting the like,
                                        // for example "7" becomes "8" and an empty count becomes
                                        // "1". It runs only when the host is a BaseActivity and
                                        // its network check passes.
                                        String supportNum = (StringUtils.isEmpty(comment.getSupport_count())) ? "0" : comment.getSupport_count();
                                        supportNum = (Integer.valueOf(supportNum) + 1) + "";
                                        comment.setSupport_count(supportNum);
                                        holder.zanCountText.setText(supportNum);
                                        holder.zanCountText.setTextColor(context.getResources()
                                                .getColor(R.color.main_color));
                                    } catch (Exception e) {
                                        // 点赞数不是数字时不更新显示
                                    }
                                }
                            }
                            // Called whenever a listener exists, even if the network check failed
                            // or the local count could not be updated.
                            zanListener.onZanClick(v, comment);
                        }
                    }
                });
            }
            // Clickability depends only on isZaned. It is set after the click listener, which
            // makes the row clickable again.
            if (comment.isZaned()) {
                holder.zanLayout.setClickable(false);
            } else {
                holder.zanLayout.setClickable(true);
            }
        }

        //回复子评论的情况下设置评论者的昵称（评论父评论的用户）
        if (childMode) {
            // In child mode, a parent id of "0" marks a direct comment on the article. Otherwise
            // the label names the author of the first parent_data entry.
            if ("0".equals(comment.getComment_parentid())) {
                holder.authorText.setText("发表评论：");
            } else {
                LinkedList<CommentModle> parentData = comment.getParent_data();
                if (parentData != null && parentData.size() != 0) {
                    holder.authorText.setText("评论"
                            + comment.getParent_data().get(0).getComment_author() + "说：");
                }
            }
        } else {
            holder.authorText.setText(comment.getComment_author());
        }
        holder.dateText.setText(comment.getFormat_date_client());

        //显示评论中的表情
        SpannableStringBuilder spannableStringBuilder = buildEmojiText(comment.getComment_content());
        // The content keeps its emoji ImageSpans through setText because a Spannable is passed in.
        holder.contentText.setText(spannableStringBuilder);

        //隐藏、显示全文(当评论内容大于4行时)
        // A recycled row may still be collapsed from its last comment.
        holder.contentText.setMaxLines(Integer.MAX_VALUE);
        holder.showAllText.setVisibility(View.GONE);
        // Collapsing is skipped on the detail page and when noCollapse is set, so the full text
        // always shows there.
        if (!noCollapse && !detailMode) {
            // The line count is known only once the text is laid out.
            holder.contentText.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout. Content of five or more lines is cut to four lines and
                    // the "查看全文" toggle appears.
                    if (holder.contentText.getLineCount() > 4) {
                        // 点击隐藏
                        holder.contentText.setMaxLines(4);
                        holder.showAllText.setVisibility(View.VISIBLE);
                        holder.showAllText.setText("查看全文");
                    }
                }
            });
        }
        holder.showAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全文，收起
                if (holder.contentText.getMaxLines() > 4) {
                    holder.showAllText.setText("查看全文");
                    holder.contentText.setMaxLines(4);
                } else {
                    holder.showAllText.setText("点击收起");
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });

        // A non-empty flag is shown as a reward tag, rotated -11 degrees by RotateTextView.
        if (StringUtils.isEmpty(comment.getFlag())) {
            holder.dashangLayout.setVisibility(View.GONE);
        } else {
            holder.dashangText.setText(comment.getFlag());
            holder.dashangText.setDegrees(-11);
            holder.dashangLayout.setVisibility(View.VISIBLE);
        }

        //回复人数信息
        if (StringUtils.isEmpty(comment.getReplyNum())
                || "0".equals(comment.getReplyNum())) {
            // With no replies, only the reply label shows, with no background. With replies, the
            // count is prefixed, for example "3" plus the label, on the rounded reply background.
            holder.replyText.setText(context.getResources()
                    .getString(R.string.comment_reply));
            holder.replyText.setBackgroundDrawable(null);
        } else {
            holder.replyText.setText(comment.getReplyNum()
                    + context.getResources().getString(R.string.comment_reply));
            holder.replyText.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.comment_reply_shape_style));
        }

        // A comment whose isUser is "0" hides the reply entry, matching the hidden like area
        // above.
        if ("0".equals(comment.getIsUser())) {
            holder.replyText.setVisibility(View.INVISIBLE);
        } else {
            holder.replyText.setVisibility(View.VISIBLE);
        }

        //进入文章详情进行评论
        if (detailMode) {
            // The reply click is wired only in detail mode, and only a QuanYouHuiDetailActivity
            // host handles it.
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof QuanYouHuiDetailActivity) {
                        ((QuanYouHuiDetailActivity) context).onReplyClick(comment);
                    }
                }
            });
        }

        //子评论列表
        final List<CommentModle> list_childcomment = comment.getChild_data();
        // A new footer is inflated on every bind. The footer currently attached is kept in the
        // child list's tag so the next bind can find it and remove it.
        final View childcommentfooterview = LayoutInflater.from(context).inflate(R.layout.item_all_comment_footer, null);

        // 移除子评论Footer
        if (holder.childList.getFooterViewsCount() > 0) {
            // Removing the old footer first keeps a recycled row to at most one footer.
            holder.childList.removeFooterView((View) holder.childList.getTag());
        }
        if (list_childcomment != null && list_childcomment.size() > 0) {
            //绑定显示子评论数据
            if (list_childcomment.size() > 0) {
                final TextView tvShowAllComment = (TextView) childcommentfooterview
                        .findViewById(R.id.tv_show_all_comment);
                // The footer text includes the count unless it is exactly "1", for example
                // replyNum "5" gives "查看全部5条回复".
                if (!"1".equals(comment.getReplyNum())) {
                    tvShowAllComment.setText("查看全部" + comment.getReplyNum() + "条回复");
                } else {
                    tvShowAllComment.setText("查看全部回复");
                }

                if (holder.childList.getFooterViewsCount() == 0) {
                    holder.childList.addFooterView(childcommentfooterview);
                    holder.childList.setTag(childcommentfooterview);
                }
            }
            holder.childList.setVisibility(View.VISIBLE);
            // A new ChildCommentAdapter is created on every bind, so the child list always shows
            // this comment's child_data.
            holder.childList.setAdapter(new ChildCommentAdapter(comment.getChild_data()));
        } else {
            holder.childList.setVisibility(View.GONE);
        }

        // Tapping any child row opens the detail screen for this comment's article. The parent
        // comment and an is_child_comment flag are passed in a Bundle, with requestCode as the
        // request code.
        holder.childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (context instanceof QuanYouHuiDetailActivity) {
                    Bundle data = new Bundle();
                    data.putSerializable("childCommentModle", comment);
                    data.putBoolean("is_child_comment", true);
                    ((QuanYouHuiDetailActivity) context).openYouHuiDetailWithAnim(
                            comment.getArticle_id(), data, requestCode, true);
                }
            }
        });
    }

    /**
     * 找到comment_content中的表情字符串，替换成相应的表情图片
     */
    private SpannableStringBuilder buildEmojiText(String comment_content) {
        // Wraps the content and lays ImageSpans over each bracketed token found in the emoji
        // table, so the underlying characters are unchanged.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(comment_content);
        // Matches "[" then one or more non-"]" characters then "]", so "a[x]b[y]" yields "[x]" and
        // "[y]". Tokens that are not in the table stay as plain text.
        String reg = "\\[[^\\]]+\\]";
        Pattern emojiPattern = Pattern.compile(reg);
        Matcher emojiMatcher = emojiPattern.matcher(comment_content);
        while (emojiMatcher.find()) {
            String value = emojiMatcher.group();
            try {
                String png_path = findEmojiPath(value);
                if (png_path != null) {
                    //把asset目录下的表情图片设置到文本中
                    spannableStringBuilder.setSpan(new ImageSpan(context,
                                    BitmapFactory.decodeStream(context.getAssets().open(png_path))),
                            emojiMatcher.start(), emojiMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // Failures are caught for each token, so one unreadable image does not stop the
                // later tokens from being replaced.
                e.printStackTrace();
            }
        }
        return spannableStringBuilder;
    }

    private void loadEmojis(Context context) {
        try {
            // Starting from an empty list keeps findEmojiPath usable when the asset is missing or
            // fails to parse.
            emojis = new ArrayList<>();
            String jsontext = CommonUtils.readAssetFile(context, "emoji/emoji.txt");
            if (jsontext != null) {
                emojis = JsonUtils.parseList(new JSONArray(jsontext), emojis, EmojiModle.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search in which the first entry whose value equals the token wins. A key of k gives
     * the path "emoji/png/f" + k + ".png". Returns null when nothing matches.
     */
    private String findEmojiPath(String key) {
        int size = emojis.size();
        for (int i = 0; i < size; i++) {
            if (emojis.get(i).getValue().equals(key)) {
                return "emoji/png/f" + emojis.get(i).getKey() + ".png";
            }
        }
        return null;
    }

    /**
     * holder赋值
     */
    private void findViews(CommentViewHolder holder, View root) {
        holder.headView = (ImageNetView) root.findViewById(R.id.iv_comment_head);
        holder.zanCountText = (TextView) root.findViewById(R.id.tv_zan);
        holder.zanIcon = (ImageView) root.findViewById(R.id.iv_zan);
        holder.levelIcon = (ImageView) root.findViewById(R.id.iv_user_level);
        holder.zanLayout = (RelativeLayout) root.findViewById(R.id.rl_comment_zan);
        holder.authorText = (TextView) root.findViewById(R.id.tv_comment_author);
        holder.dateText = (TextView) root.findViewById(R.id.tv_format_date);
        holder.contentText = (TextView) root.findViewById(R.id.tv_comment_content);
        holder.dashangLayout = (RelativeLayout) root.findViewById(R.id.rl_ds);
        holder.dashangText = (RotateTextView) root.findViewById(R.id.rtv_dashang);
        holder.replyText = (TextView) root.findViewById(R.id.tv_reply);
        holder.childList = (MyListView) root.findViewById(R.id.mlv_child_list);
        holder.showAllText = (TextView) root.findViewById(R.id.tv_show_all_content);
    }

    /**
     * 显示所有子评论
     */
    class ChildCommentAdapter extends BaseAdapter {
        /**
         * Lists the child comments of one parent comment inside the nested MyListView, showing an
         * author and emoji content for each.
         */
        List<CommentModle> comments = new ArrayList<>();

        public ChildCommentAdapter(List<CommentModle> comments) {
            this.comments = comments;
            // Reloads the emoji table into the outer adapter's shared emojis field.
            loadEmojis(context);
        }

        public List<CommentModle> getComments() {
            return comments;
        }

        public void setComments(List<CommentModle> comments) {
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildCommentHolder holder;
            CommentModle model = comments.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_child_comment, null);
                holder = new ChildCommentHolder();
                holder.authorView = (TextView) convertView.findViewById(R.id.tv_child_author);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_child_content);
                convertView.setTag(holder);
            } else {
                holder = (ChildCommentHolder) convertView.getTag();
            }
            // Shows only the author and the content, with none of the parent row's like, date or
            // collapse handling.
            holder.authorView.setText(model.getComment_author());
            //显示评论中的表情
            SpannableStringBuilder spannableStringBuilder = buildEmojiText(model.getComment_content());
            holder.contentView.setText(spannableStringBuilder);
            return convertView;
        }

        class ChildCommentHolder {
            TextView authorView;
            TextView contentView;
        }
    }

    /**
     * Caches the row's views by findViews so a recycled row skips lookups by view id.
     */
    final static class CommentViewHolder {
        ImageNetView headView;
        TextView zanCountText;
        ImageView zanIcon;
        ImageView levelIcon;
        RelativeLayout zanLayout;
        TextView authorText;
        TextView dateText;
        TextView contentText;
        RelativeLayout dashangLayout;
        RotateTextView dashangText;
        TextView replyText;
        MyListView childList;
        TextView showAllText;
    }
}
