/*
 * Renders search-suggestion rows: each row shows the suggestion text with every occurrence of the
 * current keyword colored gray, up to three tag chips, and a search icon. createItemViewHolder
 * inflates the row, and the TipViewHolder constructor fills its view fields through bindViews.
 * bindViewHolder hands each model to bindData, which runs highlightKeyword and then layoutTags.
 * layoutTags hides chips that do not fit in the screen width captured at construction. Clicks are
 * forwarded to the hosting activity after an instanceof check, so only QuanSearchActivity and
 * TaoKaSearchActivity react.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.QuanSearchActivity;
import com.melredor.zhuanba.activity.TaoKaSearchActivity;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @描述 搜索时的提示的adapter
 */
public class SearchTipAdapter extends BaseRecyclerAdapter<SearchUrlModle> {
    private Context context;
    /**
     * Stays 0 when the context is not a BaseActivity, and then layoutTags skips every width check.
     */
    private int contentWidth;   //可用于展示的宽度

    //当前搜索的关键字
    private String keyword;

    /**
     * Only rows bound after this call use the new keyword; rows already on screen keep their old
     * highlighting until they are rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Private, so instances are made through create.
     */
    private SearchTipAdapter(Context context) {
        this.context = context;
        if (context instanceof BaseActivity) {
            contentWidth = CommonUtils.getScreenWidth((BaseActivity) context);
        }
    }

    public static SearchTipAdapter create(Context context) {
        return new SearchTipAdapter(context);
    }

