/*
 * Shows HTML pages in a sized dialog. fetchAndShow loads the page text for a given kind off the UI
 * thread through Bolts, then hands it to showWebPage on the UI thread. showWebPage wraps the text
 * in a WebViewContent, shows the dialog and then sets its size.
 */
package com.elnoro.zhuawawa.ui.dialog;

import bolts.Continuation;
import bolts.Task;

import android.app.Activity;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.util.DensityUtil;

import java.util.concurrent.Callable;

public final class DialogHelper {

    public static void showWebPage(Activity context, String page, int special) {
        int width;
        int height;
        // Two fixed sizes in dp: 902x622 when the screen width is 1280, otherwise 631x435. dip2px
        // turns them into pixels for setSize.
        if (ElnoroApplication.screenWidth == 1280){
            width = 902;
            height = 622;
        }else{
            width = 631;
            height = 435;
        }
        DialogBuilder builder = DialogBuilder.create(context, R.style.theme_dialog)
                .setContent(new WebViewContent(page, special), null)
                .show();

        // The size is applied to the builder returned by show(), so it is set after the dialog is
        // already showing.
        builder.setSize(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height));
    }

    public static void fetchAndShow(final Activity context, final int special) {
        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ApiService.getSpecialHtml(special);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                String html = task.getResult();
                // Only a non-null page opens a dialog; otherwise nothing is shown and no message
                // is given.
                if (html != null) {
                    showWebPage(context, html, special);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
