/*
 * Contract for an object that prepares a ListView, attaches it to a container, handles key events
 * and reports its item count.
 */
package com.elnoro.zhuawawa.callback;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

public interface ListViewHolder {
    public void prepare();
    public void attachTo(ViewGroup container);
    public boolean handleKey(KeyEvent event);
    public ListView getListView();
    public int getItemCount();
}
