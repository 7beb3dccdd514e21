/*
 * Shows a full-screen, non-focusable overlay with a message and an animated loading icon, added
 * directly to the WindowManager. show inflates the layout, starts the animation and adds the view
 * once per showing cycle. dismiss sends message 0 to a Handler, whose handleMessage runs
 * dismissTask to remove the view, stop the animation and clear the showing flag. The window
 * manager, layout params and view are static, so every instance shares one overlay slot, while the
 * showing flag belongs to each instance.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;

public class LoadingToast {
    private Context appContext;
    private boolean showing;

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static View view;
    private TextView messageText;
    private ImageView loadingIcon;

    public LoadingToast(Context context) {
        appContext = context.getApplicationContext();
    }

    public void show(String message) {
        // A second show on the same instance while showing is ignored, new message included, until
        // dismissTask has cleared the flag.
        if (!showing) {
            showing = true;
            handler.removeCallbacks(dismissTask);
            if (windowManager == null) {
                windowManager = (WindowManager) appContext
                        .getSystemService(Context.WINDOW_SERVICE);
            }
            view = LayoutInflater.from(appContext).inflate(R.layout.version_toast, null);
            messageText = (TextView) view.findViewById(R.id.content);
            loadingIcon = (ImageView) view.findViewById(R.id.loading);
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.loading);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            loadingIcon.startAnimation(animation);
            messageText.setText(message);
            if (view.isShown()) {
                windowManager.removeViewImmediate(view);
            }
            windowManager.addView(view, createLayoutParams());
        }
    }

    public void dismiss() {
        handler.sendEmptyMessage(0);
    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // When the view is not attached, nothing is removed and showing keeps its value.
            if (view != null && view.isShown()) {
                windowManager.removeViewImmediate(view);
                loadingIcon.clearAnimation();
                showing = false;
            }
        }
    };

    /**
     * The Handler is built with no Looper argument, so it runs on the thread that constructed this
     * object, which must have a Looper. dismiss only sends a message and may be called from any
     * thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissTask.run();
                    break;
            }
        }
    };


    /**
     * The params are built once and cached statically: full screen, centered, translucent, a
     * TYPE_TOAST window that never takes focus and keeps the screen on while shown.
     */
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
