/*
 * Connects a ResultHandler view to HomeActivityModel and relays the model's result to the view
 * unchanged on the calling thread.
 */
package com.elnoro.zhuawawa.presenter;

import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.callback.ResultListeners;
import com.elnoro.zhuawawa.model.HomeActivityModel;

public class HomeActivityPresenterImpl implements ResultListeners.ResultSink{

    private HomeActivityModel model;
    private ResultListeners.ResultHandler view;

    /**
     * The model is created first and the view is assigned afterwards. This order is safe because
     * the model only calls back after loadHomeActivity starts its AsyncTask.
     */
    public void attach(ResultListeners.ResultHandler view) {
        //绑定view
        model = new HomeActivityModel(this);
        this.view = view;
    }

    public void loadHomeActivity(){
        model.loadHomeActivity();
    }

    @Override
    public void onResult(LiveResultBean bean) {
        view.onResult(bean);
    }
}
