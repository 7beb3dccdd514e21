/*
 * ViewPager whose dispatchKeyEvent returns false without calling super, so key events never reach
 * the pager or its pages.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class TVViewPager extends ViewPager {

    public TVViewPager(Context context) {
        this(context, null);
    }

    public TVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