    private void bindViews(TipViewHolder holder, View convertView) {
        holder.tipText = (TextView) convertView.findViewById(R.id.tv_tip);
        holder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.ll_tags);
        holder.tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
        holder.tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
        holder.tag3 = (TextView) convertView.findViewById(R.id.tv_tag3);
        holder.searchIcon = (ImageView) convertView.findViewById(R.id.iv_search_tip);
        // The array order matters: bindData pairs chip i with tag i of the model.
        holder.tagViews = new TextView[]{holder.tag1, holder.tag2, holder.tag3};
    }

    private void bindData(TipViewHolder viewHolder, SearchUrlModle modle) {
        final SearchUrlModle finalModle = modle;
        highlightKeyword(finalModle.getValue(), keyword, viewHolder.tipText);
        LinkedList<SearchTagModle> tagArrayList = finalModle.getTags();
        // A null or empty tag list hides the whole tag row.
        if (tagArrayList != null && tagArrayList.size() > 0) {
            viewHolder.tagsLayout.setVisibility(View.VISIBLE);
            int tagSize = tagArrayList.size();
            LinkedList<TextView> viewArrayList = new LinkedList<>();
            // The loop runs over the three chips, not the tags, so tags past the third are
            // ignored. With two tags, chips 0 and 1 get text and chip 2 is set GONE.
            for (int i = 0; i < viewHolder.tagViews.length; i++) {
                if (i < tagSize) {
                    viewHolder.tagViews[i].setText(tagArrayList.get(i).getDisplay_title());
                    // Only chips that received a tag are passed on, so layoutTags can change the
                    // visibility of these chips only.
                    viewArrayList.addLast(viewHolder.tagViews[i]);
                    viewHolder.tagViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof TaoKaSearchActivity) {
                                // The search term is the suggestion plus a space plus the chip
                                // text, so "phone" with chip "case" searches "phone case".
                                String temp = finalModle.getValue() + " " + ((TextView) v).getText
                                        ().toString();
                                ((TaoKaSearchActivity) context).setKeywordAndSearch(temp, true);
                            }
                        }
                    });
                } else {
                    viewHolder.tagViews[i].setVisibility(View.GONE);
                }
            }
            // This runs after highlightKeyword, so the measured tip width is that of the text just
            // set for this row.
            layoutTags(context, viewArrayList, viewHolder.tipText);
        } else {
            viewHolder.tagsLayout.setVisibility(View.GONE);
        }
        // In QuanSearchActivity the icon only fills in the keyword. In TaoKaSearchActivity it
        // searches with false, where a chip click passes true. Other hosts ignore the click.
        viewHolder.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof QuanSearchActivity) {
                    ((QuanSearchActivity) context).setKeyword(finalModle.getValue());
                    return;
                }
                if (context instanceof TaoKaSearchActivity) {
                    ((TaoKaSearchActivity) context).setKeywordAndSearch(finalModle.getValue(), false);
                    return;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_search_tip, null);
        return new TipViewHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, SearchUrlModle modle) {
        TipViewHolder holder = (TipViewHolder) viewHolder;
        bindData(holder, modle);
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tipText;
        LinearLayout tagsLayout;
        TextView tag1;
        TextView tag2;
        TextView tag3;
        ImageView searchIcon;
        TextView[] tagViews;

        public TipViewHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }
    }

    /**
     * 高亮显示搜索关键字
     */
    private void highlightKeyword(String content, String keyword, TextView textView) {
        try {
            // With no keyword, or no match in the content, the plain text is shown and no spans
            // are built.
            if (StringUtils.isEmpty(keyword) || !content.contains(keyword)) {
                textView.setText(content);
                return;
            }

            String finalContent = content;
            // String.split drops trailing empty pieces, so a trailing match would be lost. "abcab"
            // split on "ab" gives ["", "c"], which marks only offset 0. Padding to "abcab_" gives
            // ["", "c", "_"], which marks offsets 0 and 3. The padding is only used for splitting.
            if (finalContent.endsWith(keyword)) {
                finalContent = finalContent + "_";
            }

            // Pattern.quote makes regex characters in the keyword match literally.
            String[] splitKeywords = finalContent.split(Pattern.quote(keyword));
            if (splitKeywords.length > 1) { //如果有，高亮显示关键字

                StringBuilder textBuilder = new StringBuilder();
                List<Integer> sTemp = new ArrayList<Integer>();
                // Each piece except the last is followed by one occurrence, so the running length
                // gives each match start. For "a-b-c" with "-", the pieces a, b and c give starts
                // 1 and 3.
                for (int i = 0; i < splitKeywords.length - 1; i++) {
                    textBuilder.append(splitKeywords[i]);
                    sTemp.add(textBuilder.toString().length());
                    textBuilder.append(keyword);
                }

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Spans are applied to the unpadded content, so the "_" never appears on screen.
                ssb.append(content);
                for (Integer integer : sTemp) {
                    // 高亮显示部分字符串
                    ssb.setSpan(new ForegroundColorSpan(0xff808080),
                            integer,
                            integer + keyword.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                textView.setText(ssb);
            }
        } catch (Exception e) {
            // Any failure while splitting or spanning falls back to the plain content.
            textView.setText(content);
        }

    }

    /**
     * 布局提示词对应的tag标签展示 - 动态展示，根据是否超出范围
     */
    private void layoutTags(Context context, LinkedList<TextView> tags, TextView searchTip) {
        // The budget is the screen width minus the tip width minus 82dp. The first chip costs 20dp
        // plus its text width, and each later chip costs 25dp plus its text width. At density 3
        // with a 1080px screen and a 300px tip, the budget is 1080 − 300 − 246 = 534. Three 200px
        // chips then leave 274 (shown), then −1 (hidden), and the third chip is hidden.
        if (contentWidth > 0) { // 判断是否获取到了宽度
            float searchTipWidth = CommonUtils.measureTextWidth(searchTip);
            float remain = contentWidth - searchTipWidth - CommonUtils.dpToPx(context, 82);
            // With no room at all, the chips keep the visibility they were given earlier.
            if (remain > 0) {
                for (int k = 0; k < tags.size(); k++) {
                    if (remain > 0) {
                        remain -= (k > 0 ? CommonUtils.dpToPx(context, 25) : CommonUtils.dpToPx(context, 20)) + CommonUtils
                                .measureTextWidth
                                        (tags.get(k));
                        if (remain > 0) {
                            tags.get(k).setVisibility(View.VISIBLE);
                        } else {
                            tags.get(k).setVisibility(View.GONE);//如果超出限制区域，就隐藏
                        }
                    } else {
                        tags.get(k).setVisibility(View.GONE);//如果超出限制区域，就隐藏
                    }
                }
            }

        }
    }
}
