/*
 * Loads dialog records from the local database and from the server on a background thread, keeps
 * one record per id using the later updated_at, and picks the ones whose interval and stored show
 * time allow display today. On the UI thread the picks are queued and the queue is started. A
 * final background step then rewrites the whole table with new show times. The three steps pass
 * results through the four list fields, so each step reads what the one before it wrote. Dialogs
 * given to addDialog join the same queue.
 */
package com.elnoro.zhuawawa.presenter;

import android.content.Context;
import android.util.Log;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.DialogInfoBean;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.DialogLinker;
import com.elnoro.zhuawawa.ui.dialog.MultipleDialog;

import bolts.Continuation;
import bolts.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class MultipleDialogPresenter {
    /**
     * Dialogs play in the order they are appended; showDialogs and addDialog both feed it, and
     * initData starts it.
     */
    private DialogLinker dialogQueue = new DialogLinker();
    /**
     * Rows read from the database.
     */
    private List<DialogInfoBean> mLocalBeas;
    /**
     * The subset chosen for display. It stays null when the server list is empty, so local rows
     * alone are never shown.
     */
    private List<DialogInfoBean> mCurrentShowBeas;
    /**
     * Records returned by the server.
     */
    private List<DialogInfoBean> mNetBeas;
    /**
     * Merged result of mergeBeans, set only when both sources are non-empty.
     */
    private List<DialogInfoBean> mAllBeas;
    /**
     * Parses updated_at values. formatDate below is used to cut an instant down to local midnight.
     */
    private SimpleDateFormat formatDateTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat formatDate= new SimpleDateFormat("yyyy-MM-dd");
    private Context context;
    public MultipleDialogPresenter(Context context){
        this.context=context;
    }
    public void initData() {
        Log.i("MultipleDialogPresenter", "initeData: ");
        // The flag is cleared before any work, so the load runs once until
        // ElnoroApplication.isDialogOpen is set again.
        if (ElnoroApplication.isDialogOpen){
            ElnoroApplication.isDialogOpen=false;
            // Step one runs off the UI thread because it does both database and network I/O.
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    mLocalBeas = loadLocalBeans();
                    Log.i("MultipleDialogPresenter", "call--mLocalBeas==" + mLocalBeas);
                    mNetBeas = ApiService.getDialogInfos(context);
                    Log.i("MultipleDialogPresenter", "call--mNetBeas==" + mNetBeas);
                    // An empty or null server list skips selection entirely, leaving
                    // mCurrentShowBeas as it was.
                    if (mNetBeas != null && mNetBeas.size() > 0) {
                        if (mLocalBeas != null && mLocalBeas.size() > 0) {
                            Log.i("MultipleDialogPresenter", "call--mLocalBeas.size()>0");
                            mAllBeas = mergeBeans(mNetBeas, mLocalBeas);
                            mCurrentShowBeas = filterShowable(mAllBeas);
                        } else {
                            Log.i("MultipleDialogPresenter", "call--mLocalBeas.size()==0");
                            mCurrentShowBeas = filterShowable(mNetBeas);
                        }
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    Log.i("MultipleDialogPresenter", "then:");
                    if (mCurrentShowBeas != null && mCurrentShowBeas.size() > 0) {
                        showDialogs(mCurrentShowBeas);
                    }
                    // start runs even when nothing was selected, so dialogs added through
                    // addDialog still play.
                    dialogQueue.start();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    // Each branch clears the table first, then inserts the records with their
                    // updated show times, so the table always mirrors the latest merge.
                    Log.i("MultipleDialogPresenter", "inser--then");
                    if (mLocalBeas != null && mLocalBeas.size() > 0) {  //不是第一次进入
                        if (mNetBeas != null && mNetBeas.size() > 0) {
                            if (mAllBeas != null && mAllBeas.size() > 0) {
                                EntityDao.delete(ElnoroApplication.getContext(), DialogInfoBean.class, false);
                                Log.i("MultipleDialogPresenter", "then--1");
                                saveBeans(updateDelayTimes(mAllBeas));
                            }
                        } else {//本地有，网络没有，全部删除
                            // Local rows exist but the server returned none, so every stored
                            // record is dropped.
                            EntityDao.delete(ElnoroApplication.getContext(), DialogInfoBean.class, false);
                        }
                    } else {//第一次安装或者已经删除数据
                        if (mNetBeas != null && mNetBeas.size() > 0) {
                            EntityDao.delete(ElnoroApplication.getContext(), DialogInfoBean.class, false);
                            Log.i("MultipleDialogPresenter", "then--4");
                            saveBeans(updateDelayTimes(mNetBeas));
                        } else {
                            //清空数据库
                            Log.i("MultipleDialogPresenter", "then--delete");
                            EntityDao.delete(ElnoroApplication.getContext(), DialogInfoBean.class, false);
                        }
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }

    private List<DialogInfoBean> loadLocalBeans() {
        Log.i("MultipleDialogPresenter", "getDialogInfoFromDb");
        return EntityDao.queryAll(ElnoroApplication.getContext(), DialogInfoBean.class, false);
    }

    /**
     * Keyed by id. With duplicate ids the last bean in the list wins.
     */
    private HashMap<String, DialogInfoBean> buildBeanMap(List<DialogInfoBean> beans) {
        Log.i("MultipleDialogPresenter", "getMap--beans==" + beans);
        HashMap<String, DialogInfoBean> map = new HashMap<>();
        for (DialogInfoBean bean : beans) {
            map.put(bean.id, bean);
        }
        return map;
    }

    /**
     * Example: net {A, B} and db {A, C}. C is not on the server and is dropped. For A, the net
     * copy is kept only if its updated_at is strictly later; otherwise the db copy, which carries
     * delay_show_time, is kept. The result is one A plus B. Net survivors come first, then db
     * survivors, each in HashMap order.
     */
    private List<DialogInfoBean> mergeBeans(List<DialogInfoBean> netBeas, List<DialogInfoBean> dbBeas) {
        Log.i("MultipleDialogPresenter", "getAllInfo");
        //对比获取需要更新的数据
        HashMap<String, DialogInfoBean> netMap = buildBeanMap(netBeas);
        HashMap<String, DialogInfoBean> dbMap = buildBeanMap(dbBeas);
        //移除多余的数据
        for (DialogInfoBean temp : dbBeas) {
            if (!netMap.containsKey(temp.id)) {
                dbMap.remove(temp.id);
            }
        }
        for (DialogInfoBean temp : netBeas) {
            if (dbMap.containsKey(temp.id)) {
                DialogInfoBean dbBean = dbMap.get(temp.id);
                // An unparseable updated_at becomes the current time (see parseDateTime), so that
                // copy usually counts as newer.
                long lastUpdateTime = parseDateTime(temp.updated_at);
                long oldUpateTime = parseDateTime(dbBean.updated_at);
                if (lastUpdateTime > oldUpateTime) {
                    dbMap.remove(temp.id);
                } else {
                    netMap.remove(temp.id);
                }
            }
        }
        List<DialogInfoBean> tempList = new ArrayList<>();
        List<DialogInfoBean> netList = mapToList(netMap);
        List<DialogInfoBean> dbList = mapToList(dbMap);
        tempList.addAll(netList);
        tempList.addAll(dbList);
        return tempList;
    }

    /**
     * invl_day 0 with no delay is always shown. Otherwise a bean is shown only when today's
     * midnight is past delay_show_time. A negative invl_day is never shown. A non-numeric invl_day
     * or delay_show_time throws NumberFormatException and ends step one.
     */
    private List<DialogInfoBean> filterShowable(List<DialogInfoBean> beans) {
        Log.i("MultipleDialogPresenter", "getCurrentShowBeas");
        List<DialogInfoBean> showBeas = new ArrayList<>();
        for (DialogInfoBean bean : beans) {
            Long invl = Long.valueOf(bean.invl_day);
            Long delayTime = Long.valueOf(bean.delay_show_time == null ? "0" : bean.delay_show_time);
            Log.i("MultipleDialogPresenter", "getCurrentShowBeas--delayTime==" + delayTime);
            if (invl == 0) {
                if (delayTime == 0) {
                    Log.i("MultipleDialogPresenter", "getCurrentShowBeas--invl==0");
                    showBeas.add(bean);
                } else if (delayTime > 0 && today() > delayTime) {
                    showBeas.add(bean);
                }
            } else if (invl > 0 && today() > delayTime) {
                showBeas.add(bean);
            }
        }
        // Ordered by DialogInfoBean's own compareTo, which sets queue order.
        Collections.sort(showBeas);
        return showBeas;
    }

    /**
     * Builds one no-title dialog per bean with an empty callback and appends them in list order.
     */
    private void showDialogs(List<DialogInfoBean> dialogInfo) {
        Log.i("MultipleDialogPresenter", "createMultipleDialog");
        if (dialogInfo == null || dialogInfo.size() == 0) {
            return;
        }
        Log.i("MultipleDialogPresenter", "createMultipleDialog--create");
        for (DialogInfoBean temp : dialogInfo) {
            DialogBuilder.StackedDialog dialog = DialogBuilder.create(context, R.style.Theme_Dialog_NoTitle)
                    .setContent(new MultipleDialog(temp), new DialogContent.Callback() {
                    }).getDialog();
            dialogQueue.append(dialog);
        }
    }

    public MultipleDialogPresenter addDialog(DialogBuilder.StackedDialog dialog){
        dialogQueue.append(dialog);
        return this;
    }

    /**
     * Sets each bean's delay_show_time in place and returns the same beans. Null or empty input
     * returns null, which saveBeans ignores. A negative invl_day matches no branch and is left
     * out.
     */
    private List<DialogInfoBean> updateDelayTimes(List<DialogInfoBean> beans_updateDb) {
        // For invl_day 0, stamping today's midnight makes filterShowable's strict today() > delay
        // test fail until tomorrow. This limits the dialog to once a day.
        List<DialogInfoBean> tempList=null;
        if (beans_updateDb == null || beans_updateDb.size() < 1) {
            return tempList;
        }
        tempList = new ArrayList<>();
        for (DialogInfoBean temp : beans_updateDb) {
            Long invl_days = Long.valueOf(temp.invl_day);
            Long delayTime = Long.valueOf(temp.delay_show_time == null ? "0" : temp.delay_show_time);
            if (invl_days == 0) {//当天只显示一次
                if (delayTime == 0) {
                    Log.i("MultipleDialogPresenter", "filterDialogInfo--delayTime == 0");
                    temp.delay_show_time = today() + "";
                    tempList.add(temp);
                } else if (delayTime > 0) {
                    // A stamp of today or later is kept, so the dialog stays hidden for the rest
                    // of that day.
                    if (today() <= delayTime) {
                        Log.i("MultipleDialogPresenter", "filterDialogInfo--delayTime>currentTimeMillis");
                        tempList.add(temp);
                    } else {
                        Log.i("MultipleDialogPresenter", "filterDialogInfo--delayTime<currentTimeMillis");
                        temp.delay_show_time = today() + "";
                        tempList.add(temp);
                    }
                }
            } else if (invl_days > 0) {
                if (delayTime == 0) {
                    Log.i("MultipleDialogPresenter", "filterDialogInfo--delayTime--invl--0");
                    // Example: invl_day 3 gives the midnight three days ahead, 3 × 86,400,000 ms
                    // after today's midnight. startOfDay snaps it back to midnight in case of a
                    // DST shift.
                    temp.delay_show_time = startOfDay(today() + 24L * 60 * 60 * 1000 * invl_days) + "";
                    tempList.add(temp);
                } else if (delayTime >= today()) {
                    Log.i("MultipleDialogPresenter", "filterDialogInfo--delayTime--invl--1");
                    tempList.add(temp);
                } else if (today() > delayTime) {
                    temp.delay_show_time = startOfDay(today() + 24L * 60 * 60 * 1000 * invl_days) + "";
                    tempList.add(temp);
                }
            }
        }
        return tempList;
    }
    /**
     * Inserts one row per bean. Callers clear the table first, so rows are not merged with old
     * ones.
     */
    private void saveBeans(List<DialogInfoBean> beans){
        Log.i("MultipleDialogPresenter", "refreshDB");
        if (beans != null && beans.size() > 0) {
            for (DialogInfoBean temp : beans) {
                Log.i("MultipleDialogPresenter", "refreshDB--dialogInfoBean==" + temp);
                EntityDao.insert(ElnoroApplication.getContext(), temp, false);
            }
        }
    }
    /**
     * Expects "yyyy-MM-dd HH:mm:ss" in the default time zone. On ParseException it returns the
     * current time in ms.
     */
    public Long parseDateTime(String date) {
        Long time;
        try {
            time=formatDateTime.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time=System.currentTimeMillis();
        }
        return time;
    }
    /**
     * Formats now as a date only and parses it back, which drops the time of day. A call at 15:30
     * returns 00:00 of the same local day in ms. On failure it returns the raw current time.
     */
    public Long today(){
        Long time;
        try {
            String today_str= formatDate.format(new Date());
            time=formatDate.parse(today_str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time=System.currentTimeMillis();
        }
        return time;
    }
    /**
     * Same truncation as today(), but for any instant in ms.
     */
    public Long startOfDay(Long target){
        Long time;
        try {
            String targetDate=formatDate.format(target);
            time=formatDate.parse(targetDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time=System.currentTimeMillis();
        }
        return time;
    }
    /**
     * Order follows HashMap iteration, not the order the beans were put in.
     */
    private List<DialogInfoBean> mapToList(HashMap<String, DialogInfoBean> map) {
        List<DialogInfoBean> beans = new ArrayList<>();
        for (String key : map.keySet()) {
            beans.add(map.get(key));
        }
        return beans;
    }
}
