/*
 * Creates a StackedDialog and fills it from a DialogContent. The usual order is create, then
 * optionally setSize, then setContent, which calls createContent, then setContentView, then
 * onShow, and finally show. dismiss2 closes the dialog and clears both the dialog and context
 * references. After that, getDialog and getContext return null and further dismiss2 calls do
 * nothing. StackedDialog calls its DismissListener after every dismiss, including ones that
 * contents make directly on the dialog.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 娃娃对话框创建器
 */
public class DialogBuilder {
    private Context context;
    private StackedDialog dialog;
    private ViewGroup viewGroup;

    public static DialogBuilder create(Context context, int theme) {
        return new DialogBuilder(context, theme);
    }

    private DialogBuilder(Context context, int theme) {
        this.context = context;
        dialog = new StackedDialog(this.context, theme);
    }

    /**
     * Writes pixel sizes, or layout constants such as MATCH_PARENT, into the window attributes. It
     * must run before dismiss2, because it uses the dialog.
     */
    public DialogBuilder setSize(int width, int height) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);

        return this;
    }

    public DialogBuilder setContent(DialogContent content, DialogContent.Callback callback) {
        viewGroup = content.createContent(this, callback);
        dialog.setContentView(viewGroup);
        // onShow runs before the dialog is shown but after its view is set, so contents can fill
        // the views they created in createContent.
        content.onShow();
        return this;

    }

    public DialogBuilder show() {
        dialog.show();
        return this;
    }

    public void dismiss2() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            context = null;
        }
    }

    public static class StackedDialog extends Dialog {
        /**
         * Only stored and returned here; this class never reads it itself.
         */
        private StackedDialog parentDialog;
        private DismissListener dismissListener;

        public StackedDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void dismiss() {
            // The listener runs after the real dismiss, and whether dismiss came through dismiss2
            // or a content's own call.
            super.dismiss();

            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }

        public void setParentDialog(StackedDialog parentDialog) {
            this.parentDialog = parentDialog;
        }

        public void setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        public StackedDialog getParentDialog() {
            return parentDialog;
        }
    }

    public interface DismissListener {
        void onDismiss(StackedDialog dialog);
    }

    public StackedDialog getDialog() {
        return dialog;
    }

    public Context getContext() {
        return context;
    }
}
