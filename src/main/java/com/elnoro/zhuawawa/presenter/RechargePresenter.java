/*
 * Feeds recharge levels and coin data to one view. Cached copies are pushed from the constructor,
 * and the two load methods each fetch one kind on their own and push the result through the
 * matching view method.
 */
package com.elnoro.zhuawawa.presenter;

import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.RechargeLeverListBean;
import com.elnoro.zhuawawa.callback.CoinsListCallbacks;
import com.elnoro.zhuawawa.model.RechargeModel;

public class RechargePresenter {
    private CoinsListCallbacks.CoinsListener view;
    private RechargeModel model;

    public RechargePresenter(CoinsListCallbacks.CoinsListener view) {
        this.view = view;
        model = new RechargeModel();
        // Cached values arrive before any load, so the view shows something at once. Levels are
        // sent before coins.
        view.onRechargeLevers(model.getCachedRechargeLevers());
        view.onCoins(model.getCachedCoins());
    }

    public void loadRechargeLevels() {
        // Independent of loadCoins; either can be called alone or in any order.
        model.loadRechargeLevers(new CoinsListCallbacks.CoinsLoadCallback<RechargeLeverListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(RechargeLeverListBean data) {
                view.onRechargeLevers(data);
            }
        });
    }

    public void loadCoins(){
        model.loadCoins(new CoinsListCallbacks.CoinsLoadCallback<CoinsBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(CoinsBean data) {
                view.onCoins(data);
            }
        });
    }
}
