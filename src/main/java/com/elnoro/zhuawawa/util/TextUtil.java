/*
 * Small text helpers: colors one range of a TextView's text, and tests strings for emptiness.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextUtil {

    public static void setColorText(Context context, TextView textView, String allText,
                                    int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(allText);
        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(color);
        // The span runs from start inclusive to end exclusive, so "Win 3 dolls" with start 4 and
        // end 5 colors only "3". Indexes outside the text make setSpan throw.
        builder.setSpan(foregroundColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }


    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNotBlank(String str) {
        // Unlike isEmpty, this check treats whitespace-only input such as "  " as blank and
        // returns false.
        if (str == null || str.trim().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

}
