/*
 * Links a ranking view to RankingModel. The view is set first, which also creates the model;
 * onLoadStart asks the model to load, and the model hands the list back through onRankingList,
 * which passes it to the view.
 */
package com.elnoro.zhuawawa.presenter;

import com.elnoro.zhuawawa.bean.RankingBean;
import com.elnoro.zhuawawa.callback.RankingCallbacks;
import com.elnoro.zhuawawa.model.RankingModel;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.List;

public class RankingPresenter implements RankingCallbacks.RankingListener, RankingCallbacks.RankingLoader {
    private RankingCallbacks.RankingResultListener view;
    private RankingModel model;

    @Override
    public void setResultListener(RankingCallbacks.RankingResultListener iv) {
        view = iv;
        // onLoadStart needs this model, so it must come after setResultListener.
        model = new RankingModel(this);
    }

    @Override
    public void onLoadStart() {
        model.loadRanking();
    }

    @Override
    public void onRankingList(List<RankingBean> bean) {
        LogUtil.log("iView ==" + view);
        LogUtil.log("RankingPresenter bean ==" + bean);
        view.onRankingResult(bean);
    }
}
