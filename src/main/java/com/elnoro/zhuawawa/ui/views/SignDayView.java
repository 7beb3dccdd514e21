/*
 * Creates a vertical card for one SignBean and colours it from the bean's isSign flag. showState
 * is the only place that turns that flag into colours and mark visibility. It runs once at
 * construction and again from markSigned.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoro.zhuawawa.bean.SignBean;
import com.elnoro.zhuawawa.util.DensityUtil;

/**
 * One day of the sign-in dialog, built in code: the day label, "+score" and a check mark. A
 * signed day is filled with the accent colour and shows the mark; an unsigned one is outlined.
 */
public class SignDayView {

    private static final int ACCENT = 0xFFE59A38;

    /**
     * The caller's bean, not a copy, so markSigned changes isSign for everyone holding it.
     */
    private SignBean signBean;
    private LinearLayout rootView;
    private TextView dayText;
    private TextView scoreText;
    private TextView markText;
    /**
     * Kept as a field so showState can refill this same drawable instead of making a new
     * background.
     */
    private GradientDrawable background;

    /**
     * layoutParams may be null; the row then gives the view its default params.
     */
    public SignDayView(Context context, SignBean signBean, String dayLabel, LinearLayout.LayoutParams layoutParams) {
        this.signBean = signBean;
        // initViews must run first, because showState writes to the views and background it
        // creates.
        initViews(context, dayLabel, layoutParams);
        showState();
    }

    private void initViews(Context context, String dayLabel, LinearLayout.LayoutParams layoutParams) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtil.dip2px(context, 10.0F);
        rootView.setPadding(padding, padding, padding, padding);
        // At least 90 dp wide however short the label, which is 135 px at density 1.5.
        rootView.setMinimumWidth(DensityUtil.dip2px(context, 90.0F));
        if (layoutParams != null) {
            rootView.setLayoutParams(layoutParams);
        }

        background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dip2px(context, 8.0F));
        // The 2 dp accent outline is drawn in both states; only the fill changes.
        background.setStroke(DensityUtil.dip2px(context, 2.0F), ACCENT);
        rootView.setBackground(background);

        dayText = addText(context, dayLabel, 18);
        // The score is read once here, so a later change to integral is not shown.
        scoreText = addText(context, "+" + signBean.integral, 22);
        markText = addText(context, "\u2713", 18);
    }

    /**
     * Appends in call order, so the card reads top to bottom as day, score, mark.
     */
    private TextView addText(Context context, String text, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        rootView.addView(textView);
        return textView;
    }

    private void showState() {
        int textColor = signBean.isSign ? 0xFFFFFFFF : 0xFF333333;
        background.setColor(signBean.isSign ? ACCENT : 0xFFFFFFFF);
        dayText.setTextColor(textColor);
        scoreText.setTextColor(textColor);
        markText.setTextColor(textColor);
        // INVISIBLE keeps signed and unsigned days the same height.
        markText.setVisibility(signBean.isSign ? View.VISIBLE : View.INVISIBLE);
    }

    public View getView() {
        return rootView;
    }

    public void markSigned() {
        signBean.isSign = true;
        showState();
    }
}
