/*
 * Shows a QR code generated from the given content, with a pay_success button and a pay_fail
 * button. Each button dismisses the dialog and then reports through the callback cast to
 * ButtonListener, pay_success with onNext and pay_fail with onExecute. Back dismisses without
 * calling the callback.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.util.QrCodeUtil;
import com.elnoro.zhuawawa.util.TextUtil;

public class WxRechargeDialog implements DialogContent{
    private String qrContent;
    public WxRechargeDialog(String content) {
        this.qrContent = content;
    }

    @Override
    public ViewGroup createContent(DialogBuilder builder, final Callback listener) {
        final Dialog dialog = builder.getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press dismisses; false is returned, so the event also continues
                // to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                    dialog.dismiss();
                }
                return false;
            }
        });
        ViewGroup dialogView = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_wx_rechare, null);
        ImageView qrImage = (ImageView) dialogView.findViewById(R.id.qr_code_wx);
        // A 250 by 250 QR bitmap is drawn only when TextUtil.isNotBlank accepts the content;
        // otherwise the layout's image stays.
        if(TextUtil.isNotBlank(qrContent)){
            qrImage.setImageBitmap(QrCodeUtil.createQrCode(qrContent,250,250));
        }
        Button paySuccess = (Button) dialogView.findViewById(R.id.pay_success);
        Button payFail = (Button) dialogView.findViewById(R.id.pay_fail);
        paySuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with the dialog already closing, and
                // the same order is kept for pay_fail.
                dialog.dismiss();
                if(listener != null){
                    ((ButtonListener) listener).onNext();
                }
            }
        });
        payFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(listener != null){
                    ((ButtonListener) listener).onExecute();
                }
            }
        });
        return dialogView;
    }

    @Override
    public void onShow() {

    }
}
