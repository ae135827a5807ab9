/*
 * Renders comment rows: avatar, author line, time, content with bracketed emoji codes shown as
 * inline images, a like counter, an optional title link and flag badge, and a nested list of
 * parent comments. The public flags showTitle, showFlag and replyMode choose which parts appear
 * and how the author line and parent list are built. Emoji mappings are read once from an asset
 * file at construction and looked up while buildSpannable scans each content string. A comment
 * counts as liked when the key article id plus comment id is found in the stored list; a like
 * click bumps the counter in place and then calls the listener.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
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

public class CommentAdapter extends BaseListAdapter<CommentModle> {
    /**
     * Receives the tapped like layout and its comment, called only from rows whose comment is not
     * yet marked as liked, after any in-place count change.
     */
    public interface OnZanClickListener {
        void onZanClick(View zanLayout, CommentModle comment);
    }
    public boolean replyMode;
    public boolean showTitle;
    public boolean showFlag;
    private OnZanClickListener zanListener;
    private Context context;
    private List<EmojiModle> emojiList;
    public void setOnZanClickListener(OnZanClickListener listener) {
        this.zanListener = listener;
    }

    /**
     * Private so instances come from create; the emoji table is loaded here, before any row is
     * bound.
     */
    private CommentAdapter(Context context) {
        this.context = context;
        loadEmojis(context);
    }

    public static CommentAdapter create(Context context) {
        return new CommentAdapter(context);
    }

    static final class CommentViewHolder {
        ImageNetView head;  //头像
        TextView floor;     //楼层
        TextView author;    //评论作者
        TextView date;  //评论时间
        TextView content;  //评论内容
        TextView postTitle;  //所属文章
        MyListView parentList;//上级评论列表
        ImageView zanIcon;
        TextView zanCount;
        RelativeLayout zanLayout;
        TextView supportCount; //点赞数

        RelativeLayout flagLayout;
        RotateTextView flagText;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentViewHolder holder;
        View view;
        if (null == convertView) {
            holder = new CommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            initViews(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentViewHolder) view.getTag();
        }
        // The flags are read at bind time, so changing them affects only rows bound afterwards.
        bindComment(holder, items.get(position),showTitle,showFlag);

        return view;
    }

    private void initViews(CommentViewHolder holder, View view) {
        holder.head = (ImageNetView) view.findViewById(R.id.iv_comment_head);
        holder.zanCount = (TextView) view.findViewById(R.id.tv_zan);
        holder.zanIcon = (ImageView) view.findViewById(R.id.iv_zan);
        holder.zanLayout = (RelativeLayout) view.findViewById(R.id.rl_comment_zan);
        holder.floor = (TextView) view.findViewById(R.id.tv_floor);
        holder.author = (TextView) view.findViewById(R.id.tv_comment_author);
        holder.date = (TextView) view.findViewById(R.id.tv_format_date);
        holder.content = (TextView) view.findViewById(R.id.tv_comment_content);
        holder.supportCount = (TextView) view.findViewById(R.id.tv_support_count);
        holder.postTitle = (TextView) view.findViewById(R.id.tv_post_title);
        holder.parentList = (MyListView) view.findViewById(R.id.lv_parent_data);
        holder.flagLayout = (RelativeLayout) view.findViewById(R.id.rl_ds);
        holder.flagText = (RotateTextView) view.findViewById(R.id.rtv_dashang);
    }

    private void bindComment(final CommentViewHolder holder, final CommentModle comment,boolean showTitle,boolean showFlag) {
        //加载评论头像
        String headUrl = comment.getHead();
        // With an empty avatar URL no load is made, so a recycled row keeps the image it had.
        if (!StringUtils.isEmpty(headUrl)) {
            holder.head.loadImage(headUrl, requestOptions);
        }
        holder.floor.setVisibility(View.GONE);
        //评论所属文章标题
        if (!showTitle && !showFlag) {
            holder.postTitle.setVisibility(View.GONE);
        } else {
            holder.postTitle.setVisibility(View.VISIBLE);
            holder.postTitle.setText(comment.getPost_title());
            holder.postTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article only while the title and its ancestors are visible.
                    if(holder.postTitle.isShown())
                        openTarget(comment.getArticle_id());
                }
            });
        }

        if (showTitle || showFlag || replyMode) {
            // Rows that show a title or a flag, or that are in reply mode, hide the like area with
            // INVISIBLE, which keeps its space in the layout.
            holder.zanLayout.setVisibility(View.INVISIBLE);
        } else {
            // An empty count, or a count of 0 or less, shows the 赞 label instead of a number.
            String supportCount = comment.getSupport_count();
            if (!StringUtils.isEmpty(supportCount) && Integer.valueOf(supportCount) > 0)
                holder.zanCount.setText(supportCount);
            else
                holder.zanCount.setText("赞");
            //是否已赞过该评论
            if (ActivityListStoreUtils.containsValue((BaseActivity) context, "comment_CacheZan", (comment.getArticle_id() + comment.getComment_id()))) {
                //已赞评论：
                holder.zanIcon.setImageResource(R.drawable.comment_zaned);
                holder.zanCount.setTextColor(context.getResources().getColor(R.color.main_color));
                // Clearing the listener stops a second like from this row; a recycled row would
                // otherwise keep the old handler.
                holder.zanLayout.setOnClickListener(null);
            } else {
                holder.zanIcon.setImageResource(R.drawable.comment_zan);
                holder.zanCount.setTextColor(context.getResources().getColor(R.color.gray));
                // The handler captures this holder and comment and does nothing when no listener
                // is set.
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != zanListener) {
                            if (null != context && context instanceof BaseActivity) {
                                // The count is bumped only when the context is a BaseActivity
                                // reporting a usable network, but the listener is called in any
                                // case. An empty count starts at 0, so the first like shows 1; a
                                // non-numeric count throws, the exception is caught, and the text
                                // stays unchanged.
                                if (((BaseActivity) context).checkNetworkState()) {
                                    try {
                                        String supportCount = StringUtils.isEmpty(comment.getSupport_count()) ? "0" : comment.getSupport_count();
                                        int count = Integer.valueOf(supportCount);
                                        count++;
                                        // Writing the count back to the model keeps the new number
                                        // when the row is bound again.
                                        comment.setSupport_count(count + "");
                                        holder.zanCount.setText(count + "");
                                        holder.zanCount.setTextColor(context.getResources().getColor(R.color.main_color));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            zanListener.onZanClick(v, comment);
                        }
                    }
                });
            }
        }
        if(showFlag){
            // In flag mode the author line becomes a caption. A parent id of "0" marks a top-level
            // comment; otherwise the line names the author of the first parent entry. With no
            // parent data the text is left as previously set.
            if("0".equals(comment.getComment_parentid())){
                holder.author.setText("发表评论：");
            }else{
                LinkedList<CommentModle> parentData = comment.getParent_data();
                if(parentData!=null&&parentData.size()!=0){
                    CommentModle commentModle = comment.getParent_data().get(0);
                    holder.author.setText("评论"+commentModle.getComment_author()+"说：");
                }
            }

        }else {
            holder.author.setText(comment.getComment_author());
        }
        //设置发表时间
        holder.date.setText(comment.getFormat_date_client());
        //评论内容
        SpannableStringBuilder contentSpan = buildSpannable(comment.getComment_content());
        holder.content.setText(contentSpan);
        //上级评论列表
        if(!showFlag) {
            // Title mode shows only the first parent at depth -1; otherwise the whole chain is
            // reversed and numbered.
            LinkedList<CommentModle> parents = showTitle ? firstParentList(comment.getParent_data()) : buildDepthList(comment.getParent_data());
            bindParentComments(holder, parents);
        }
        // The badge appears whenever the comment has a flag, tilted by -11 through setDegrees; an
        // empty flag hides it.
        if (StringUtils.isEmpty(comment.getFlag())) {
            holder.flagLayout.setVisibility(View.GONE);
        } else {
            holder.flagText.setText(comment.getFlag());
            holder.flagText.setDegrees(-11);
            holder.flagLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 绑定上级评论列表
     */
    private void bindParentComments(final CommentViewHolder holder, LinkedList<CommentModle> parentComments) {
        if (null != parentComments) {
            int size = parentComments.size();//评论数量

            if (size > 0) {
                holder.parentList.setVisibility(View.VISIBLE);
                // A fresh ParentCommentAdapter is made on every bind. For six parents the shown
                // list is indices 0 and 1, the depth "0" filler, then index 5, and all six go to
                // setAllComments. Four or fewer go through unchanged, with a null full list.
                ParentCommentAdapter rv = new ParentCommentAdapter(context);
                //超过4条时只显示前两条、一个占位项和最后一条
                if (size > 4) {
                    LinkedList<CommentModle> comments = new LinkedList<>();
                    comments.add(parentComments.get(0));
                    comments.add(parentComments.get(1));
                    CommentModle fillModle = new CommentModle();
                    fillModle.setDepth("0");
                    comments.add(fillModle);
                    comments.add(parentComments.getLast());
                    rv.setComments(comments);
                    rv.setAllComments(parentComments);
                } else {
                    rv.setComments(parentComments);
                    rv.setAllComments(null);
                }
                holder.parentList.setAdapter(rv);
            } else {
                holder.parentList.setVisibility(View.GONE);
            }
        } else holder.parentList.setVisibility(View.GONE);
    }


    /**
     * 倒序并重新定义评论“楼层”
     */
    private LinkedList<CommentModle> buildDepthList(LinkedList<CommentModle> parentComments) {
        // Builds a new list in reverse order and numbers each entry by its new position from 1,
        // writing the depth into the shared model objects. Example: parents [A,B,C] become [C
        // depth 1, B depth 2, A depth 3]. Null or empty input gives null, which bindParentComments
        // treats as hidden.
        if (null != parentComments) {
            int size = parentComments.size();//评论数量
            if (size > 0) {
                LinkedList<CommentModle> comments = new LinkedList<>();
                for (int i = 1; i <= size; i++) {
                    CommentModle modle = parentComments.get(size - i);
                    modle.setDepth(i+"");
                    comments.add(modle);
                }
                return comments;
            }
        }
        return null;
    }

    /**
     * 只显示第一层评论
     */
    private LinkedList<CommentModle> firstParentList(LinkedList<CommentModle> parentComments) {
        // Null or empty input gives null; otherwise the result holds only the first parent, whose
        // own depth is set to -1.
        LinkedList<CommentModle> newList=null;
        if (null != parentComments&&parentComments.size() > 0) {
            newList = new LinkedList<>();
            CommentModle commentModle = parentComments.get(0);
            commentModle.setDepth("-1");
            newList.add(commentModle);
        }
        return newList;
    }

    /**
     * 打开文章详情页 根据replyMode判断使用哪个启动activity方法
     *
     * @param articleId 文章id
     */
    private void openTarget(String articleId) {
        // The context is cast to BaseActivity, so the adapter must be created with one for title
        // clicks to work.
        if (replyMode) {
            ((BaseActivity) context).openYouHuiDetail(articleId, null);
        } else {
            ((BaseActivity) context).openYouHuiDetail(articleId, null);
        }

    }

    private SpannableStringBuilder buildSpannable(String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The pattern matches each bracketed run that has no inner closing bracket, such as
        // [smile]. Each match found in the table becomes an image span over exactly those
        // characters; unknown codes stay as text, and a failed asset read skips only that code.
        String regex = "\\[[^\\]]+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String msg = matcher.group(); //当前key
            try {
                String assetPath = findEmojiPath(msg);
                if (null != assetPath) {
                    // Each match decodes its PNG from assets again; no bitmap is cached.
                    ImageSpan span = new ImageSpan(context, BitmapFactory.decodeStream(context.getAssets().open(assetPath)));
                    builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }


    /**
     * 加载emoji
     */
    private void loadEmojis(Context context) {
        try {
            // The list is created before reading, so findEmojiPath sees an empty table rather than
            // null when the file is missing or cannot be parsed.
            emojiList = new ArrayList<>();
            String emojiJson = CommonUtils.readAssetFile(context, "emoji/emoji.txt");
            if (null != emojiJson) {
                emojiList = JsonUtils.parseList(new JSONArray(emojiJson), emojiList, EmojiModle.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String findEmojiPath(String value) {
        String path = null;
        int emojiSize = emojiList.size();
        // Linear scan for the first entry whose value equals the bracketed code. Its key forms the
        // asset path emoji/png/f<key>.png, and no match yields null.
        for (int j = 0; j < emojiSize; j++) {
            if (emojiList.get(j).getValue().equals(value)) {
                path = "emoji/png/f" + emojiList.get(j).getKey() + ".png";
                break;
            }
        }
        return path;
    }
}
