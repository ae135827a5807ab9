/*
 * Builds a grid of clickable network images from a list of banner models and reports the pixel
 * height it chose. bindBanners picks a path from the first banner: with no section object it uses
 * fixed layouts (one row, rows of two, or a three-image "littleBanner"); otherwise it sizes a
 * section grid from row height ratios and column width ratios, with either one image per cell or
 * merged rectangular regions placed absolutely. Every image passes through wrapWithTimers, which
 * may overlay a countdown view described by the banner's JSON params and records it so
 * onDetachedFromWindow can cancel it. setHome only affects images created after it is called,
 * while the click listener is looked up on each click.
 */
package com.melredor.zhuanba.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.CountTimerModle;
import com.melredor.zhuanba.bean.HomeSectionParamModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerThreeImages extends LinearLayout {

    private static String TAG = "BannerThreeImages";
    private Context context;
    /**
     * Gap in pixels between images. init reads it from a dimension, but the section path of
     * bindBanners sets it to 0 and nothing here restores it for later binds.
     */
    private int interval;
    /**
     * Width available to the grid. A section with a clips type narrows it by both side paddings,
     * matching the side margins applyBackground then sets.
     */
    private int screenWidth;
    private int sidePadding;
    private OnBannerClickListener listener;
    /**
     * When true, createImageView gives each image a white background; only the non-section path
     * sets it.
     */
    private boolean useWhiteBackground;
    /**
     * Every countdown view added by wrapWithTimers, kept so they can be cancelled when the hosting
     * activity finishes.
     */
    private List<CountTimerView> timerViews = new ArrayList<>();
    /**
     * Chooses which image-loading call createImageView uses; it is read once per image, at
     * creation time.
     */
    private boolean home = false;
    /**
     * Set on each section bind from the section params; when true, applyBackground adds a top
     * margin of sidePadding.
     */
    private boolean showDivider = false;
    /**
     * A non-empty value adds side margins and selects a background drawable in applyBackground; it
     * is null when the section params fail to parse.
     */
    private String clipsType = null;

    public BannerThreeImages(Context context) {
        super(context);
        this.init(context);
    }

    public BannerThreeImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public BannerThreeImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Shared by all three constructors. The context must be an Activity, since the screen width
     * lookup casts it.
     */
    private void init(Context context) {
        this.context = context;
        this.setGravity(Gravity.CENTER);

        this.interval = getResources().getDimensionPixelOffset(R.dimen.list_interval);
        this.screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        sidePadding = context.getResources().getDimensionPixelOffset(R.dimen.zdm_list_padding);
    }


    /**
     * @param banners
     * @return the height of banners
     */
    public int bindBanners(List<BannerModle> banners, String nameOfLayout) {
        // Returns the height assigned to this view's layout params. It returns -1 and hides the
        // view when there is nothing to show or any exception occurs. The view must already have
        // layout params, because they are modified in place rather than created.
        try {
            if (banners == null || banners.size() == 0) {
                this.setVisibility(View.GONE);
                return -1;
            }

            // Views from a previous bind are dropped so a rebind starts from an empty container.
            this.removeAllViews();
            int size = banners.size();

            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            // Only the first banner decides the path; its section object describes the whole grid.
            BannerSectionModle modle = banners.get(0).getBannerSectionObject();
            if (modle == null) {
                this.setVisibility(View.VISIBLE);
                layoutBanners(banners, nameOfLayout, params, size);
            } else {
                try {
                    showDivider = false;
                    HomeSectionParamModle paramModle = JsonUtils.parseObject(new JSONObject(modle.getSection_params()), HomeSectionParamModle.class);
                    if ("1".equals(paramModle.getShow_divider())) {
                        showDivider = true;
                    }
                    clipsType = paramModle.getClipsType();
                    // Screen width is read again before narrowing so repeated binds don't subtract
                    // the padding twice. Example: a 1080 px screen with 24 px padding gives 1032.
                    screenWidth = ScreenUtils.getScreenWidth((Activity) context);
                    if (!StringUtils.isEmpty(clipsType)) {
                        screenWidth = screenWidth - 2 * sidePadding;
                    }
                } catch (JSONException e) {
                    clipsType = null;
                    showDivider = false;
                }
                // Section cells touch each other, so the gap is zeroed. The view stays hidden
                // until a layout method finishes and makes it visible.
                this.interval = 0;
                this.setOrientation(VERTICAL);
                this.setVisibility(View.GONE);
                // An empty combine string means one image per cell; otherwise images fill the
                // regions named by the combine strings.
                if (StringUtils.isEmpty(modle.getSection_combine())) {
                    layoutRatioGrid(modle, banners, params, size);
                } else {
                    layoutCombinedGrid(modle, banners, params, size);
                }
            }

            return params.height;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.setVisibility(View.GONE);
            return -1;
        }
    }

    //不动陶的布局，根据名称判断，还是按照原来的布局，否则根据比重布局
    private void layoutBanners(List<BannerModle> banners, String nameOfLayout, ViewGroup.LayoutParams params, int size) throws Exception {
        //rebuild the layout
        this.setPadding(0, interval, 0, 0);
        // With no layout name, more than three banners go into rows of two, each row a fifth of
        // the width tall, and three or fewer share a single row. A non-null name builds something
        // only for "littleBanner" with exactly three banners; any other name leaves the container
        // empty and params.height unchanged.
        useWhiteBackground = true;
        if (null == nameOfLayout) {
            if (size > 3) {
                this.setOrientation(VERTICAL);
                // Example: 5 banners give rows = 2 and an odd count, so banner 0 gets a row alone,
                // then (1,2) and (3,4), and the height is screenWidth/5*3. With 4 banners the rows
                // are (0,1) and (2,3).
                int rows = size / 2;
                if (size % 2 == 0) {
                    params.height = screenWidth / 5 * rows;
                    for (int i = 0; i < rows; i++) {
                        addEqualRow(banners.subList(2 * i, 2 * i + 2), screenWidth / 2, screenWidth / 5);
                    }
                } else {
                    params.height = screenWidth / 5 * (1 + rows);
                    addEqualRow(banners.subList(0, 1), screenWidth / 2, screenWidth / 5);
                    for (int i = 0; i < rows; i++) {
                        addEqualRow(banners.subList(2 * i + 1, 2 * i + 3), screenWidth / 2, screenWidth / 5);
                    }
                }
            } else {
                // Three images get a third of the width as height; one or two get a quarter.
                if (3 == size) {
                    params.height = screenWidth / 3;
                } else {
                    params.height = screenWidth / 4;
                }

                this.setOrientation(HORIZONTAL);

                for (int i = 0; i < banners.size(); i++) {
                    // Only the first item has a left margin, so every gap, including both edges,
                    // is one interval wide.
                    if (i == 0) {
                        addBannerItem(banners.get(i), interval, 0, interval, 0, screenWidth / banners.size(), params.height);
                    } else {
                        addBannerItem(banners.get(i), 0, 0, interval, 0, screenWidth / banners.size(), params.height);
                    }
                }
            }
        } else {
            if (3 == size && "littleBanner".equals(nameOfLayout)) {
                layoutLittleBanner(banners, params);
            }
        }
    }

    //根据比重布局
    private void layoutRatioGrid(BannerSectionModle modle, List<BannerModle> banners, ViewGroup.LayoutParams params, int size) throws Exception {
        // Column and row counts are parsed from strings, so a non-numeric value throws and reaches
        // the catch in bindBanners.
        int cols = Integer.parseInt(modle.getSection_column_count());
        float[] heightRatios = modle.getHeightRatio();
        if (null == heightRatios || heightRatios.length == 0)
            return;
        int rows = heightRatios.length;
        int rowsOfParam = Integer.parseInt(modle.getSection_row_count());
        // The row count from the params must match the number of height ratios, else nothing is
        // drawn.
        if (rows == 0 || rowsOfParam != rows) {
            Log.e(TAG, "行数与行数比不对称");
            return;
        }
        // Each height ratio is width over height for its row: with screenWidth 1080 and ratios {4,
        // 2}, the rows are 270 and 540 px tall and the total is 810.
        float[] heights = new float[rows];
        float totalHeightRatio = 0;
        for (int i = 0; i < rows; i++) {
            heights[i] = screenWidth / heightRatios[i];
            totalHeightRatio += heights[i];
        }

        params.height = (int) totalHeightRatio;

        float[] colRatios = modle.getColumnWidthRatio();
        if (colRatios.length != cols) {
            Log.e(TAG, "列数与列比不对称");
            return;
        }

        float ratioSum = 0f;
        for (int i = 0; i < cols; i++) {
            ratioSum += colRatios[i];
        }
        if (rows * cols > size) {
            //数据不够
            Log.e(TAG, "数据不够");
            return;
        }
        // Banners fill cells row by row, so banner i*cols+j goes to row i, column j; banners
        // beyond rows*cols are ignored.
        for (int i = 0; i < rows; i++) {
            // Column ratios act as widths: ratios {1, 2} on 1080 px give cells of 360 and 720.
            addWeightedRow(banners.subList(i * cols, (i + 1) * cols), screenWidth, (int) heights[i], ratioSum, colRatios);
        }
        this.setVisibility(View.VISIBLE);
        applyBackground(this, modle.getSection_bg_n());
    }

    //根据合并标记进行合并布局
    private void layoutCombinedGrid(BannerSectionModle modle, List<BannerModle> banners, ViewGroup.LayoutParams params, int size) {
        // Each combine string is a comma-separated list of cell indices in row-major order. Only
        // its first and last entries matter: they give the top-left and bottom-right cells of a
        // rectangle. Region i shows banner i.
        String[] combineStrs = modle.getSectionCombineStr();
        if (combineStrs.length > size) {
            //数据不够无法合并
            Log.e(TAG, "数据不够，无法合并");
            return;
        }
        //先按比重
        float[] heightRatios = modle.getHeightRatio();
        if (null == heightRatios || heightRatios.length == 0)
            return;
        int rows = heightRatios.length;
        int rowsOfParam = Integer.parseInt(modle.getSection_row_count());
        if (rows == 0 || rowsOfParam != rows) {
            Log.e(TAG, "行数与行数比不对称");
            return;
        }
        int cols = Integer.parseInt(modle.getSection_column_count());
        if (combineStrs.length > rows * cols) {
            Log.e(TAG, "合并后的区域数大于不合并的");
            return;
        }
        float[] colRatios = modle.getColumnWidthRatio();
        if (colRatios.length != cols) {
            Log.e(TAG, "列数与列比不对称");
            return;
        }

        float[] colWidth = new float[cols];
        float ratioSum = 0f;
        for (int i = 0; i < cols; i++) {
            ratioSum += colRatios[i];
        }
        for (int i = 0; i < cols; i++) {
            // Column widths are proportional: ratios {1, 1, 2} on 1000 px give 250, 250 and 500.
            colWidth[i] = screenWidth * colRatios[i] / ratioSum;
        }
        float[] rowHeights = new float[rows];
        float totalHeightRatio = 0;
        for (int i = 0; i < rows; i++) {
            rowHeights[i] = screenWidth / heightRatios[i];
            totalHeightRatio += rowHeights[i];
        }
        params.height = (int) totalHeightRatio;

        AbsoluteLayout layout = new AbsoluteLayout(context);

        for (int i = 0; i < combineStrs.length; i++) {
            String combine = combineStrs[i];
            int[] arr = StringUtils.splitToIntArray(",", combine);
            // A string that yields no indices is skipped. Its banner is skipped with it, because
            // banners are matched by region position.
            if (null == arr || arr.length <= 0) {
                Log.e(TAG, "合并参数有误");
                continue;
            }
            int indexOfStart = arr[0];
            float layoutWidth = 0;
            float layoutHeight = 0;
            // With 3 columns, "0,1,3,4" starts at cell 0 (row 0, column 0) and ends at cell 4 (row
            // 1, column 1), so the region spans two rows and two columns. A single entry such as
            // "5" is one cell, at row 1, column 2.
            int row = indexOfStart / cols;
            int col = indexOfStart % cols;
            int len = arr.length;
            if (1 == len) {
                layoutWidth = colWidth[col];
                layoutHeight = rowHeights[row];
            } else {
                int indexOfEnd = arr[len - 1];
                int rowEnd = indexOfEnd / cols;
                int colEnd = indexOfEnd % cols;
                for (int r = row; r <= rowEnd; r++) {
                    layoutHeight += rowHeights[r];
                }
                for (int c = col; c <= colEnd; c++) {
                    layoutWidth += colWidth[c];
                }
            }
            // Offsets are the summed sizes of all rows above and all columns to the left; each
            // value is truncated to int separately.
            float top = 0;
            for (int r = row - 1; r >= 0; r--) {
                top += rowHeights[r];
            }
            float left = 0;
            for (int c = col - 1; c >= 0; c--) {
                left += colWidth[c];
            }
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams((int) layoutWidth, (int) layoutHeight, (int) left, (int) top);
            ImageView iv = createImageView(banners.get(i), (int) layoutWidth, (int) layoutHeight);
            AbsoluteLayout absoluteLayout = wrapWithTimers(iv, banners.get(i), (int) layoutWidth, (int) layoutHeight);
            layout.addView(absoluteLayout, layoutParams);

        }
        // All regions live in one absolute layout, which is added as the only child.
        this.addView(layout);
        this.setVisibility(View.VISIBLE);
        applyBackground(this, modle.getSection_bg_n());
    }

    /**
     * The first banner fills a left column half the width wide, and the other two are stacked in
     * the right column. The height is 4/9 of the width, e.g. 480 px on 1080. The loop runs once
     * and takes banners 1 and 2, so exactly three banners are needed.
     */
    private void layoutLittleBanner(List<BannerModle> banners, ViewGroup.LayoutParams params) {
        int height = screenWidth * 4 / 9;
        params.height = height;

        setOrientation(HORIZONTAL);

        addColumn(banners.subList(0, 1), screenWidth / 2, height, interval, 0, interval, interval);
        for (int i = 0; i < 1; i++) {
            addColumn(banners.subList(2 * i + 1, 2 * i + 3), screenWidth / 2, height, 0, 0, interval, interval);
        }
    }

    /**
     * The image is sized to the slot minus its margins. Weight 1 on each item lets the horizontal
     * row divide its width among the items.
     */
    private void addBannerItem(BannerModle banner, int l, int t, int r, int b, int width, int height) {
        width = width - l - r;
        height = height - t - b;

        final ImageView image = this.createImageView(banner, width, height);

        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        params1.setMargins(l, t, r, b);
        AbsoluteLayout absoluteLayout = wrapWithTimers(image, banner, width, height);
        this.addView(absoluteLayout, params1);
    }

    //等分
    private void addEqualRow(final List<BannerModle> banners, int width, int height) {

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, height, 1);
        column.setGravity(Gravity.CENTER);
        for (int i = 0; i < banners.size(); i++) {
            LayoutParams params2 = null;
            // Even positions are the left of a pair and get margins on both sides; odd positions
            // get one only on the right, so the gap between and at both edges is one interval.
            // Each item's bottom margin of interval separates the rows.
            if (i % 2 == 0) {
                params2 = new LayoutParams(width - 2 * interval, height, 1);
                params2.setMargins(interval, 0, interval, interval);
            } else {
                params2 = new LayoutParams(width - interval, height, 1);
                params2.setMargins(0, 0, interval, interval);
            }
            ImageView image = this.createImageView(banners.get(i), width - interval, height);
            AbsoluteLayout absoluteLayout = wrapWithTimers(image, banners.get(i), width - interval, height);
            column.addView(absoluteLayout, params2);
        }
        this.addView(column, params1);
    }

    //单行
    private void addWeightedRow(final List<BannerModle> banners, int width, int height, float totalHeightRatio, float[] heightRatios) {
        // Each item's width is its share of the column weights: width * weight / sum of weights.
        // The parameters named as height ratios carry the column ratios from layoutRatioGrid. When
        // the weights sum to zero, the row is split equally.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, height, 1);
        column.setGravity(Gravity.CENTER);
        for (int i = 0; i < banners.size(); i++) {
            float itemWidth;
            if (0f == totalHeightRatio) {
                itemWidth = width / banners.size();
            } else {
                itemWidth = width * heightRatios[i] / totalHeightRatio;

            }
            LayoutParams params2 = new LayoutParams((int) itemWidth, height, 1);

            ImageView image = this.createImageView(banners.get(i), (int) itemWidth, height);
            column.addView(wrapWithTimers(image, banners.get(i), (int) itemWidth, height), params2);
        }
        this.addView(column, params1);
    }

    //单列
    private void addColumn(List<BannerModle> banners, int width, int height, int l, int t, int r, int b) {
        // The column keeps its full width and height, while each child is narrowed by the left and
        // right margins. The timer overlay is positioned against the height divided by the number
        // of items, which is each item's share of the column.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params1 = new LayoutParams(width, height, 1);
        column.setGravity(Gravity.CENTER);

        width = width - (l + r);

        LayoutParams params2 = new LayoutParams(width, height, 1);
        params2.setMargins(l, t, r, b);
        for (BannerModle banner : banners) {
            ImageView image = this.createImageView(banner, width, height);
            column.addView(wrapWithTimers(image, banner, width, height / banners.size()), params2);
        }
        this.addView(column, params1);
    }

    /**
     * The click handler reads the listener at click time. A listener set after binding still
     * receives clicks, and with a null listener clicks do nothing.
     */
    private ImageView createImageView(final BannerModle banner, int width, int height) {
        ImageNetView image = new ImageNetView(this.context);
        image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (useWhiteBackground) {
            image.setBackgroundResource(R.color.white);
        }
        // Home images use the plain URL call; all others use the call that shows a default
        // placeholder.
        if (home) {
            image.setImageNetUrl(banner.getBanner_pic());
        } else {
            image.setImageNetUrlWithDefaultHold(banner.getBanner_pic());
        }


        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BannerThreeImages.this.listener != null) {
                    BannerThreeImages.this.listener.onBannerClick(v, banner);
                }
            }
        });
        return image;
    }

    public void setBannerOnClick(OnBannerClickListener listener) {
        this.listener = listener;
    }


    /**
     * Adjusts the margins and background of this view once a section grid is built. Only
     * LinearLayout or RelativeLayout params get margins; with no params, new match-parent by
     * wrap-content params are made. A top margin of sidePadding is added when showDivider is set.
     */
    private void applyBackground(final LinearLayout layout, String bg_n) {
        ViewGroup.LayoutParams temp = layout.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = null;
        RelativeLayout.LayoutParams layoutParams1 = null;
        int marginTop = 0;
        if (null == temp) {
            marginTop = showDivider ? sidePadding : 0;
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (temp instanceof RelativeLayout.LayoutParams) {
            marginTop = showDivider ? sidePadding : 0;
            layoutParams1 = (RelativeLayout.LayoutParams) temp;
        } else if (temp instanceof LinearLayout.LayoutParams) {
            marginTop = showDivider ? sidePadding : 0;
            layoutParams = (LinearLayout.LayoutParams) temp;
        }
        if (layoutParams != null || layoutParams1 != null) {
            // A clips type adds side margins of sidePadding, matching the earlier narrowing of
            // screenWidth, and picks one of four drawables for the values 0 to 3; other values
            // keep the current background. This branch returns early, so the section background
            // image bg_n is not loaded.
            if (!StringUtils.isEmpty(clipsType)) {
                if (layoutParams != null) {
                    layoutParams.setMargins(sidePadding, marginTop, sidePadding, 0);
                } else if (layoutParams1 != null) {
                    layoutParams1.setMargins(sidePadding, marginTop, sidePadding, 0);
                }
                switch (clipsType) {
                    case "0":
                        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_white_circle_10));
                        break;
                    case "1":
                        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_top_circle));
                        break;
                    case "2":
                        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bg_white));
                        break;
                    case "3":
                        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_circle));
                        break;
                }
                if (null == layoutParams) {
                    this.setLayoutParams(layoutParams1);
                } else {
                    this.setLayoutParams(layoutParams);
                }
                return;
            }
            if (layoutParams != null) {
                layoutParams.setMargins(0, marginTop, 0, 0);
            } else if (layoutParams1 != null) {
                layoutParams1.setMargins(0, marginTop, 0, 0);
            }
            if (null == layoutParams) {
                this.setLayoutParams(layoutParams1);
            } else {
                this.setLayoutParams(layoutParams);
            }

        }
        // With no background URL, white is used only if no background is set yet, so an earlier
        // background is kept.
        if (StringUtils.isEmpty(bg_n)) {

            if (this.context != null && layout.getBackground() == null) {
                layout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            }

            return;
        }

        // The image loads asynchronously. Success applies it, and failure falls back to white.
        ImageLoaderManager.getLoader(0).loadDrawable(this.context, bg_n, new ImageCallback<Drawable>() {

            @Override
            public void onSuccess(Drawable result) {
                layout.setBackgroundDrawable(result);
            }

            @Override
            public void onFailure(Throwable thr) {

                if (BannerThreeImages.this.context != null) {
                    layout.setBackgroundColor(BannerThreeImages.this.context.getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * The image sits at the top-left of an absolute layout of the given size. If the banner's
     * params parse into a timer model, a countdown view is centred on the image and then shifted
     * right by tcd_xp and down by tcd_yp times the image width and height; tcd_hp times the image
     * height sets the text height. Any parse failure, including missing or non-numeric fields,
     * only leaves the timer out.
     */
    private AbsoluteLayout wrapWithTimers(ImageView imageView, BannerModle banner, int viewWidth, int viewHeight) {
        AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);
        absoluteLayout.addView(imageView, viewWidth, viewHeight);
        try {
            JSONObject object = new JSONObject(banner.getBanner_params());
            CountTimerModle timerModle = JsonUtils.parseObject(object, CountTimerModle.class);
            if (null != timerModle) {
                float xPercent = Float.parseFloat(timerModle.getTcd_xp());
                float yPercent = Float.parseFloat(timerModle.getTcd_yp());
                float tcd_hp = Float.parseFloat(timerModle.getTcd_hp());
                float x = xPercent * (float) viewWidth;
                float y = yPercent * (float) viewHeight;
                float height = tcd_hp * (float) viewHeight;
                CountTimerView timerView = new CountTimerView(context, timerModle, height);
                timerView.setTextHeight((int) height);
                // Width allows three segments, or four when tcd_showms is "1", plus fixed dp
                // padding. Example: a 600 by 300 image with tcd_hp 0.2 gives a height of 60, so
                // the width is 180 px plus 30 dp converted to pixels, and the height is 60 plus 10
                // dp.
                int timerViewWidth = "1".equals(timerModle.getTcd_showms()) ? (int) height * 4 + CommonUtils.dpToPx(context, 40f) : (int) height * 3 + CommonUtils.dpToPx(context, 30f);
                int timerViewHeight = (int) height + CommonUtils.dpToPx(context, 10f);
                // With tcd_xp and tcd_yp at 0 the timer is exactly centred; tcd_xp 0.25 on a 600
                // px image moves it 150 px right.
                int xPosition = (viewWidth - timerViewWidth) / 2 + (int) x;
                int yPosition = (viewHeight - timerViewHeight) / 2 + (int) y;
                AbsoluteLayout.LayoutParams timerLayoutParam = new AbsoluteLayout.LayoutParams(timerViewWidth, timerViewHeight, xPosition, yPosition);
                absoluteLayout.addView(timerView, timerLayoutParam);
                // Recorded so the timer can be cancelled when the activity finishes.
                timerViews.add(timerView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return absoluteLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Timers are cancelled only when the activity is finishing. A detach while the activity
        // lives, such as a list recycling this view, leaves them running.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.isFinishing()) {
                for (CountTimerView view : timerViews) {
                    view.cancelTimer();
                }
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Callback for image taps, given the tapped view and its banner.
     */
    public interface OnBannerClickListener {
        void onBannerClick(View view, BannerModle model);
    }

    /**
     * Must be called before bindBanners to affect its images, since the flag is read when each
     * image is created.
     */
    public void setHome(boolean home) {
        this.home = home;
    }
}
