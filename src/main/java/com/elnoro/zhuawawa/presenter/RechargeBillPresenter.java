/*
 * Feeds recharge bills to a view. The cached list is sent at construction, and loadBills later
 * sends freshly loaded data through the same view method.
 */
package com.elnoro.zhuawawa.presenter;

import com.elnoro.zhuawawa.bean.RechargeBillListBean;
import com.elnoro.zhuawawa.callback.RechargeBillCallbacks;
import com.elnoro.zhuawawa.model.RechargeBillModel;

public class RechargeBillPresenter {
    private RechargeBillCallbacks.RechargeBillListener view;
    private RechargeBillModel model;

    public RechargeBillPresenter(RechargeBillCallbacks.RechargeBillListener view) {
        this.view = view;
        model = new RechargeBillModel();
        // The view must be ready to take data inside this constructor, because cached bills are
        // pushed before any load runs.
        view.onRechargeBills(model.getCachedRechargeBills());
    }

    public void loadBills() {
        model.loadRechargeBills(new RechargeBillCallbacks.RechargeBillLoadCallback<RechargeBillListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(RechargeBillListBean data) {
                view.onRechargeBills(data);
            }
        });
    }
}
