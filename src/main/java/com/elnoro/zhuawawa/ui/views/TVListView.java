/*
 * ListView that handles no keys: dispatchKeyEvent returns false without calling super, so neither
 * the list nor its children receive key events, and each event goes back unhandled.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class TVListView extends ListView {

    public TVListView(Context context) {
        this(context, null);
    }

    public TVListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
