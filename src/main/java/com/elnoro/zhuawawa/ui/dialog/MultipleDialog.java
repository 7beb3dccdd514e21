/*
 * Shows an image built from a DialogInfoBean, with an ok button that closes the dialog and opens
 * the screen described by info.action. The image is loaded during createContent, so onShow has
 * nothing to do.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.DialogInfoBean;
import com.elnoro.zhuawawa.util.JumpUtil;

public class MultipleDialog implements DialogContent {
    private DialogInfoBean info;
    private Context context;

    public MultipleDialog(DialogInfoBean info) {
        this.info = info;
    }

    @Override
    public ViewGroup createContent(DialogBuilder builder, Callback listener) {
        Log.i("DialogMultiple", "getView: ");
        final Dialog dialog = builder.getDialog();
        context = builder.getContext();
        ViewGroup dialogView = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_multiple_adapter, null);
        ImageView iconDialog = dialogView.findViewById(R.id.icon_dialog);
        // info.pic is passed as both loader arguments.
        new ImageLoader(context, info.pic, info.pic)
                .into(iconDialog)
                .startLoad();
        // The first back press dismisses and clears the stored context; false is returned, so the
        // key is not consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                    dialog.dismiss();
                    context = null;
                }
                return false;
            }
        });
        Button button = dialogView.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button closes through the builder's dismiss2, then JumpUtil turns the action
                // string into an Intent that is started from the stored context.
                builder.dismiss2();
                String action = info.action;
                Intent i = JumpUtil.parseIntent(context, action);
                context.startActivity(i);
            }
        });
        return dialogView;
    }

    @Override
    public void onShow() {

    }
}
