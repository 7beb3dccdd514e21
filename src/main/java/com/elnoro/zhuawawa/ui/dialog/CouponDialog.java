/*
 * Dialog for entering a coupon code and redeeming it. The text watcher copies the field into
 * `code` after every edit, and the confirm click reads that copy. The length is checked locally,
 * then redemption runs on a bolts background task with its result handled on the UI thread. An
 * empty result counts as success and closes the dialog; any other string is shown as a toast.
 * Focus changes swap the input field's background image.
 */
package com.elnoro.zhuawawa.ui.dialog;

import bolts.Continuation;
import bolts.Task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.concurrent.Callable;

public class CouponDialog extends Dialog implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private String code;
    private EditText codeInput;
    private Button successButton;
    private Button failButton;
    private TextView contentText;

    private Context context;

    private boolean focused;

    public CouponDialog(Context context) {
        super(context, R.style.Theme_Dialog_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. Clearing FLAG_ALT_FOCUSABLE_IM after the content is set lets
        // the edit field reach the input method once it gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_coupon);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initViews();
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.edit);
        successButton = (Button) findViewById(R.id.btn_success);
        failButton = (Button) findViewById(R.id.btn_fail);
        contentText = (TextView) findViewById(R.id.content);
        focused = false;

        contentText.setText(context.getString(R.string.coupon_tips_1) + context.getString(R.string.coupon_tips_2) + context.getString(R.string.coupon_tips_3));

        successButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
        codeInput.setOnFocusChangeListener(this);
        codeInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_success:
                // `code` stays null until the first edit, so isEmpty also covers a field that was
                // never typed in.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showSingleToast(context, context.getString(R.string.no_empty));
                } else {
                    // Accepted lengths are 8 to 15 inclusive. Seven characters are rejected, 8 and
                    // 15 pass, and 16 is rejected.
                    if (code.length() < 8) {
                        ToastUtil.showSingleToast(context, context.getString(R.string.at_least_8));
                    } else if (code.length() > 15) {
                        ToastUtil.showSingleToast(context, context.getString(R.string.at_most_15));

                    } else if (!TextUtils.isEmpty(code)) {
                        // request on a background thread, then show the result on the UI thread
                        createCouponTask().continueWith(new Continuation() {
                            @Override
                            public Object then(Task task) throws Exception {
                                // A null or empty result takes the success path: a success toast,
                                // then dismiss.
                                if (!TextUtils.isEmpty((String) task.getResult())) {
                                    ToastUtil.showSingleToast(context, (String) task.getResult());
                                } else {
                                    ToastUtil.showSingleToast(context, context.getString(R.string.use_success));
                                    dismiss();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
                break;

            case R.id.btn_fail:
                this.dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, including deletions, so `code` always matches the field.
        code = s.toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The same listener could be attached to other views, so only the code input gets its
        // background swapped.
        if (v == codeInput) {
            if (hasFocus) {
                codeInput.setBackgroundResource(R.mipmap.editext_f);
            } else {
                codeInput.setBackgroundResource(R.mipmap.editext);
            }
        }
    }

    /**
     * The code is read when the task is created, so an edit after the click does not change what
     * is sent.
     */
    private Task createCouponTask() {
        final String code = this.code;
        return Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return requestCoupon(code);
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private String requestCoupon(String code) throws Exception {
        // Runs on the background executor. An exception here faults the task, and continueWith
        // still runs the continuation on the UI thread.
        return ApiService.useCoupon(code);
    }
}
