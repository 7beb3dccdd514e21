/*
 * add collects entries and chains, and build places their views top to bottom in a new vertical
 * LinearLayout.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoro.zhuawawa.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks MenuItemView entries, in the order added, into one vertical column.
 */
public class MenuLayoutBuilder {

    private Context context;
    private List<MenuItemView> items = new ArrayList<MenuItemView>();

    public MenuLayoutBuilder(Context context) {
        this.context = context;
    }

    public MenuLayoutBuilder add(MenuItemView item) {
        items.add(item);
        return this;
    }

    /**
     * Build at most once per set of entries: their views can have only one parent, and a second
     * column would add them again.
     */
    public LinearLayout build() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int spacing = DensityUtil.dip2px(context, 6.0F);
        for (int i = 0; i < items.size(); i++) {
            // Each entry spans the column's width. Only the gaps between entries get the 6 dp
            // margin, so the first entry sits flush at the top.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.topMargin = spacing;
            }
            column.addView(items.get(i).getView(), params);
        }
        return column;
    }
}
