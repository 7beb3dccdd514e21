/*
 * Same shape as LiveResultListeners: a handler and a sink interface, each with an onResult that
 * takes a LiveResultBean.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.LiveResultBean;

public interface ResultListeners {

    public static interface ResultHandler {
        public void onResult(LiveResultBean bean);
    }

    public interface ResultSink {
        public void onResult(LiveResultBean bean);
    }

}
