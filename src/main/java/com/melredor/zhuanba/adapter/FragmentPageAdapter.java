/*
 * Supplies fragments from a list to a ViewPager through FragmentStatePagerAdapter. The list can be
 * refilled in place with setFragments or replaced with swapFragments, which first removes the old
 * fragments from the FragmentManager. Because getItemPosition always answers POSITION_NONE, every
 * notifyDataSetChanged makes the pager drop and rebuild all pages.
 */
package com.melredor.zhuanba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<Integer> pageIds;

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        pageIds = new ArrayList<>();
    }

    public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * Clears the held list, then copies in the references from the given one, so later edits to
     * the caller's list do not reach the pager.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments.clear();
        if (!this.fragments.containsAll(fragments)) {
            if (fragments.size() > 0) {
                this.fragments.addAll(fragments);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void swapFragments(ArrayList<Fragment> newPages) {
        if (fragments != null) {
            // Removing the old fragments and running the transaction at once ensures they are gone
            // before the new list is installed and the pages rebuild; commitAllowingStateLoss lets
            // this run even after state was saved.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        fragments = newPages;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() <= position) {
            // Wraps positions past the end, e.g. with three fragments position 4 becomes 1.
            position =  position % fragments.size();
        }

        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
