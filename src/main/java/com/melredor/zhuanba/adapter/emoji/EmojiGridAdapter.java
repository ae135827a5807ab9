/*
 * Feeds one grid page of emoji cells. getView reuses the convertView cells that createCell builds,
 * and it loads each picture from assets on every bind, with no caching. The fixed child order of
 * picture, text and key is what getView writes and what the panel reads back.
 */
package com.melredor.zhuanba.adapter.emoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.bean.EmojiModle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One page of the emoji panel. Each cell is a LinearLayout holding the picture
 * (assets emoji/png/f&lt;key&gt;.png) at child 0, the emoji's text at child 1 and its key at
 * child 2; the two texts are hidden and read back by the panel's click handler.
 */
public class EmojiGridAdapter extends BaseAdapter {

    private final List<EmojiModle> emojis;
    private final Context context;

    public EmojiGridAdapter(List<EmojiModle> emojis, Context context) {
        this.emojis = emojis;
        this.context = context;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come only from this adapter, so the cast holds; a new cell is built when
        // none is offered.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = createCell();
        }
        EmojiModle emoji = emojis.get(position);
        ImageView image = (ImageView) cell.getChildAt(0);
        // Clearing first stops a recycled cell from keeping the previous emoji's picture when this
        // one fails to open or decode.
        image.setImageBitmap(null);
        InputStream in = null;
        try {
            in = context.getAssets().open("emoji/png/f" + emoji.getKey() + ".png");
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing picture leaves the cell blank.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        ((TextView) cell.getChildAt(1)).setText(emoji.getValue());
        ((TextView) cell.getChildAt(2)).setText(emoji.getKey());
        return cell;
    }

    private LinearLayout createCell() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // Sizes are in dp: at density 2 the padding is 12 px and the picture is 60 px square.
        int padding = (int) (6 * density);
        cell.setPadding(padding, padding, padding, padding);
        // These are AbsListView params because the cell's parent is the grid.
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        int size = (int) (30 * density);
        cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        // Two hidden text views, children 1 and 2, hold the value and key that getView sets.
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(context);
            text.setVisibility(View.GONE);
            cell.addView(text);
        }
        return cell;
    }
}
