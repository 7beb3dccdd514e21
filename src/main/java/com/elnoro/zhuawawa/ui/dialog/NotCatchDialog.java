/*
 * After a missed catch, shows a tip and a next button whose label counts down from the given time.
 * Next stops the ticks, dismisses and calls onNext; cancel does the same but calls onExecute. When
 * the count runs out, the handler only closes the dialog through builder.dismiss2 and calls
 * neither callback method. Back stops the ticks and dismisses.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;

public class NotCatchDialog implements DialogContent {
    private Context context;
    private CharSequence tip;
    private int countdown;
    private DialogBuilder builder;
    private Button nextButton;
    private Button cancelButton;
    private Dialog dialog;
    private final int tickMessage = 1;

    public NotCatchDialog(String tip, String time) {
        this.tip = tip;
        // parseInt runs with no empty check, so time must be a decimal integer string; null, empty
        // or other text throws NumberFormatException.
        this.countdown = Integer.parseInt(time);
    }

    @Override
    public ViewGroup createContent(DialogBuilder builder, final Callback listener) {
        // Kept so the handler can close the dialog when the countdown ends.
        this.builder = builder;
        dialog = builder.getDialog();
        context = builder.getContext();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Ticks are removed before dismissing, so the handler cannot fire dismiss2
                    // after the dialog is closed.
                    handler.removeMessages(tickMessage);
                    dialog.dismiss();
                }
                return false;
            }
        });
        ViewGroup dialogView = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_not_catchdoll, null);
        TextView tipView = dialogView.findViewById(R.id.points_tip);
        nextButton = dialogView.findViewById(R.id.button_next);
        cancelButton = dialogView.findViewById(R.id.button_cancel);
        // nextButton is assigned just above because the handler writes its label; the first tick
        // is queued at once.
        handler.sendEmptyMessage(tickMessage);

        // The tip sits between two string resources only when it is non-empty; otherwise the
        // layout text stays.
        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(context.getString(R.string.stop) + this.tip + context.getString(R.string.another_frame));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(tickMessage);
                dialog.dismiss();
                if (listener != null) {
                    ((ButtonListener) listener).onNext();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(tickMessage);
                dialog.dismiss();
                if (listener != null) {
                    ((ButtonListener) listener).onExecute();
                }
            }
        });

        return dialogView;
    }

    @Override
    public void onShow() {

    }

    /**
     * Counts down on the next button once a second and closes the dialog when the countdown ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tickMessage:
                    if (countdown > 0) {
                        // Starting from time "2", the labels show 2 then 1, and the third tick,
                        // about 2 s after the first, closes the dialog; a time of 0 closes on the
                        // first tick.
                        nextButton.setText(Html.fromHtml(context.getString(R.string.one_more_game)+"("+"<font color='red' >" + (countdown) +"</font>"+")"));
                        countdown--;
                        handler.sendEmptyMessageDelayed(tickMessage, 1000);
                    } else {
                        // No callback method is called on this path, unlike the buttons.
                        if (builder != null) {
                            builder.dismiss2();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
