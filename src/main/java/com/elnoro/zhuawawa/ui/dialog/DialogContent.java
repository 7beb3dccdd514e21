/*
 * Contract for a dialog body. createContent builds the view from a DialogBuilder and a callback,
 * which implementations cast to the Callback subtype they expect. onShow is a separate hook from
 * building.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.view.ViewGroup;

public interface DialogContent {
    interface Callback {
    }

    interface ButtonListener extends Callback {
        void onNext();
        void onExecute();
    }

    interface TextCallback extends Callback {
        void onResult(String phoneNumber, String token, String verifyCode);
    }

    interface ResultCallback extends Callback {
        void onSuccess();

        void onData(Object data);
    }

    ViewGroup createContent(DialogBuilder builder, Callback callback);

    void onShow();
}
