/*
 * A third handler and sink pair of the same shape, each with an onResult that takes a
 * LiveResultBean.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.LiveResultBean;

public interface SecondResultListeners {

    public static interface SecondResultHandler {
        public void onResult(LiveResultBean bean);
    }

    public interface SecondResultSink {
        public void onResult(LiveResultBean bean);
    }

}
