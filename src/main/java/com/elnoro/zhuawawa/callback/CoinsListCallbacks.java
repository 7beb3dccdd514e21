/*
 * Two callback contracts. One is a generic loader that is told when loading starts and is handed
 * the result. The other receives coin data and recharge levels.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.RechargeLeverListBean;

public interface CoinsListCallbacks {
    interface CoinsLoadCallback<T> {
        void onLoadStart();
        void onLoadSuccess(T target);
    }

    interface CoinsListener {
        void onCoins(CoinsBean coinsBean);
        void onRechargeLevers(RechargeLeverListBean rechargeLeverListBean);
    }

}
