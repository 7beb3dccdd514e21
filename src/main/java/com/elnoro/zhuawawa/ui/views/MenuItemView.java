/*
 * Builds a horizontal row of icon, label and a hidden badge; callers then set the icon and badge
 * and place getView() in a menu. Focus and selection are set on the row. The icon and label copy
 * those states, so their drawables and colours change with it.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoro.zhuawawa.util.DensityUtil;

/**
 * One entry of HomeActivity's side menu: icon, label and an optional badge, built in code.
 * getView() is the focusable entry; the icon and label follow its focused and selected states.
 */
public class MenuItemView {

    /**
     * Built once in initViews and kept, so setIcon, setTip and setTipVisible change these same
     * views later.
     */
    private LinearLayout rootView;
    private ImageView iconView;
    private TextView titleView;
    private ImageView tipView;

    public MenuItemView(Context context, String title) {
        initViews(context, title);
    }

    private void initViews(Context context, String title) {
        rootView = new LinearLayout(context);
        // An id of its own, so callers can point next-focus ids at the entry.
        rootView.setId(View.generateViewId());
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        // Makes the entry focusable, also in touch mode; the label's focused colour and the
        // next-focus ids rely on it.
        rootView.setFocusableInTouchMode(true);
        // 6 dp on every side, which is 12 px at density 2.0.
        int padding = DensityUtil.dip2px(context, 6.0F);
        rootView.setPadding(padding, padding, padding, padding);

        // The icon is a selector (focused, selected, default); it takes the entry's states.
        iconView = new ImageView(context);
        iconView.setDuplicateParentStateEnabled(true);
        rootView.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setDuplicateParentStateEnabled(true);
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // A state list uses its first matching row, so focused wins over selected, and the empty
        // row is the colour for neither.
        titleView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_selected}, {}},
                new int[]{0xFFFFFFFF, 0xFFE59A38, 0x99FFFFFF}));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = DensityUtil.dip2px(context, 8.0F);
        rootView.addView(titleView, titleParams);

        // Badge such as the wallet's first-charge tip; hidden until setTipVisible(true).
        tipView = new ImageView(context);
        // GONE rather than INVISIBLE, so a hidden badge takes no width in the row.
        tipView.setVisibility(View.GONE);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.leftMargin = DensityUtil.dip2px(context, 4.0F);
        rootView.addView(tipView, tipParams);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * Only sets the image and returns this for chaining; the visibility does not change.
     */
    public MenuItemView setTip(int resId) {
        tipView.setImageResource(resId);
        return this;
    }

    public void setTipVisible(boolean visible) {
        tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Always returns the same row; a View can have only one parent, so add it to one container.
     */
    public View getView() {
        return rootView;
    }
}
