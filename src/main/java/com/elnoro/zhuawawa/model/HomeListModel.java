/*
 * Supplies room, special and notice lists to three separate callbacks. It works in two stages.
 * First, the constructor synchronously replays any rows cached in the local database. Later, each
 * loadX method fetches fresh data from ApiService on the Bolts background executor, then reports
 * the outcome on the UI thread. A non-null result goes to onLoadSuccess, and anything else goes to
 * onLoadStart.
 */
package com.elnoro.zhuawawa.model;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.NoticeBean;
import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.bean.RoomListBean;
import com.elnoro.zhuawawa.bean.SpecialBean;
import com.elnoro.zhuawawa.bean.SpecialListBean;
import com.elnoro.zhuawawa.callback.ListCallbacks;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HomeListModel {

    /**
     * This context is captured by the background fetch callables and passed to ApiService.
     */
    Context context;

    /**
     * The cache is read on the calling thread, so the callbacks may fire before this constructor
     * returns. A table that is null or has zero rows produces no callback at all for that list.
     */
    public HomeListModel(Context context, final ListCallbacks.LoadCallback<RoomListBean> roomLoadCallback,
                         final ListCallbacks.LoadCallback<SpecialListBean> specialLoadCallback,
                         final ListCallbacks.LoadCallback<NoticeListBean> noticeLoadCallback) {

        this.context = context;

        //先预读取缓存数据

        List<RoomBean> roomListBeans = EntityDao.queryAll(ElnoroApplication.getContext(),RoomBean.class,false);
        List<SpecialBean> specialListBeans = EntityDao.queryAll(ElnoroApplication.getContext(),SpecialBean.class,false);
        List<NoticeBean> noticeListBeans = EntityDao.queryAll(ElnoroApplication.getContext(),NoticeBean.class,false);

        if (roomListBeans != null && roomListBeans.size() > 0) {
            RoomListBean roomListBean = new RoomListBean();

            // This raw cast needs queryAll to have returned an ArrayList. Any other List
            // implementation would throw ClassCastException inside the constructor.
            roomListBean.roomBeans = (ArrayList)roomListBeans;
            roomLoadCallback.onLoadSuccess(roomListBean);
        }

        if (specialListBeans != null && specialListBeans.size() > 0) {
            SpecialListBean specialListBean = new SpecialListBean();
            specialListBean.specialBeans = (ArrayList)specialListBeans;
            specialLoadCallback.onLoadSuccess(specialListBean);
        }

        if (noticeListBeans != null && noticeListBeans.size() > 0) {
            NoticeListBean noticeListBean = new NoticeListBean();
            noticeListBean.noticeBeans = (ArrayList)noticeListBeans;
            noticeLoadCallback.onLoadSuccess(noticeListBean);
        }
    }

    /**
     * continueWith runs whether the fetch succeeded, failed or was cancelled. A faulted task has a
     * null result, so an exception in getRoomList also ends in onLoadStart rather than
     * propagating. The continuation runs on Task.UI_THREAD_EXECUTOR, so the callback can touch
     * views.
     */
    public void loadRooms(final ListCallbacks.LoadCallback<RoomListBean> roomLoadCallback) {
        //先发送任务，再判断任务结果
        fetchRooms().continueWith(new Continuation<RoomListBean, Object>() {
            @Override
            public Object then(Task<RoomListBean> task) throws Exception {
                if (task.getResult() != null) {

                    LogUtil.log("RoomListBean =="+task.getResult() );

                    roomLoadCallback.onLoadSuccess(task.getResult());

                } else {
                    //缓存读取或者网络请求错误
                    roomLoadCallback.onLoadStart();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<RoomListBean> fetchRooms(){
        //后台执行具体的网络加载数据，返回具体的Task
        return Task.call(new Callable<RoomListBean>() {
            @Override
            public RoomListBean call() throws Exception {
                // The cast makes the background task fail with ClassCastException if getRoomList
                // returns a different type. That failure is then reported through onLoadStart.
                return (RoomListBean) ApiService.getRoomList(context);
            }
        },Task.BACKGROUND_EXECUTOR);
    }

    /**
     * This works like loadRooms: the fetch runs in the background, a non-null result goes to
     * onLoadSuccess on the UI thread, and a null result or a thrown exception goes to onLoadStart.
     */
    public void loadSpecials(final ListCallbacks.LoadCallback<SpecialListBean> specialLoadCallback) {
        fetchSpecials().continueWith(new Continuation<SpecialListBean, Object>() {
            @Override
            public Object then(Task<SpecialListBean> task) throws Exception {
                if (task.getResult() != null) {
                    specialLoadCallback.onLoadSuccess(task.getResult());
                } else {
                    //缓存读取或者网络请求错误
                    specialLoadCallback.onLoadStart();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<SpecialListBean> fetchSpecials(){
        return Task.call(new Callable<SpecialListBean>() {
            @Override
            public SpecialListBean call() throws Exception {
                return ApiService.getSpecials(context);
            }
        },Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Same flow as loadRooms, applied to notices. Both callback methods run on the UI thread.
     */
    public void loadNotices(final ListCallbacks.LoadCallback<NoticeListBean> noticeLoadCallback) {
        fetchNotices().continueWith(new Continuation<NoticeListBean, Object>() {
            @Override
            public Object then(Task<NoticeListBean> task) throws Exception {
                if (task.getResult() != null) {
                    noticeLoadCallback.onLoadSuccess(task.getResult());
                } else {
                    //缓存读取或者网络请求错误
                    noticeLoadCallback.onLoadStart();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<NoticeListBean> fetchNotices(){
        return Task.call(new Callable<NoticeListBean>() {
            @Override
            public NoticeListBean call() throws Exception {
                return (NoticeListBean) ApiService.getNotices(context);
            }
        },Task.BACKGROUND_EXECUTOR);
    }
}
