/*
 * Shows the splash layout, then forwards to the screen that JumpUtil.parseIntent builds from the
 * launching intent's data string. When the CountManager mode is 0 or 4 it forwards at once.
 * Otherwise it first fetches the server time and logs in with it on background threads, then
 * forwards on the UI thread after 3 s. Both paths forward through navigateRunnable on the
 * activity's handler.
 */
package com.elnoro.zhuawawa.ui;

import bolts.Continuation;
import bolts.Task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.elnoro.chat.DebugLog;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.LogReporter;
import com.elnoro.zhuawawa.base.FcActivity;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.util.JumpUtil;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.Map;
import java.util.concurrent.Callable;

public class ConfigActivity extends FcActivity {

    private Handler handler = new Handler();
    private Intent targetIntent;
    /**
     * Starts whatever targetIntent holds when it runs and finishes the splash, so targetIntent
     * must be set before the runnable is posted.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(targetIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.i("ConfigActivity", "onCreate--action==" + getIntent().getAction());

        if ((CountManager.getInstance().getMode() == 0 ||
                CountManager.getInstance().getMode() == 4)
                ) {
            targetIntent = JumpUtil.parseIntent(ConfigActivity.this, getIntent().getDataString());
            // Removing before posting keeps at most one navigation pending; post defers it until
            // onCreate has returned.
            handler.removeCallbacks(navigateRunnable);
            handler.post(navigateRunnable);

        } else {
            // continueWith runs even when login failed, so a failed login still leads to
            // navigation.
            loadLiveResult().continueWith(new Continuation<LiveResultBean, Object>() {
                @Override
                public Object then(Task<LiveResultBean> task) throws Exception {
                    // The mode is read again after login, so this branch runs only when the mode
                    // is 0 at this point, not at onCreate.
                    if (CountManager.getInstance().getMode() == 0) {

                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Adds the logged-in user's id to the report's common
                                    // parameters once; an existing userid is left as it is, and
                                    // the report is saved only when it changes.
                                    LogReporter logReporter = LogReporter.getInstance();
                                    Map<String, String> param = logReporter.getReport().getCommons();
                                    if (!param.containsKey("userid")) {
                                        LogUtil.log("上报userId： " + WXloginDoBean.getInstance().id);
                                        param.put("userid", WXloginDoBean.getInstance().id);
                                        logReporter.saveReport(logReporter.getReport());
                                    }
                                }
                            }).start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    targetIntent = JumpUtil.parseIntent(ConfigActivity.this, getIntent().getDataString());
                    handler.removeCallbacks(navigateRunnable);
                    // The 3 s delay keeps the splash on screen after login.
                    handler.postDelayed(navigateRunnable, 3000);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }


    }

    private Task<LiveResultBean> loadLiveResult() {
        // Two chained background steps: the server time feeds the login call, and the login result
        // becomes this task's result.
        return Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchServerTime();
            }

            public String fetchServerTime() throws Exception {
                return ApiService.getServerTime();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, LiveResultBean>() {
            @Override
            public LiveResultBean then(Task<String> task) throws Exception {
                // Also runs after a failed time fetch, in which case getResult() is null when it
                // reaches wxLoginDo.
                return login(task);
            }

            public LiveResultBean login(Task<String> task)
                    throws Exception {
                DebugLog.log("ElnoroApplication time ==" + task.getResult());
                return ApiService.wxLoginDo(
                        ConfigActivity.this, task.getResult(), "", "");
            }
        }, Task.BACKGROUND_EXECUTOR);

    }
}
