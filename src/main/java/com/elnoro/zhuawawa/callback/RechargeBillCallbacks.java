/*
 * A generic loader callback with start and success steps, and a listener that receives a recharge
 * bill list result.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.RechargeBillListBean;

public interface RechargeBillCallbacks {
    interface RechargeBillLoadCallback<T> {
        void onLoadStart();
        void onLoadSuccess(T target);
    }

    interface RechargeBillListener {
        void onRechargeBills(RechargeBillListBean rechargeBillListBean);
    }

}
