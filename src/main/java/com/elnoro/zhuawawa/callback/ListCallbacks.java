/*
 * Pairs a generic loader callback, told when loading starts and given the result, with a listener
 * that receives room, special and notice lists through separate methods.
 */
package com.elnoro.zhuawawa.callback;

import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RoomListBean;
import com.elnoro.zhuawawa.bean.SpecialListBean;

public interface ListCallbacks {
    interface LoadCallback<T> {
        void onLoadStart();
        void onLoadSuccess(T target);
    }

    interface ListDataListener {
        void onRoomList(RoomListBean roomListBean);
        void onSpecialList(SpecialListBean specialList);
        void onNoticeList(NoticeListBean noticeListBean);
    }

}
