/*
 * Shows a list of parent comments, each row being a CollapsibleTextView with the author's name and
 * then the comment content with emoji images. Callers set the visible list with setComments and
 * the full list with setAllComments. When a row's view reports "show all" through its callback,
 * the adapter swaps in the full list and refreshes. The emoji handling repeats
 * CommentListAdapter's asset table and token lookup.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.CommentModle;
import com.melredor.zhuanba.bean.EmojiModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.view.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 父评论展示
 */
public class ParentCommentAdapter extends BaseAdapter implements CollapsibleTextView.OnShowAllCommentsCallBack {
    private Context context;
    /**
     * List being displayed. It must be set before the adapter is attached, because getCount and
     * getView read it directly.
     */
    private List<CommentModle> comments;
    /**
     * Full list, swapped in by onShowAllComments.
     */
    private List<CommentModle> allComments;
    private List<EmojiModle> emojis;

    @Override
    public void onShowAllComments() {
        // The swap happens only when the full list holds more than four comments, for example five
        // or more. Otherwise the call is ignored.
        if (allComments!=null && allComments.size()>4){
            setComments(allComments);
            notifyDataSetChanged();
        }

    }

    public ParentCommentAdapter(Context context) {
        this.context = context;
        loadEmojis(context);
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

    public void setComments(List<CommentModle> comments) {
        this.comments = comments;
    }

    public void setAllComments(List<CommentModle> comments){
        this.allComments = comments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentCommentHolder holder;
        CommentModle commentModle = comments.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_comment_list, null);
            holder = new ParentCommentHolder();
            holder.descView = (CollapsibleTextView) convertView.findViewById(R.id.ctv_parent_comment);
            convertView.setTag(holder);
        } else {
            holder = (ParentCommentHolder) convertView.getTag();
        }

        // The callback and depth are set on every bind, so a recycled view reports to this adapter
        // with the current comment's depth.
        holder.descView.setShowAllCommentsCallBack(this);
        holder.descView.setDepth(commentModle.getDepth());

        String author = commentModle.getComment_author();
        // A row with a null author skips setDesc.
        if (author != null) {
            String text = author + ": " + commentModle.getComment_content();
            //显示评论中的表情
            SpannableStringBuilder spannableStringBuilder = buildEmojiText(text);
            // The gray span starts one past the author's length, so the name and colon keep the
            // default color. For author "Li", the text "Li: hi" is gray from index 3, covering "
            // hi".
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)),
                    author.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.descView.setDesc(spannableStringBuilder);
        }
        return convertView;
    }

    static class ParentCommentHolder {
        CollapsibleTextView descView;
    }

    /**
     * 找到comment_content中的表情字符串，替换成相应的表情图片
     */
    private SpannableStringBuilder buildEmojiText(String comment_content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(comment_content);
        // Same bracket pattern as in CommentListAdapter. Here it runs over the text with the
        // author prefix, so tokens inside the name are replaced too.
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
                e.printStackTrace();
            }
        }
        return spannableStringBuilder;
    }

    private void loadEmojis(Context context) {
        try {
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
     * First entry with an equal value wins, giving "emoji/png/f" + key + ".png", or null when no
     * entry matches.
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
}
