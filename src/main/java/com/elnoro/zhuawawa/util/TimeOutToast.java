/*
 * Shows a full-screen overlay with a countdown and calls OnTimeoutListener when the count runs
 * out. show adds the game_toast view once per showing cycle and restarts the per-second tick
 * messages. The Handler updates the number, calls playWhistle on the api package's SoundManager
 * for values of 5 and below, and fires onTimeout once the count drops below zero. dismiss removes
 * pending ticks and sends message 0, which removes the view. Window manager, layout params and
 * view are static and shared by all instances, while showing, the countdown and the listener
 * belong to each instance.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.SoundManager;

public class TimeOutToast {

    private final int tickWhat = 2;
    private Context appContext;
    private boolean showing;

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static View view;
    private TextView timeText;
    private int countdown;
    private OnTimeoutListener listener;

    public interface OnTimeoutListener {
        void onTimeout();
    }

    public TimeOutToast(Context context, OnTimeoutListener listener) {
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * The count is reset on every call. While already showing, no new view is added and the ticks
     * start again from the new value, also after a timeout.
     */
    public void show(int timeout) {
        this.countdown = timeout;
        if (!showing) {
            showing = true;
            handler.removeCallbacks(dismissTask);
            if (windowManager == null) {
                windowManager = (WindowManager) appContext
                        .getSystemService(Context.WINDOW_SERVICE);
            }
            if (view != null && view.isShown()) {
                windowManager.removeViewImmediate(view);
            }
            view = LayoutInflater.from(appContext).inflate(R.layout.game_toast, null);
            timeText = (TextView) view.findViewById(R.id.play_time_out);

            windowManager.addView(view, createLayoutParams());
        }
        // Removing pending ticks first keeps a single tick chain running, so repeated show calls
        // do not speed up the countdown.
        handler.removeMessages(tickWhat);
        handler.sendEmptyMessage(tickWhat);
    }

    public void dismiss() {
        handler.removeMessages(tickWhat);
        handler.sendEmptyMessage(0);
    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (view != null && view.isShown()) {
                windowManager.removeViewImmediate(view);
                showing = false;
            }
        }
    };

    /**
     * The Handler binds to the constructing thread's Looper, so ticks, the listener call and view
     * removal all run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handler.removeMessages(tickWhat);
                    dismissTask.run();
                    break;
                case tickWhat:
                    // Example: show(3) displays 3, 2, 1 and 0 one second apart, calling
                    // playWhistle for each because all are at most 5. One second after 0 the count
                    // is -1, so onTimeout runs once and no further tick is sent.
                    if (countdown >= 0) {
                        timeText.setText(String.valueOf(countdown));
                        if (countdown <= 5) {
                            SoundManager.getInstance().playWhistle();
                        }
                        countdown--;
                        handler.sendEmptyMessageDelayed(tickWhat, 1000);
                    } else {
                        listener.onTimeout();
                    }

                    break;
            }
        }
    };

    private LayoutParams createLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.gravity = Gravity.CENTER;
        }
        return layoutParams;
    }

}
