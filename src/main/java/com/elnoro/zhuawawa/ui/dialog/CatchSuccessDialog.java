/*
 * Shows the dialog after a catch, with the prize image, a prize text assembled from string
 * resources, and a button whose label counts down once a second. createContent stores the context,
 * dialog and callback in fields because both the main-thread handler and the button need them
 * later, then queues the first tick. When the count reaches zero, the handler calls onExecute and
 * dismisses. Pressing the button first removes pending ticks, then dismisses and calls onNext. The
 * callback is cast to ButtonListener in both places, and onShow must follow createContent because
 * it loads into hitIcon.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;

public class CatchSuccessDialog implements DialogContent {

    private CharSequence prizeName;
    private String imagePath;
    private String points;

    private Dialog dialog;
    private ImageView hitIcon;
    /**
     * Seconds shown on the button; stays 5 unless the four-argument constructor gets a non-empty
     * time, which Integer.parseInt turns into the start value and which throws
     * NumberFormatException if it is not a decimal integer.
     */
    private int countdown = 5;
    private Button nextButton;
    private Context context;
    private Callback listener;
    /**
     * Single message code; the same value is used to post ticks and to remove them, so
     * removeMessages cancels the whole countdown.
     */
    private final int tickMessage = 1;

    public CatchSuccessDialog(String prizeName,String imagePath) {
        this.prizeName = prizeName;
        this.imagePath = imagePath;
    }

    public CatchSuccessDialog(String prizeName, String imagePath, String points, String time) {
        this(prizeName,imagePath);
        this.points = points;
        if(!TextUtils.isEmpty(time)){
            countdown = Integer.parseInt(time);
        }
    }

    @Override
    public ViewGroup createContent(DialogBuilder builder, Callback listener) {
        this.context = builder.getContext();
        this.dialog = builder.getDialog();
        this.listener = listener;
        // Returns true for the first back press (repeat count 0), consuming it so back cannot
        // close this dialog; other keys and repeats return false and are handled normally.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                    return true;
                }
                return false;
            }
        });
        ViewGroup dialogView = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_cacth_doll_play_out, null);
        TextView textView = dialogView.findViewById(R.id.catch_doll_tip);
        hitIcon = dialogView.findViewById(R.id.icon_hit_doll);

        if(!TextUtils.isEmpty(prizeName)){
            String finalString = context.getString(R.string.congratulations)+ prizeName + context.getString(R.string.get) + points + context.getString(R.string.integral);
            // Red runs from five characters after the first comma to the end; for a comma at index
            // 3 the range is 8 to length, and with no comma indexOf gives -1 so the range starts
            // at 4.
            int commaIndex = finalString.indexOf(',');
            com.elnoro.zhuawawa.util.TextUtil.setColorText(
                    context,
                    textView,
                    finalString,
                    Color.RED,
                    commaIndex + 5,
                    finalString.length()
            );
        }

        nextButton = dialogView.findViewById(R.id.button_next);
        // nextButton is assigned just above because the handler writes to it; the first tick is
        // queued with no delay, so the label shows the full count right away.
        handler.sendEmptyMessage(tickMessage);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing queued ticks stops the handler from later calling onExecute and
                // dismissing a second time.
                handler.removeMessages(tickMessage);
                dialog.dismiss();
                if(listener != null){
                    ((ButtonListener) listener).onNext();
                }
            }
        });

        return dialogView;
    }

    @Override
    public void onShow() {
        // A null path becomes an empty string before loading, and the placeholder image stands in
        // until a load succeeds.
        if(imagePath == null){
            imagePath = "";
        }
        new ImageLoader(context, imagePath, imagePath, ImageLoader.CacheMode.FILE)
                .into(hitIcon)
                .setPlaceholder(R.mipmap.test_default)
                .startLoad();
    }

    /**
     * Each tick shows the current count in red inside the label, decrements it and reposts itself
     * after 1000 ms; starting at 3, labels show 3, 2, 1 and the fourth tick, about 3 s after the
     * first, ends the countdown.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tickMessage:
                    if (countdown > 0) {
                        nextButton.setText(Html.fromHtml(context.getString(R.string.agree)+"("+"<font color='red' >" + (countdown) +"</font>"+")"));
                        countdown--;
                        handler.sendEmptyMessageDelayed(tickMessage, 1000);
                    } else {
                        // onExecute is called before dismiss, so the listener runs while the
                        // dialog is still open.
                        if (listener != null) {
                            ((ButtonListener) listener).onExecute();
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
