/*
 * Two interfaces with the same single onResult method taking a LiveResultBean, so either one
 * accepts any result subclass.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.LiveResultBean;

public interface LiveResultListeners {

    public static interface LiveResultHandler {
        public void onResult(LiveResultBean bean);
    }

    public interface LiveResultSink {
        public void onResult(LiveResultBean bean);
    }

}
