/*
 * Loads home-activity data through an AsyncTask and reports a HomeActivityBean to the ResultSink
 * given at construction. loadHomeActivity starts the task, doInBackground produces a string, and
 * onPostExecute forwards it to showHomeActivity on the UI thread.
 */
package com.elnoro.zhuawawa.model;

import android.os.AsyncTask;

import com.elnoro.zhuawawa.bean.HomeActivityBean;
import com.elnoro.zhuawawa.callback.ResultListeners;

public class HomeActivityModel {

    private ResultListeners.ResultSink view;

    public HomeActivityModel(ResultListeners.ResultSink view) {
        this.view = view;
    }

    public void loadHomeActivity(){
        new HomeActivityTask().execute();
    }

    /**
     * Builds a new HomeActivityBean and hands it to the sink. This runs on the UI thread because
     * it is reached only from onPostExecute.
     */
    private void showHomeActivity(String result){
        HomeActivityBean homeActivityBean = new HomeActivityBean();

        view.onResult(homeActivityBean);

    }


    /**
     * An AsyncTask instance can be executed only once, so loadHomeActivity creates a fresh task on
     * every call.
     */
    class HomeActivityTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //从后台返回前台执行逻辑
            showHomeActivity(result);
        }
    }

}
