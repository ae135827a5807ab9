/*
 * Builds styled text for TextViews from optional pieces and hides the view when the main value is
 * empty. Each method appends the pieces into a SpannableStringBuilder and then applies spans to
 * the middle value only. It finds that value's range from the lengths of the optional prefix and
 * suffix, so the span offsets must change together with the append order.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;

public class SpannableTextUtils {
    public static void setBoldPrefixText(String prefix, String text, TextView tv) {
        SpannableStringBuilder sbPrice = new SpannableStringBuilder();
        StyleSpan sBold = new StyleSpan(Typeface.BOLD);
        if (StringUtils.isEmpty(prefix)) {
            if (StringUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                sbPrice.append(text);
                sbPrice.setSpan(sBold, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(text);
            }
        } else {
            // With a prefix, the prefix is drawn at 12sp and everything after it, including the
            // separating space, is bold. Example: prefix "¥" and text "9.9" give "¥ 9.9", with
            // [0,1) small and [1,5) bold.
            tv.setVisibility(View.VISIBLE);
            sbPrice.append(prefix);
            if (!StringUtils.isEmpty(text)) {
                sbPrice.append(" ");
                sbPrice.append(text);
            }
            AbsoluteSizeSpan pSmall = new AbsoluteSizeSpan(CommonUtils.spToPx(tv.getContext(), 12.0F));
            sbPrice.setSpan(pSmall, 0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sbPrice.setSpan(sBold, prefix.length(), sbPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(sbPrice);
        }
    }

    public static void setRemainCountText(Context context, YouHuiListModle youHuiListModle, TextView tv) {
        // 剩余数量：article_rest_name + article_remain_count + article_rest_count_name
        if (StringUtils.isEmpty(youHuiListModle.getArticle_remain_count()) || "999999".equals(youHuiListModle.getArticle_remain_count())) {
            tv.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder sbCount = new SpannableStringBuilder();
            String restName = youHuiListModle.getArticle_rest_name();
            if (!StringUtils.isEmpty(restName))
                sbCount.append(restName);
            sbCount.append(youHuiListModle.getArticle_remain_count());
            String restCountName = youHuiListModle.getArticle_rest_count_name();
            if (!StringUtils.isEmpty(restCountName))
                sbCount.append(restCountName);

            ForegroundColorSpan countSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.zhuanke_item_task_award));
            // Colours only the count: the span starts after restName and ends before
            // restCountName. Example: "Left " + "12" + " pcs" colours [5,7).
            sbCount.setSpan(countSpan, StringUtils.isEmpty(restName) ? 0 : restName.length(), sbCount.length() - (StringUtils.isEmpty(restCountName) ? 0 : restCountName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(sbCount);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden when the price is empty. Otherwise only the price between sign and sign is drawn at
     * 16sp and bold.
     */
    public static void setPriceText(YouHuiListModle youHuiListModle, TextView tv) {
        if (StringUtils.isEmpty(youHuiListModle.getArticle_price())) {
            tv.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder sbPrice = new SpannableStringBuilder();
            String sign = youHuiListModle.getArticle_price_sign();
            if (!StringUtils.isEmpty(sign)) {
                sbPrice.append(sign);
            }
            String priceStr = youHuiListModle.getArticle_price();
            sbPrice.append(priceStr);
            String unit = youHuiListModle.getArticle_price_unit();
            if (!StringUtils.isEmpty(unit)) {
                sbPrice.append(unit);
            }
            AbsoluteSizeSpan pSmall = new AbsoluteSizeSpan(CommonUtils.spToPx(tv.getContext(), 16.0F));
            StyleSpan sBold = new StyleSpan(Typeface.BOLD);
            // Sizes and bolds only the price digits. Example: sign "$", price "19.9" and unit
            // "/mo" make 8 characters, so both spans cover [1,5).
            sbPrice.setSpan(pSmall, StringUtils.isEmpty(sign) ? 0 : sign.length(), sbPrice.length() - (StringUtils.isEmpty(unit) ? 0 : unit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sbPrice.setSpan(sBold, StringUtils.isEmpty(sign) ? 0 : sign.length(), sbPrice.length() - (StringUtils.isEmpty(unit) ? 0 : unit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(sbPrice);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims only strings whose first dot comes after the first character. Example: "10.50" becomes
     * "10.5", "10.00" becomes "10", and "100" or ".5" are returned unchanged.
     */
    public static String trimTrailingZeros(String number) {
        if (number.indexOf(".") > 0) {
            // 正则表达，去掉多余的0，如10.0 10.00
            number = number.replaceAll("0+?$", "");
            // 如最后一位是.则去掉
            number = number.replaceAll("[.]$", "");
        }
        return number;
    }
}
