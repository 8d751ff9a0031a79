/*
 * Feeds a fixed list of fragments to a ViewPager. The page count is the list size, and each
 * position returns the fragment at that index, so pages appear in list order.
 */
package com.bravalio.poly.module.commission;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravalio.poly.base.BaseFragment;

import java.util.List;

class CommissionFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> mFragmentsList;

    public CommissionFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public CommissionFragmentAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
        super(fragmentManager);
        mFragmentsList = fragments;
    }

    @Override
    public int getCount() {
        return mFragmentsList.size();
    }

    @Override
    public BaseFragment getItem(int position) {
        return mFragmentsList.get(position);
    }
    
    /**
     * Defers to the base PagerAdapter, which reports every page as unchanged, so the existing
     * fragments are kept when the pager refreshes.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
