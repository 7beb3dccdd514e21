/*
 * Sends a token-authorised request through WxLoginModel and passes each LiveResultBean it returns
 * to the attached view.
 */
package com.elnoro.zhuawawa.presenter;

import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.callback.SecondResultListeners;
import com.elnoro.zhuawawa.model.WxLoginModel;
import com.elnoro.zhuawawa.util.LogUtil;

public class MyBabyPresenter implements SecondResultListeners.SecondResultSink {
    private SecondResultListeners.SecondResultHandler view;
    private WxLoginModel model;
    public void setView(SecondResultListeners.SecondResultHandler iv) {
        // The model is built here with this presenter as its sink, so setView must come before
        // query or model is null.
        model = new WxLoginModel(this);
        view = iv;
    }

    public void query(String url){
        model.requestWithToken(url);
    }

    @Override
    public void onResult(LiveResultBean bean) {
        LogUtil.log("MyBabyPresenter bean ==" + bean);
        view.onResult(bean);
    }
}
