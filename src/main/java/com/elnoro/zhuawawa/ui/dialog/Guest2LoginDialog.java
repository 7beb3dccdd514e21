/*
 * Guest login prompt that shows a coin bonus, with confirm and cancel buttons. Confirm closes
 * through builder.dismiss2 and then calls onNext if a callback is set. Cancel calls onExecute
 * first and closes afterwards. The back key closes the dialog directly and clears the stored
 * context.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;

//游客登录提示
public class Guest2LoginDialog implements DialogContent{
    private Context context;
    private int coinNum;
    public Guest2LoginDialog(int coinNum){
        this.coinNum = coinNum;
    }

    @Override
    public ViewGroup createContent(final DialogBuilder builder, final Callback callback) {
        Log.i("DialogGuest2Login","coinNum: "+coinNum);
        Dialog dialog = builder.getDialog();
        context = builder.getContext();
        ViewGroup view = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_guest2login, null);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false still passes the Back event on to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    context = null;
                }
                return false;
            }
        });
        TextView coin = (TextView) view.findViewById(R.id.coin_number);
        // A bonus of 5 shows as "+5".
        coin.setText("+"+coinNum);
        TextView content = (TextView) view.findViewById(R.id.content);
        Button confirm = (Button) view.findViewById(R.id.button_next);

        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs.
                builder.dismiss2();
                if (callback != null) {
                    ((ButtonListener) callback).onNext();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ButtonListener)callback).onExecute();
                // Here the callback runs before closing and is not null-checked, so this button
                // needs a non-null ButtonListener.
                builder.dismiss2();
            }
        });
        return view;
    }

    @Override
    public void onShow() {

    }
}
