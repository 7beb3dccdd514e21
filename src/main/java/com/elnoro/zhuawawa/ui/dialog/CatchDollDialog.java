/*
 * Dialog content shown after a catch. It displays the prize tip and image and runs a countdown on
 * the "one more game" button, closing the dialog when the count reaches zero. createContent stores
 * the context and dialog, which the handler and listeners use, wires the keys and buttons, and
 * sends the first countdown message. onShow then loads the prize image. The back key and both
 * buttons remove pending countdown messages before closing, so a queued tick cannot run after the
 * dialog is closed by hand.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.util.TextUtil;

/**
 * 抓取娃娃对话框
 */
public class CatchDollDialog implements DialogContent {
    private Context context;
    private ImageView hitDollIcon;
    private String imageUrl;
    private CharSequence prizeName;
    private Button nextButton;
    private Button cancelButton;
    private Dialog dialog;
    /**
     * Set only by the four-argument constructor. With the two-argument constructor it stays 0, so
     * the first tick closes the dialog at once.
     */
    private int countdown;
    /**
     * Being final with a constant value makes this a compile-time constant, which the switch needs
     * to use it as a case label.
     */
    private final int loopStep = 1;
    // counts down once per second on the next button, then closes the dialog
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case loopStep:
                    // Starting from 3, the button shows 3, 2 and 1 at 0s, 1s and 2s. At 3s the
                    // count is 0 and the dialog closes, so it stays open for countdown seconds.
                    if (countdown > 0) {
                        nextButton.setText(Html.fromHtml(context.getString(R.string.one_more_game) + "(<font color='red' >" + countdown + "</font>)"));
                        --countdown;
                        handler.sendEmptyMessageDelayed(loopStep, 1000);
                    } else {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    private String integral;

    public CatchDollDialog(String prizeName, String imageUrl) {
        this.prizeName = prizeName;
        this.imageUrl = imageUrl;
    }

    public CatchDollDialog(String prizeName, String imageUrl, String integral, String countdown) {
        this(prizeName, imageUrl);
        this.integral = integral;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string, so the
        // countdown text must be a plain integer.
        this.countdown = Integer.parseInt(countdown);
    }

    @Override
    public ViewGroup createContent(final DialogBuilder builder, final Callback callback) {
        context = builder.getContext();
        dialog = builder.getDialog();
        // This content closes the dialog itself rather than through builder.dismiss2, so the
        // builder keeps its references. Closing by hand cancels the pending countdown message.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false below still passes the event on to the dialog's own key
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    handler.removeMessages(loopStep);
                    dialog.dismiss();
                }
                return false;
            }
        });
        ViewGroup view = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_cacth_doll, null);
        TextView tips = (TextView) view.findViewById(R.id.catch_doll_tip);
        hitDollIcon = (ImageView) view.findViewById(R.id.icon_hit_doll);
        if (!TextUtils.isEmpty(prizeName)) {
            // In mode 4 a fixed scan-to-claim message replaces the prize and points line. An empty
            // prize name leaves the layout's tip text unchanged.
            if (CountManager.getInstance().getMode() != 4) {
                String tip = context.getString(R.string.congratulations) + prizeName + context.getString(R.string.get) + integral + context.getString(R.string.integral);
                // Red runs from five characters after the first comma to the end. A comma at index
                // 2 colours from index 7. With no comma, indexOf gives -1 and colouring starts at
                // index 4.
                int start = tip.indexOf(',');
                start += 5;
                int end = tip.length();
                TextUtil.setColorText(context, tips, tip, Color.RED, start, end);
            }else{
                tips.setText("太厉害了，恭喜抓中。赶紧使用微信扫码领取哦！");
            }

        }

        nextButton = (Button) view.findViewById(R.id.button_next);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        // The first tick is sent with no delay, so the countdown label appears as soon as the
        // content is built.
        handler.sendEmptyMessage(loopStep);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(loopStep);
                dialog.dismiss();
                // When non-null, the callback must be a ButtonListener, since it is cast without a
                // check.
                if (callback != null) {
                    ((ButtonListener) callback).onNext();
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(loopStep);
                dialog.dismiss();
                if (callback != null) {
                    ((ButtonListener) callback).onExecute();
                }
            }
        });
        return view;
    }

    @Override
    public void onShow() {
        // A null URL becomes an empty string before loading, and the placeholder image is shown
        // while loading.
        if (imageUrl == null) {
            imageUrl = "";
        }
        new ImageLoader(context, imageUrl, imageUrl, ImageLoader.CacheMode.FILE).into(hitDollIcon).setPlaceholder(R.mipmap.test_default).startLoad();
    }
}
