/*
 * Shows ranking data to a RankingListener in two stages. The constructor immediately replays
 * cached RankingBean rows from the local database. Later, loadRanking fetches fresh rankings in
 * the background and delivers their bean list on the UI thread.
 */
package com.elnoro.zhuawawa.model;

import bolts.Continuation;
import bolts.Task;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.RankingBean;
import com.elnoro.zhuawawa.bean.RankingListBean;
import com.elnoro.zhuawawa.callback.RankingCallbacks;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.List;
import java.util.concurrent.Callable;

public class RankingModel {

    private RankingCallbacks.RankingListener view;

    public RankingModel(RankingCallbacks.RankingListener view) {
        this.view = view;

        //首先判断缓存中是否有数据
        List<RankingBean> rankingListBeans = EntityDao.queryAll(ElnoroApplication.getContext(),RankingBean.class,false);

        LogUtil.log("RankingModel  DBUtils rankingListBeans== "+rankingListBeans);

        // The cached list is delivered synchronously inside the constructor, before any network
        // request. If the cache is empty or null, the listener is not called here.
        if (rankingListBeans != null && rankingListBeans.size() > 0) {
            view.onRankingList(rankingListBeans);
        }

    }

    public void loadRanking(){
        Task.call(new Callable<RankingListBean>() {
            @Override
            public RankingListBean call() throws Exception {
                return ApiService.getRankings();
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<RankingListBean, Object>() {
            @Override
            public Object then(Task<RankingListBean> task) throws Exception {
                // The listener always receives exactly one call per load. That call carries null
                // when the fetch returned nothing or threw, since a faulted Bolts task also yields
                // a null result. Listeners must therefore accept a null list.
                view.onRankingList(task.getResult() == null ? null : task.getResult().rankingBeans);
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

}
