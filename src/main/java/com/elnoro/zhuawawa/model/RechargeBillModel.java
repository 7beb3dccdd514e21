/*
 * Gives access to recharge bills in two ways: a background network load and a synchronous read of
 * cached rows. The two paths are independent, so callers choose whether to show cached data
 * before, or instead of, a fresh load.
 */
package com.elnoro.zhuawawa.model;

import bolts.Continuation;
import bolts.Task;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.RechargeBillBean;
import com.elnoro.zhuawawa.bean.RechargeBillListBean;
import com.elnoro.zhuawawa.callback.RechargeBillCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RechargeBillModel {
    /**
     * The network call runs on the Bolts background executor and the callback runs on the UI
     * thread. A null result, or an exception during the fetch (which leaves the result null), is
     * reported through onLoadStart instead of onLoadSuccess.
     */
    public void loadRechargeBills(final RechargeBillCallbacks.RechargeBillLoadCallback<RechargeBillListBean> loadCallback){
        Task.call(new Callable<RechargeBillListBean>() {
            @Override
            public RechargeBillListBean call() throws Exception {
                return ApiService.getRechargeBills();
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<RechargeBillListBean, Object>() {
            @Override
            public Object then(Task<RechargeBillListBean> task) throws Exception {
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
     * This reads the database on the calling thread. It returns null when there are no cached
     * rows. Otherwise it wraps the rows in a new RechargeBillListBean, and the ArrayList cast
     * requires queryAll to return an ArrayList.
     */
    public RechargeBillListBean getCachedRechargeBills(){
        List<RechargeBillBean> rechargeBillBeans = EntityDao.queryAll(ElnoroApplication.getContext(),RechargeBillBean.class,false);
        RechargeBillListBean rechargeBillListBean = null;
        if (rechargeBillBeans != null && rechargeBillBeans.size() > 0) {
            rechargeBillListBean = new RechargeBillListBean();
            rechargeBillListBean.rechargeBillBeans = (ArrayList)rechargeBillBeans;
        }
        return rechargeBillListBean;
    }
}
