/*
 * Builds the body of a dialog with a tip text and two buttons. The tip puts the count, in red,
 * between the warehouse and now_mailing strings. Each button closes the dialog and then reports
 * its choice to the callback as a ButtonListener. The back key is hooked on the dialog itself.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;

public class GiftOwnedContent implements DialogContent {

    /**
     * A negative count leaves the tip with the layout's own text.
     */
    private int ownedCount;
    private Context context;

    public GiftOwnedContent(int ownedCount) {
        this.ownedCount = ownedCount;
    }

    @Override
    public void onShow() {

    }

    @Override
    public ViewGroup createContent(final DialogBuilder builder, final Callback callback) {
        final Dialog dialog = builder.getDialog();
        // Kept for the string lookups that build the tip.
        context = builder.getContext();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses only on its first press, when the repeat count is 0. Returning
                // false still lets the dialog handle the key as usual.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                    dialog.dismiss();

                }
                return false;
            }
        });


        ViewGroup contentView = (ViewGroup)View.inflate(builder.getContext(), R.layout.dialog_gift_owned, null);
        TextView tv = (TextView)contentView.findViewById(R.id.doll_numbers_tip);
        // With ownedCount 3 the tip reads the warehouse string, a red 3, then the now_mailing
        // string, parsed as HTML.
        if (ownedCount >= 0) {
            tv.setText(Html.fromHtml(context.getString(R.string.warehouse)+"<font color='red' >"+ownedCount+"</font>" + context.getString(R.string.now_mailing)));
        }
        Button next = (Button)contentView.findViewById(R.id.button_next);
        Button execute = (Button)contentView.findViewById(R.id.button_execute);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. A non-null callback must be a
                // ButtonListener, or the cast throws ClassCastException.
                dialog.dismiss();
                if (callback != null) {
                    ((ButtonListener)callback).onNext();
                }
            }
        });
        execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the next button: dismiss first, then onExecute.
                dialog.dismiss();
                if (callback != null) {
                    ((ButtonListener)callback).onExecute();
                }
            }
        });

        return contentView;
    }
}
