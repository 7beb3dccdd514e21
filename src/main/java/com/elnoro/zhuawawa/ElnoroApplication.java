/*
 * Sets up app-wide state once, and only in the app's main process. It measures the screen in dp
 * and derives a scale ratio against a 1280 dp width, then caches the application context and
 * package info. It then initializes the live SDK with the chat message listener, reads ANDROID_ID
 * as the device id, and reports an upgrade when the stored version code is older. Last, it starts
 * the update service 6 seconds later. The static fields share these results with the rest of the
 * app, so they stay at their defaults in any other process.
 */
package com.elnoro.zhuawawa;

import bolts.Task;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.elnoro.chat.LiveMsgObservable;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.SoundManager;
import com.elnoro.zhuawawa.service.UpgradeService;
import com.elnoro.zhuawawa.util.PrefsUtil;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;

import java.util.concurrent.Callable;

public class ElnoroApplication extends Application{
    private static final String TAG = "ElnoroApplication";
    public static final String Flag_Upgrade_Key = "Flag_Upgrade_Key";
    /**
     * Set only in the main process's onCreate, so getContext returns null in other processes.
     */
    private static Context sContext = null;
    private static String mUuid;
    public static PackageInfo sPackageInfo;
    public static String time = "";
    public static int login_gift_coins;
    public static int wx_login_coins;
    private static boolean isFirst = true;
    public static boolean isOpen = true;
    public static int screenWidth;
    public static int screenHeight;
    public static float rate = 1.0f;//密度比率
    public static boolean isDialogOpen = true;

    /**
     * Bound to the main looper, so the delayed upgrade start runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // A null process name makes this false, which sends the process down the non-main branch.
        if(getPackageName().equals(getCurrentProcessName(this))) {
            getAndroiodScreenProperty();

            // Must come before getPackageInfo, which reads sContext rather than this.
            sContext = this;
            sPackageInfo = getPackageInfo();
            isDialogOpen = true;
            ILiveSDK.getInstance().initSdk(this.getContext(), 1400052500, 19874);
            ILVLiveConfig liveConfig = new ILVLiveConfig();
            liveConfig.setLiveMsgListener(LiveMsgObservable.getInstance());
            ILVLiveManager.getInstance().init(liveConfig);
            // Read through getUuid by LogReporter, which stores it under the "uuid" key of its
            // report.
            mUuid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.i(TAG, "onCreate--mUuid==" + mUuid);
            // Depends on sContext and sPackageInfo having been set above.
            reportInfo();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startUpgradeService();
                }
            }, 6000);
        }else{
            isOpen = true;
        }
    }

    private void reportInfo(){
        // The default is the current version code, so a first launch with nothing stored does not
        // report. If 5 is stored and the app is now 6, the report is sent with flag 1.
        int versionCode = (int)(PrefsUtil.getValue(sContext, Flag_Upgrade_Key, sPackageInfo.versionCode));
        if(versionCode  < sPackageInfo.versionCode) {
            Log.i(TAG, "reportInfo");
            reportUpgradeInfo(sContext, 1);
        }
        // Stored on every main-process launch, so an upgrade is reported only on the first launch
        // after it.
        PrefsUtil.putValue(sContext, Flag_Upgrade_Key, sPackageInfo.versionCode);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SoundManager.getInstance().release();
    }

    public static Context getContext(){
        return sContext;
    }

    public static boolean isIsFirst() {
        return isFirst;
    }

    public static void setIsFirst(boolean isFirst) {
        ElnoroApplication.isFirst = isFirst;
    }

    public static String getUuid(){
        return mUuid;
    }

    /**
     * Returns null, after printing the stack trace, when the package lookup fails.
     */
    public PackageInfo getPackageInfo(){
        PackageInfo packageInfo = null;
        PackageManager pm = sContext.getPackageManager();
        try {
            String packageName = sContext.getPackageName();
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * The returned Task is not kept, so an exception from reportUpgrade stays in that task and
     * never reaches onCreate.
     */
    private void reportUpgradeInfo(final Context ctx, final int flag){
        // The report call is handed to Task.call as a Callable with Task.BACKGROUND_EXECUTOR, not run inline in onCreate.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ApiService.reportUpgrade(ctx, flag);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Matches this process's pid against the running app processes and returns null when none
     * matches.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density); // 屏幕宽度(dp)
        // The cast truncates, so 1079 px at density 1.5 gives 719 dp.
        int screenHeight = (int) (height / density);// 屏幕高度(dp)

        // These assign the static fields, which the same-named locals shadow inside this method.
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        Log.d("h_bl", "屏幕宽度（像素）：" + width);
        Log.d("h_bl", "屏幕高度（像素）：" + height);
        Log.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Log.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Log.d("h_bl", "屏幕宽度（dp）：" + screenWidth);
        Log.d("h_bl", "屏幕高度（dp）：" + screenHeight);


        // For 640 dp the rate becomes 1280 / 640 = 2.0. At exactly 1280 dp the rate keeps its
        // previous value, which is 1.0 by default.
        if (screenWidth != 1280) {
            rate = (float) (1280 / (double) screenWidth);
        }
        Log.d("h_bl", "密度比率"+"--rate=="+rate);

    }

    private void startUpgradeService() {
        Log.i(TAG, "startUpgradeService");
        Intent intent = new Intent(sContext, UpgradeService.class);
        // Passes false so the service can tell an automatic launch-time start from a manual one.
        intent.putExtra("is_manual", false);
        sContext.startService(intent);
    }
}
