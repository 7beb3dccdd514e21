/*
 * Feeds a ViewPager from a list of prebuilt page views. instantiateItem adds the stored view to
 * the container and returns that view as its key, isViewFromObject matches by identity, and
 * destroyItem removes the view again.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * The caller's list is held as given, and setPages clears and refills it in place.
     */
    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    public void setPages(List<View> views) {
        if (views != null) {
            // A copy, since the caller may pass the very list this adapter keeps.
            views = views == null ? new ArrayList<View>() : new ArrayList<View>(views);
            pages.clear();
            pages.addAll(views);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // After setPages every shown page is rebuilt from the new list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view is created here; the stored page is added directly, so it must not already have
        // a parent when the pager asks for it.
        View view = pages.get(position);
        container.addView(view);
        return view;
    }
}
