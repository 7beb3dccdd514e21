/*
 * Countdown dialog. A main-looper Handler ticks once a second, rewrites the tip with the seconds
 * left, and reports onTimeout when the count runs out. setRemainingSeconds must be called before
 * show(), because show() starts the ticks from readyTime. Confirm, cancel and back each stop the
 * ticks, call their own listener method and dismiss.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;

public class TimeoutDialog extends Dialog implements View.OnClickListener {
    private TextView readyTimeTip;
    private Button okButton;
    private Button cancelButton;
    /**
     * Seconds still to show; drops by one each tick and reaches -1 just before the timeout fires.
     */
    private int readyTime;
    private Context context;
    private TimeoutListener listener;
    private final int what = 1;
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case what:
                    // With readyTime 3 the tip shows 3s, 2s, 1s and 0s a second apart. The fifth
                    // tick, about four seconds after show, finds -1 and times out.
                    if(readyTime >= 0){
                        readyTimeTip.setText(Html.fromHtml(context.getString(R.string.begin_in_a_minute)
                                + "（<font color='red' >"+(readyTime)+"s</font>）"));
                        readyTime--;
                        handler.sendEmptyMessageDelayed(what, 1000);
                    }else{
                        listener.onTimeout();
                        dismiss();
                    }
                    break;
            }
        }
    };

    public TimeoutDialog(Context context, TimeoutListener listener) {
        super(context, R.style.Theme_Dialog_NoTitle);
        this.context = context;
        this.listener = listener;
    }

    public void setRemainingSeconds(int remainingSeconds) {
        readyTime = remainingSeconds;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timeout);
        initViews();
    }

    private void initViews() {
        readyTimeTip = (TextView) findViewById(R.id.ready_time_out_tv);
        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        okButton.post(new Runnable() {
			
			@Override
			public void run() {
				okButton.requestFocus();
			}
		});
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // show() has already queued a tick before the dialog is created. Removing it first keeps a
        // single chain; two pending ticks would each reschedule and count down twice as fast.
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onClick(View v) {
        // Ticks stop before any listener call, so onTimeout cannot follow a confirm or a cancel.
        handler.removeMessages(what);
        switch (v.getId()){
            case R.id.button_ok:
                 listener.onConfirm();
                 dismiss();
                 break;
            case R.id.button_cancel:
                listener.onCancel();
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
        super.show();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = true;
        // Back, on key up and while showing, is reported as its own outcome, onBack, apart from
        // the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()){
            handler.removeMessages(what);
            listener.onBack();
            dismiss();
        }else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    public interface TimeoutListener{
        void onTimeout();
        void onCancel();
        void onConfirm();
        void onBack();
    }
}
