/*
 * A loader that is told to start and is given a listener for ranking results, plus a separate
 * listener for ranking lists. Both listeners receive a List of RankingBean.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.RankingBean;

import java.util.List;

public interface RankingCallbacks {

    interface RankingResultListener {
        void onRankingResult(List<RankingBean> rankingBeanList);
    }

    interface RankingLoader {
        void onLoadStart();
        void setResultListener(RankingResultListener listener);
    }

    interface RankingListener {
        void onRankingList(List<RankingBean> rankingBeanList);
    }

}
