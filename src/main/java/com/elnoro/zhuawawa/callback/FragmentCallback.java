/*
 * Notifications a holder receives when a fragment is shown, hidden or released.
 */
package com.elnoro.zhuawawa.callback;

public interface FragmentCallback {
    void onShow();
    void onHide();
    void onRelease();
}
