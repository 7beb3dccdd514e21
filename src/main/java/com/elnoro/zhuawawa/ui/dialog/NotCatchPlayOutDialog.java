/*
 * Shows a single next button that counts down once a second, by default from 5. The callback is
 * stored in a field because both the button and the main-thread handler use it, each casting it to
 * ButtonListener. Pressing the button stops the ticks, dismisses and calls onNext; when the count
 * reaches zero, the handler calls onExecute and then dismisses. The first back press is consumed,
 * so only these two paths close the dialog.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.util.TextUtil;

public class NotCatchPlayOutDialog implements DialogContent {
    private Dialog dialog;
    private Button nextButton;
    private DialogContent.Callback callback;
    private Context context;
    /**
     * Replaced by the parsed time only when TextUtil.isEmpty(time) is false; a non-numeric time
     * makes parseInt throw.
     */
    private int countdown = 5;
    private final int tickMessage = 1;
    private CharSequence tip;

    public NotCatchPlayOutDialog(String tip, String time) {
        this.tip = tip;
        if (!TextUtil.isEmpty(time)) {
            countdown = Integer.parseInt(time);
        }
    }

    @Override
    public ViewGroup createContent(DialogBuilder builder, final Callback callback) {
        this.callback = callback;
        dialog = builder.getDialog();
        context = builder.getContext();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the first back press, which keeps the dialog open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        ViewGroup dialogView = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_not_catchdoll_play_out, null);
        nextButton = dialogView.findViewById(R.id.button_next);
        // Queued immediately, after nextButton is assigned, so the label shows the count at once.
        handler.sendEmptyMessage(tickMessage);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing pending ticks stops the handler from later calling onExecute for a
                // dialog already closed by this button.
                handler.removeMessages(tickMessage);
                dialog.dismiss();
                if (callback != null) {
                    ((DialogContent.ButtonListener) callback).onNext();
                }
            }
        });
        return dialogView;
    }

    @Override
    public void onShow() {

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tickMessage:
                    // With the default 5, labels show 5 to 1 one second apart, and the sixth tick,
                    // about 5 s after the first, calls onExecute and dismisses.
                    if (countdown > 0) {
                        nextButton.setText(Html.fromHtml(context.getString(R.string.agree)+"("+"<font color='red' >" + (countdown) +"</font>"+")"));
                        countdown--;
                        handler.sendEmptyMessageDelayed(tickMessage, 1000);
                    } else {
                        if (callback != null) {
                            ((DialogContent.ButtonListener) callback).onExecute();
                        }
                        dialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
