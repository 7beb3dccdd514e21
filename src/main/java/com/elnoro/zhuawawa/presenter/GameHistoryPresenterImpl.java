/*
 * Connects a view to GameHistoryModel. attach creates the model with this presenter as its sink.
 * requestData delegates to the model. The model's background-thread results come back through
 * onResult, which re-posts them to the UI thread before calling the view.
 */
package com.elnoro.zhuawawa.presenter;

import bolts.Task;

import android.content.Context;
import android.util.Log;

import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.callback.LiveResultListeners;
import com.elnoro.zhuawawa.model.GameHistoryModel;

import java.util.concurrent.Callable;

/**
 * @ClassName GameHistoryPresenterImpl
 */
public class GameHistoryPresenterImpl implements LiveResultListeners.LiveResultSink{

    private GameHistoryModel model;
    private LiveResultListeners.LiveResultHandler view;
    /**
     * attach must be called before requestData or onResult. Until then both model and view are
     * null, and those calls would throw NullPointerException.
     */
    public void attach(Context context, LiveResultListeners.LiveResultHandler view) {
        this.view = view;
        model = new GameHistoryModel(this);
    }


    public void requestData(String url){
        Log.i("GameHistoryPresenter","requestData: url=="+url);
        model.requestData(url);
    }

    @Override
    public void onResult(final LiveResultBean bean) {
        // GameHistoryModel calls this method from a background thread. Task.call on
        // UI_THREAD_EXECUTOR moves the view callback onto the main thread.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                view.onResult(bean);
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

}
