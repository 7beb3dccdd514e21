/*
 * Runs update checks for the installed app. A start intent whose is_manual extra is true, the
 * default, checks at once; false schedules a check after 3 s and then hourly on a Timer. Timer
 * ticks post message 0 to a main-looper Handler, which retries every 2 s while offline and
 * otherwise checks only while ElnoroApplication.isIsFirst() holds. Each check fetches update info
 * on a background executor and handles it on the UI thread. ElnoroApplication.isOpen is shared
 * across checks as a gate: a check clears it on start and restores it only when no broadcast is
 * sent.
 */
package com.elnoro.zhuawawa.service;

import bolts.Continuation;
import bolts.Task;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.UpdateBean;
import com.elnoro.zhuawawa.util.LoadingToast;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Checks the server for a newer version code and broadcasts "com.elnoro.upgrade" with the
 * UpdateBean when one is found.
 */
public class UpgradeService extends Service {

    private static LoadingToast upgradeDialog;
    private Application app;

    /**
     * Bound to the main looper, so Timer-thread ticks and start requests reach startUpgradeTask on
     * the UI thread: message 0 is an automatic check, message 1 a manual one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isNetworkConnected(UpgradeService.this)) {
                        Log.i("UpgradeService", getString(R.string.network_unconnected));
                        // While offline, the automatic check re-posts itself every 2000 ms until a
                        // network is available.
                        handler.sendEmptyMessageDelayed(0, 2000);
                    } else {
                        if (ElnoroApplication.isIsFirst()) {
                            startUpgradeTask(false);
                        }
                    }
                    break;
                case 1:
                    startUpgradeTask(true);
                    break;
            }
        }

        ;
    };

    private Timer timer = new Timer();
    /**
     * Static, so the blocking wait for a network happens only on the first tick in the process,
     * not on each hourly run.
     */
    private static boolean isFirstCheck = true;
    private TimerTask checkTask = new TimerTask() {
        @Override
        public void run() {
            if (isFirstCheck) {
                // Blocks the Timer thread, not the UI thread, until a connection appears.
                waitForNetwork(UpgradeService.this);
                isFirstCheck = false;
            }
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // A missing extra counts as a manual check.
            boolean is_manual = intent.getBooleanExtra("is_manual", true);
            Log.i("UpgradeService", "onStart--is_manual==" + is_manual+"--isopen=="+ElnoroApplication.isOpen);
            app = getApplication();
            if (is_manual) {
                handler.sendEmptyMessage(1);
            } else {
                scheduleTask(checkTask, 3000, 60 * 60 * 1000);//默认3s软更一次，每隔一小时做一次检测
            }
        }
    }

    // 设置计时器任务
    private void scheduleTask(final TimerTask task, long delay, long duration) {
        if (timer != null) {
            // A cancelled Timer accepts no new tasks and a TimerTask can be scheduled only once, so
            // a fresh timer runs a fresh task wrapping the given one.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, delay, duration);
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether the active network is available.
     */
    public static boolean isNetworkConnected(Context context) {
        Log.i("UpgradeService", "isNetworkConnected");
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /* 循环检测网络状态变化 */
    public static void waitForNetwork(Context context) {
        try {
            // Polls every 500 ms; an interrupt ends the wait through the catch, and the method
            // returns without a connection.
            while (!isNetworkConnected(context)) {
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUpgradeTask(final boolean isManual) {
        Log.i("UpgradeService", "startUpgradeTask--isManual==" + isManual);
        /**
         * 判断是否打开弹窗
         */
        if (!ElnoroApplication.isOpen) {
            return;
        } else {
            ElnoroApplication.isOpen = false;
        }
        if (upgradeDialog == null) {
            upgradeDialog = new LoadingToast(app);
        }
        // Automatic checks create the dialog but never show it.
        if (isManual) upgradeDialog.show(getString(R.string.test_tip));

        Task.call(new Callable<UpdateBean>() {
            @Override
            public UpdateBean call() throws Exception {
                return fetchUpdate();
            }

            public UpdateBean fetchUpdate() throws Exception {
                if (isManual) {
                    // The 2 s pause keeps the manual loading dialog on screen before the request
                    // goes out.
                    Thread.sleep(2000);
                }
                return ApiService.getUpgrade(app, app.getPackageName(),
                        ElnoroApplication.sPackageInfo.versionCode);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<UpdateBean, Object>() {
            @Override
            public Object then(Task<UpdateBean> task) throws Exception {
                // Runs on the UI thread after the fetch, whether or not it succeeded; a failed
                // fetch leaves getResult() null and takes the null branch.
                upgradeDialog.dismiss();
                upgradeDialog = null;
                UpdateBean data = task.getResult();
                if (data != null) {
                    // For example, an installed versionCode of 12 with a server version_code of 13
                    // sends the broadcast, while 12 or lower does not. A found update clears
                    // isFirst for automatic checks, so later hourly ticks skip checking, and
                    // isOpen stays false.
                    if (data.version_code > ElnoroApplication.sPackageInfo.versionCode) {
                        if(!isManual){
                            ElnoroApplication.setIsFirst(false);
                        }
                        Intent intent = new Intent(
                                "com.elnoro.upgrade");
                        intent.putExtra("is_manual", isManual);
                        intent.putExtra("updatebean", data);
                        sendBroadcast(intent);

                    } else {
                        if (isManual) {
                            ToastUtil.showToast(app,
                                    getString(R.string.toast_upgrade_tip));
                        }
                        // No newer version reopens the gate but keeps isFirst, so the hourly
                        // automatic checks go on.
                        ElnoroApplication.isOpen = true;


                    }
                } else {
                    if (isManual) {
                        ToastUtil.showToast(app, getString(R.string.toast_upgrade_tip));
                    }else {
                        // With no data, an automatic check also clears isFirst, which stops later
                        // hourly checks.
                        ElnoroApplication.setIsFirst(false);
                    }
                    ElnoroApplication.isOpen = true;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UpgradeService", "onStartCommand");
        // The base implementation calls onStart, where the start intent is handled.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer ends the scheduled hourly checks.
        timer.cancel();
        stopForeground(true);
    }

}
