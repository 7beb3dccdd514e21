/*
 * Serves a fixed list of prebuilt ImageViews as ViewPager pages. instantiateItem adds the image at
 * the given position to the container and returns it as the page key, isViewFromObject matches
 * pages by identity, and destroyItem removes the view again. No views are inflated or recycled;
 * the list passed in is kept by reference.
 */
package com.elnoro.zhuawawa.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;

public class AdPagerAdapter extends PagerAdapter {


    private Context context;


    private ArrayList<ImageView> images;
    private ArrayList<ImageView> pendingViews = new ArrayList<>();

    public AdPagerAdapter(Context context, ArrayList<ImageView> images) {
        this.context = context;
        this.images = images;
        LogUtil.log("AdLeftViewPagerAdapter ==" + images);
    }

    @Override
    public int getCount() {
        return images.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = images.get(position);
        container.addView(imageView);
        // The view itself is the page key, which is why isViewFromObject compares with ==.
        return imageView;

    }
}
