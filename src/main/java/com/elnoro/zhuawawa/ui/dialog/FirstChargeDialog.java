/*
 * Dialog content that tells a guest how many coins they received. It has no buttons: Back or DPAD
 * center closes it and calls TextCallback.onResult with three empty strings. That means the
 * callback must be a non-null TextCallback.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;

/**
 * 游客送币弹框
 */
public class FirstChargeDialog implements DialogContent {
    private Context context;
    private int coinAmount;//币数
    public FirstChargeDialog(int coinNum){
        coinAmount = coinNum;
    }

    @Override
    public ViewGroup createContent(final DialogBuilder builder, final Callback callback) {
        Log.i("DialogFirstCharge", "getView: ");
        Dialog dialog = builder.getDialog();
        context = builder.getContext();
        ViewGroup view = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_first_guest, null);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both keys consume the event by returning true. Only Back also clears context.
                // All other keys return false and fall to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    context = null;
                    ((TextCallback)callback).onResult("", "", "");
                    return true;
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    dialog.dismiss();
                    ((TextCallback)callback).onResult("", "", "");
                    return true;
                }else{
                    return false;
                }
            }
        });
        TextView coinText = (TextView) view.findViewById(R.id.tv_coin);
        // A coin count of 10 shows as "10币".
        coinText.setText(coinAmount+"币");
        return view;
    }

    @Override
    public void onShow() {

    }
}
