package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children can be sized as percentages of this layout through the support
 * percent helper.
 */
public class PercentLinearLayout extends LinearLayout {
    private PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * This method is called by the parent View during layout time.
     * We will need to intercept the call to onMeasure by adjusting the widthMeasureSpec and heightMeasureSpec
     * to the computed size from our percentage settings.
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children's params are overwritten with percent sizes before measuring. onLayout restores
        // them, so the two calls must stay paired.
        percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A second measure pass runs when the helper reports a child measured too small for its
        // content.
        if (percentHelper.handleMeasuredStateTooSmall()) {
            //call the measure again with the new widthMeasureSpec and heightMeasureSpec
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        percentHelper.restoreOriginalParams();

    }

    /**
     * Gives XML children percent-aware params. Without this, percent attributes are ignored.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLinearLayout.LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentParams;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentParams = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentParams;
        }

        /**
         * Reads width and height without requiring them, so a child may specify only a percent
         * size.
         */
        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
