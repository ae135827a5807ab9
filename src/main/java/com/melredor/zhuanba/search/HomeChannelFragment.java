/*
 * Builds a tabbed screen: a horizontal strip of channel tabs above a ViewPager, with one page per
 * channel. onCreateView inflates the layout and wires the strip and pager. initContent then loads
 * channel names from a string array, builds one tab and one page per name, and picks the starting
 * page. Tab clicks move the pager, and the pager's page-change listener calls selectChannel, so
 * both paths end in the same method. The channels list index, the tab's child index and the
 * pager's page index all refer to the same channel.
 */
package com.melredor.zhuanba.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.bean.ChannelItem;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.view.ColumnHorizontalScrollView;

import java.util.ArrayList;

public class HomeChannelFragment extends BannerFragment {
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private ColumnHorizontalScrollView columnScrollView;
    private FragmentPageAdapter pagerAdapter;
    protected Bundle arguments;
    protected ViewPager viewPager;
    protected ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
    LinearLayout radioGroupContent;
    public int selectedIndex = 0;
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private int screenWidth = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_main_home, container, false);
        this.inflater = inflater;
        activity = getActivity();
        arguments = getArguments();
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        columnScrollView = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView);
        radioGroupContent = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
        viewPager = (ViewPager) v.findViewById(R.id.mViewPager);
        initPager();
        initContent();
    }

    private void initPager() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new FragmentPageAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Every page change, whether from a swipe or a tab click, goes to selectChannel through
        // this listener.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void initContent() {
        loadChannels();
        buildNavigation();
        initFragments();
        // The starting page comes from the "columnSelectIndex" argument, defaulting to 0.
        if (arguments != null)
            selectedIndex = arguments.getInt("columnSelectIndex", 0);
        // Page 0 is selected directly because the pager already shows page 0, and moving to the
        // page already shown does not report a selection. Any other index goes through the pager
        // so the listener selects its tab.
        if (selectedIndex == 0) {
            selectChannel(selectedIndex);
        } else {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    protected void loadChannels() {
        channels = new ArrayList<ChannelItem>();
        String[] navigations = activity.getResources().getStringArray(
                R.array.home_navigation_zdm);
        // Ids and order ids are 1-based, so the first name gets id 1 and each id is its list index
        // plus 1.
        for (int i = 1; i <= navigations.length; i++) {
            ChannelItem channelItem = new ChannelItem();
            channelItem.setName(navigations[i - 1]);
            channelItem.setId(i);
            channelItem.setOrderId(i);
            channelItem.setSelected(i);
            channels.add(channelItem);
        }
    }

    protected void buildNavigation() {
        // Cleared first so a rebuild does not append a second set of tabs.
        radioGroupContent.removeAllViews();
        int count = channels.size();
        screenWidth = ScreenUtils.getScreenWidth(activity);
        columnScrollView.setup(activity, screenWidth, radioGroupContent);
        for (int i = 0; i < count; i++) {
            // Each tab gets an equal share of the screen width; for example, 720 px over 4
            // channels gives 180 px per tab.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(activity) / count, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            View v = inflater.inflate(R.layout.item_home_navigation, null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            TextView line = (TextView) v.findViewById(R.id.selected_line);
            line.setBackgroundResource(R.drawable.bg_home_navigation_line);
            tv.setText(channels.get(i).getName());
            tv.setTextColor(activity.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the clicked tab's index among the strip's children and moves the pager
                    // there; the page-change listener then selects the tab.
                    for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
                        if (radioGroupContent.getChildAt(i) == v) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            line.setMaxWidth(tv.getWidth());
            // Inserted at index i so child order matches channel order, which the click handler
            // and selectChannel rely on.
            radioGroupContent.addView(v, i, params);
        }
    }

    private void initFragments() {
        fragments.clear();
        int count = channels.size();
        for (int i = 0; i < count; i++) {
            String name = channels.get(i).getName();
            Fragment fragment = createFragment(name);
            fragments.add(fragment);
        }
        // Fragments are made in channel order, so page i shows channel i.
        pagerAdapter.setFragments(fragments);
    }

    protected void selectChannel(int i) {
        selectedIndex = i;
        for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
            View checkView = radioGroupContent.getChildAt(i);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // This offset scrolls the chosen tab to the centre: a tab at left 600 with width 120
            // on a 720 px screen gives 600 + 60 - 360 = 300.
            int j2 = l + k / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(j2, 0);
        }
        for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
            View checkView = radioGroupContent.getChildAt(j);
            // Only tab i ends up selected; all the others are cleared.
            checkView.setSelected(j == i);
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.e("position==",position+"");
            selectChannel(position);
        }
    };

    /**
     * initFragments calls this once per channel name to make that channel's page; this version
     * returns null.
     */
    public Fragment createFragment(String name) {
        return null;
    }
}
