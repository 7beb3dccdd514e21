/*
 * GridView that lays its children out in a single horizontal row of fixed-size cells. onMeasure
 * first lets GridView measure against an almost unlimited width. It then replaces the result with
 * a width computed from the current child count and a fixed height.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.elnoro.zhuawawa.util.DensityUtil;

public class HorizontalGridView extends GridView {

    Context context;

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HorizontalGridView(Context context) {
        super(context);
        this.context = context;
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Counts only the child views currently attached, which can be fewer than the adapter's
        // items.
        int columns = getChildCount();
        int gridWidth = DensityUtil.dip2px(context, 400.0F);//单项宽
        int gridHeight = DensityUtil.dip2px(context, 220.0F);//高
        int horizontalSpacing=DensityUtil.dip2px(context, 28.0F);//水平 间距
        // Shifting right by two keeps the size inside the bits MeasureSpec reserves for size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With 3 children this is 3 × 400dp + 28dp, so the spacing is added once rather than per
        // gap.
        int width = gridWidth * columns + horizontalSpacing;
        setMeasuredDimension(width, gridHeight);
    }
}
