/*
 * Fetches game history off the UI thread and hands it to the sink supplied at construction.
 * requestData runs ApiService.getGameHistory on the Bolts background executor and passes the
 * result straight to the sink's onResult. The sink is therefore called on a worker thread, and it
 * must move any view work to the UI thread itself.
 */
package com.elnoro.zhuawawa.model;

import bolts.TaskCompletionSource;
import bolts.Task;

import android.util.Log;

import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.callback.LiveResultListeners;

import java.util.concurrent.Callable;

/**
 * @ClassName GameHistoryModel
 */
public class GameHistoryModel{


    private LiveResultListeners.LiveResultSink callback;
    private TaskCompletionSource completionSource;

    public GameHistoryModel(LiveResultListeners.LiveResultSink callback) {
        this.callback = callback;
    }

    public void requestData(final String token){
        Log.i("GameHistoryModel","requestData: ");
        completionSource = new TaskCompletionSource();
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Log.i("GameHistoryModel","requestData--call");
                // This runs on the background thread. The Task returned by Task.call is not kept,
                // so an exception from the fetch or from the sink only faults that task.
                callback.onResult(ApiService.getGameHistory());
                return null;
            }
        },Task.BACKGROUND_EXECUTOR);
    }

}
