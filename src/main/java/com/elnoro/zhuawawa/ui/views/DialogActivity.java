/*
 * Recharge dialog screen that shows the user's coin balance, a grid of recharge options fetched
 * from the API, and a tip image. onCreate inflates the layout, scaling it on screens whose width
 * is not 1280, binds the views, shows the cached coin count and starts two background loads.
 * Tapping a grid item opens a QR-code recharge dialog for that option. That dialog's onNext
 * callback queries coins in the background and then redraws the balance text. The balance text is
 * always read from WXloginDoBean's coins field, never from a returned bean.
 */
package com.elnoro.zhuawawa.ui.views;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.base.FcActivity;
import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.RechargeLeverListBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.ui.adapter.RechargeDialogAdapter;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.WxRechargeDialog;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.TextUtil;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.concurrent.Callable;

public class DialogActivity extends FcActivity implements AdapterView.OnItemClickListener {

    private TextView coinsText;
    private GridView rechargeGrid;
    private RechargeDialogAdapter chargeAdapter;
    private ImageView tipImage;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_dialog_charge, null);
        // When the width is not 1280, the content is measured with unspecified specs and given 1.2
        // times its natural width and 0.8 times its height; for example, a natural size of 500x400
        // becomes 600x320. At 1280 the layout is used as designed.
        if(ElnoroApplication.screenWidth != 1280){
            contentView.measure(0, 0);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams((int)(contentView.getMeasuredWidth()*1.2),
                    (int)(contentView.getMeasuredHeight()*0.8));
            contentView.setLayoutParams(lp);
            setContentView(contentView);
        }else{
            setContentView(R.layout.activity_dialog_charge);
        }
        // initViews must run before loadCoins, because loadCoins writes coinsText and its loaders
        // use the adapter and the tip image view.
        initViews();
        loadCoins();
    }

    private void initViews() {
        coinsText = (TextView) findViewById(R.id.coins_num_tv);
        chargeAdapter = new RechargeDialogAdapter(this);
        rechargeGrid = (GridView) findViewById(R.id.recharge_gv);
        tipImage = (ImageView) findViewById(R.id.icon_tip);
        LinearLayout layout = (LinearLayout) findViewById(R.id.gridview_container);
        // Same non-1280 branch as in onCreate: the grid container is fixed at 150dp tall, and the
        // grid shows two columns with 10dp horizontal spacing.
        if(ElnoroApplication.screenWidth != 1280){
            LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) layout.getLayoutParams();
            lp.height=DensityUtil.dip2px(context,150);
            layout.setLayoutParams(lp);
            rechargeGrid.setNumColumns(2);
            rechargeGrid.setHorizontalSpacing(DensityUtil.dip2px(this,10));
        }

        rechargeGrid.setAdapter(chargeAdapter);
        rechargeGrid.setOnItemClickListener(this);
    }

    private void loadCoins() {
        // Shows the count already cached in the login singleton; no request is made for this first
        // value.
        coinsText.setText(WXloginDoBean.getInstance().coins);

        loadRechargeLevels();
        loadTipImage();
    }

    private void loadRechargeLevels() {
        Task.call(new Callable<RechargeLeverListBean>() {
            @Override
            public RechargeLeverListBean call() throws Exception {
                // The request is authenticated with the token held by the login singleton.
                return ApiService.getRechargeLever(WXloginDoBean.getInstance().token);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<RechargeLeverListBean, Object>() {
            @Override
            public Object then(Task<RechargeLeverListBean> task) throws Exception {
                // A null result is treated as a network failure and reported with a toast;
                // otherwise the adapter takes the returned level list.
                RechargeLeverListBean result = task.getResult();
                if (result != null) {
                    chargeAdapter.setItems(result.rechargeLeverBeans);
                } else {
                    //网络异常
                    ToastUtil.showToast(DialogActivity.this, R.string.network_unconnected);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void loadTipImage() {
        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The URL lookup and the start of the image load both run on the background
                // executor, and this task has no continuation.
                String url =  ApiService.getSpecialPic(26);
                Log.i("DialogActivity", "call--url==" + url);
                // Only a non-blank URL starts a load, with charge_tip_2 as the placeholder;
                // otherwise the tip image keeps what the layout gives it.
                if (!TextUtil.isEmpty(url.trim())) {
                    new ImageLoader(context, url, url).into(tipImage).setPlaceholder(R.mipmap.charge_tip_2).startLoad();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the items that loadRechargeLevels handed to the adapter; the chosen
        // item's qrurl feeds the QR recharge dialog.
        String qrurl = chargeAdapter.getRechargeItem(position).qrurl;

        DialogBuilder.create(context, R.style.theme_dialog).setContent(
                new WxRechargeDialog(qrurl),
                        new DialogContent.ButtonListener() {
                            @Override
                            public void onNext() {
                                // The returned CoinsBean is not read; after the call finishes, the
                                // text is redrawn from the singleton's coins field on the UI
                                // thread.
                                Task.call(new Callable<CoinsBean>() {
                                    @Override
                                    public CoinsBean call() throws Exception {
                                        return ApiService.getCoins(WXloginDoBean.getInstance().token);
                                    }
                                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<CoinsBean, Object>() {
                                    @Override
                                    public Object then(Task<CoinsBean> task) throws Exception {
                                        Log.i("DialogActivity", "onItemClick--then:coins==" + WXloginDoBean.getInstance().coins);
                                        coinsText.setText(WXloginDoBean.getInstance().coins);
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            }

                            @Override
                            public void onExecute() {

                            }
                        }).show();
    }
}
