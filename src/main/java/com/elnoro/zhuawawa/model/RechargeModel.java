/*
 * Loads recharge tiers and the coin balance for the signed-in user. Each has a network path and a
 * cached path. The network loaders read the current token from the WXloginDoBean singleton on a
 * background thread and call ApiService. They then report on the UI thread, with onLoadSuccess for
 * a non-null result and onLoadStart otherwise. The getCached methods read the local database
 * synchronously and return null when nothing is stored.
 */
package com.elnoro.zhuawawa.model;

import bolts.Continuation;
import bolts.Task;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.RechargeLeverBean;
import com.elnoro.zhuawawa.bean.RechargeLeverListBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.callback.CoinsListCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RechargeModel {

    public void loadRechargeLevers(final CoinsListCallbacks.CoinsLoadCallback<RechargeLeverListBean> loadCallback){

        Task.call(new Callable<RechargeLeverListBean>() {
            @Override
            public RechargeLeverListBean call() throws Exception {

                // The token is read when the background task runs, not when loadRechargeLevers is
                // called. A login that completes in between is therefore picked up.
                String token = WXloginDoBean.getInstance().token;

                return ApiService.getRechargeLever(token);
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<RechargeLeverListBean, Object>() {
            @Override
            public Object then(Task<RechargeLeverListBean> task) throws Exception {
                if (task.getResult() != null) {
                    loadCallback.onLoadSuccess(task.getResult());
                } else {
                    //缓存读取或者网络请求错误
                    loadCallback.onLoadStart();
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns null for a missing or empty cache. Otherwise it wraps every cached tier row in a new
     * list bean, which relies on queryAll returning an ArrayList.
     */
    public RechargeLeverListBean getCachedRechargeLevers(){
        List<RechargeLeverBean> rechargeLeverBeans = EntityDao.queryAll(ElnoroApplication.getContext(),RechargeLeverBean.class,false);
        RechargeLeverListBean rechargeLeverListBean = null;
        if (rechargeLeverBeans != null && rechargeLeverBeans.size() > 0) {
            rechargeLeverListBean = new RechargeLeverListBean();
            rechargeLeverListBean.rechargeLeverBeans = (ArrayList)rechargeLeverBeans;
        }
        return rechargeLeverListBean;
    }

    /**
     * This follows the same flow as loadRechargeLevers. A fetch that returns null or throws ends
     * in onLoadStart on the UI thread.
     */
    public void loadCoins(final CoinsListCallbacks.CoinsLoadCallback<CoinsBean> loadCallback){

        Task.call(new Callable<CoinsBean>() {
            @Override
            public CoinsBean call() throws Exception {

                String token = WXloginDoBean.getInstance().token;

                return ApiService.getCoins(token);
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<CoinsBean, Object>() {
            @Override
            public Object then(Task<CoinsBean> task) throws Exception {
                if (task.getResult() != null) {
                    loadCallback.onLoadSuccess(task.getResult());
                } else {
                    //缓存读取或者网络请求错误
                    loadCallback.onLoadStart();
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only the first cached CoinsBean row is used. For example, with three stored rows, the one at
     * index 0 is returned and the others are ignored. With no rows, null is returned.
     */
    public CoinsBean getCachedCoins(){
        List<CoinsBean> coinsBeans = EntityDao.queryAll(ElnoroApplication.getContext(),CoinsBean.class,false);
        CoinsBean coinsBean = null;
        if(coinsBeans != null && coinsBeans.size() > 0){
            coinsBean = coinsBeans.get(0);
        }
        return coinsBean;
    }
}
