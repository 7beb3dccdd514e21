/*
 * Dialog showing a seven-day sign-in record from SignBeans and sending the sign-in for the next
 * day. initViews builds seven SignDayView objects: four go in the first row and three in the
 * second. It keeps them in signViews in day order, so the index day_count is the next day to mark.
 * A tap on the sign button runs ApiService.signIn on a background thread and handles the answer on
 * the UI thread. A main-looper Handler then closes the dialog. The back key is swallowed.
 */
package com.elnoro.zhuawawa.ui.dialog;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.SignBeans;
import com.elnoro.zhuawawa.bean.SigninBean;
import com.elnoro.zhuawawa.ui.views.SignDayView;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Seven-day check-in dialog. It lays out one SignDayView per day, signs today on tap, then closes
 * itself three seconds after the answer, whether the sign-in succeeded or not.
 */
public class SignInDialog extends DialogBuilder.StackedDialog implements View.OnClickListener{
    private Button signButton;
    private Context context;
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private TextView signCountView;
    /**
     * day_count is the number of days already signed. signBeanList must hold at least seven
     * entries, or initViews throws IndexOutOfBoundsException.
     */
    private SignBeans signBeans;
    /**
     * Index i holds day i+1, so signViews.get(day_count) is the day that a successful sign-in
     * marks.
     */
    private List<SignDayView> signViews = new ArrayList<SignDayView>();
    /**
     * Set on the first accepted tap and not cleared after the answer, so one dialog sends at most
     * one request.
     */
    private boolean signing;
    private final int dismissWhat = 1;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case dismissWhat:
                    dismiss();
                    break;
            }
        }
    };

    public SignInDialog(Context context, SignBeans signBeans) {
        super(context, R.style.Theme_Dialog_NoTitle);
        this.context = context;
        this.signBeans = signBeans;
        LogUtil.debug("SignDialog signBeans==" + signBeans);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign);
        initViews();
    }

    private void initViews() {
        signButton = (Button) findViewById(R.id.btn_sign);
        firstRow = (LinearLayout) findViewById(R.id.layout1);
        secondRow = (LinearLayout) findViewById(R.id.layout2);
        signCountView = (TextView) findViewById(R.id.sign_num);

        // The count reads the sign string, then day_count, then the day string; day_count 2 shows
        // sign + 2 + day.
        signCountView.setText(context.getString(R.string.sign)
                + signBeans.day_count + context.getString(R.string.day));

        // One shared 20dp left margin for every day except the first in each row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dip2px(context,20.0F),0,0,0);
        // Days 1 and 5 open their rows, so they are passed null instead of the margin params.
        SignDayView day1View = new SignDayView(context, signBeans.signBeanList.get(0), context.getString(R.string.first_day), null);
        SignDayView day2View = new SignDayView(context, signBeans.signBeanList.get(1), context.getString(R.string.the_second_day), layoutParams);
        SignDayView day3View = new SignDayView(context,signBeans.signBeanList.get(2), context.getString(R.string.on_the_third_day),layoutParams);
        SignDayView day4View = new SignDayView(context,signBeans.signBeanList.get(3), context.getString(R.string.the_forth_day),layoutParams);
        SignDayView day5View = new SignDayView(context,signBeans.signBeanList.get(4), context.getString(R.string.the_fifth_day),null);
        SignDayView day6View = new SignDayView(context,signBeans.signBeanList.get(5), context.getString(R.string.sixth_days),layoutParams);
        SignDayView day7View = new SignDayView(context,signBeans.signBeanList.get(6), context.getString(R.string.seventh_days),layoutParams);
        firstRow.addView(day1View.getView());
        firstRow.addView(day2View.getView());
        firstRow.addView(day3View.getView());
        firstRow.addView(day4View.getView());
        secondRow.addView(day5View.getView());
        secondRow.addView(day6View.getView());
        secondRow.addView(day7View.getView());
        // Added in day order, since requestSign indexes this list by day_count.
        signViews.add(day1View);
        signViews.add(day2View);
        signViews.add(day3View);
        signViews.add(day4View);
        signViews.add(day5View);
        signViews.add(day6View);
        signViews.add(day7View);
        signButton.setOnClickListener(this);
        signing = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sign:
                // A day_count above 6 means all seven days are signed, so 7 is ignored while 6
                // still marks the seventh view. The signing flag blocks a second request.
                if(signBeans.day_count > 6 || signing){
                    break;
                }
                signing = true;
                requestSign();
                break;
        }
    }

    private void requestSign() {
        Task.call(new Callable<SigninBean>() {
            @Override
            public SigninBean call() throws Exception {
                return fetchSignin();
            }
            public SigninBean fetchSignin() throws Exception{
                return ApiService.signIn(context);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<SigninBean, Object>() {
            @Override
            public Object then(Task<SigninBean> task) throws Exception {
                // A null result is a failed or refused sign-in: nothing is marked. With day_count
                // 2, the third view is marked and the count shows 3.
                if (task.getResult() != null) {
                    // day_count itself is left unchanged; only the marked view and the shown count
                    // move forward by one.
                    signViews.get(signBeans.day_count).markSigned();
                    signCountView.setText(context.getString(R.string.sign)
                            + (signBeans.day_count+1) + context.getString(R.string.day));
                    Toast.makeText(context, R.string.sign_success, Toast.LENGTH_SHORT).show();
                }
                handler.sendEmptyMessageDelayed(dismissWhat,3*1000);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns true with no action, so it neither closes the dialog nor reaches the
        // default handling. Every other key goes to Dialog.onKeyDown.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }
}
