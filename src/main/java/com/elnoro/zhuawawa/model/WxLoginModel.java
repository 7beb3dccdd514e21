/*
 * Runs ApiService.getMytoyList for the given URL with the current login token on the Bolts
 * background executor, and passes the result to the sink supplied at construction. The sink is
 * called on the worker thread.
 */
package com.elnoro.zhuawawa.model;

import bolts.Task;

import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.callback.SecondResultListeners;

import java.util.concurrent.Callable;

public class WxLoginModel {

    private SecondResultListeners.SecondResultSink view;

    public WxLoginModel(SecondResultListeners.SecondResultSink view) {
        this.view = view;
    }

    public void requestWithToken(final String url){
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The token is taken from the WXloginDoBean singleton at the moment the task runs,
                // not at the moment requestWithToken is called.
                String token = WXloginDoBean.getInstance().token;
                view.onResult(ApiService.getMytoyList(url,token));
                return null;
            }
        },Task.BACKGROUND_EXECUTOR);

    }

}
