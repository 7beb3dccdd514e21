/*
 * Connects a ListDataListener view to HomeListModel. Cached lists shown at construction and later
 * network results are both routed to the view's list methods. Failed loads reach onLoadStart,
 * which does nothing here, so the view keeps whatever it last displayed.
 */
package com.elnoro.zhuawawa.presenter;

import android.content.Context;

import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RoomListBean;
import com.elnoro.zhuawawa.bean.SpecialListBean;
import com.elnoro.zhuawawa.callback.ListCallbacks;
import com.elnoro.zhuawawa.model.HomeListModel;

public class HomeListPresenter {

    private ListCallbacks.ListDataListener view;

    private HomeListModel model;

    public HomeListPresenter(Context context, ListCallbacks.ListDataListener view) {
        this.view = view;

        // HomeListModel calls these callbacks synchronously from its own constructor when cached
        // rows exist. That is why view must already be assigned above, before the model is built.
        model = new HomeListModel(context,new ListCallbacks.LoadCallback<RoomListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(RoomListBean listBean) {
                //这里对应的是不同页面的缓存显示状态
                HomeListPresenter.this.view.onRoomList(listBean);
            }
        }, new ListCallbacks.LoadCallback<SpecialListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(SpecialListBean listBean) {
                //这里对应的是不同页面的缓存显示状态
                HomeListPresenter.this.view.onSpecialList(listBean);
            }
        }, new ListCallbacks.LoadCallback<NoticeListBean>() {
            @Override
            public void onLoadStart() {
            }

            // The cached notice list is received here but not passed on, so notices reach the view
            // only through loadNotices.
            @Override
            public void onLoadSuccess(NoticeListBean listBean) {
            }
        });
    }

    /**
     * Each load passes a fresh callback. onLoadSuccess runs on the UI thread via the model's
     * continuation, and a null or failed fetch arrives at the empty onLoadStart.
     */
    public void loadRooms(){
        model.loadRooms(new ListCallbacks.LoadCallback<RoomListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(RoomListBean listBean) {
                view.onRoomList(listBean);
            }
        });
    }

    /**
     * The fetch runs in the background, and success updates the view's special list on the UI
     * thread.
     */
    public void loadSpecials() {
        model.loadSpecials(new ListCallbacks.LoadCallback<SpecialListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(SpecialListBean listBean) {
                view.onSpecialList(listBean);
            }
        });
    }

    /**
     * Calling this method is the only way notices reach the view, because cached notices are not
     * forwarded.
     */
    public void loadNotices() {
        model.loadNotices(new ListCallbacks.LoadCallback<NoticeListBean>() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(NoticeListBean listBean) {
                view.onNoticeList(listBean);
            }
        });
    }
}
