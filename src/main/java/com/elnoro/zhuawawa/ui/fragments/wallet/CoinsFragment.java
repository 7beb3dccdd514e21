/*
 * Builds the wallet coins page: the constructor inflates the layout, wires the recharge grid and
 * order button, creates a RechargePresenter, and at once requests the recharge levels and the coin
 * balance through refresh. The presenter answers through onRechargeLevers and onCoins, which fill
 * the adapter, itemCount and the balance text. The key handlers decide which D-pad keys to consume
 * at the grid's edges from selectedIndex, itemCount and the column count; onItemSelected keeps
 * selectedIndex current. In mode 0, clicking a recharge item shows a QR dialog, and its confirm
 * button fetches the balance again in the background.
 */
package com.elnoro.zhuawawa.ui.fragments.wallet;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.RechargeLeverListBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.callback.CoinsListCallbacks;
import com.elnoro.zhuawawa.presenter.RechargePresenter;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.RechargeAdapter;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.WxRechargeDialog;
import com.elnoro.zhuawawa.util.TextUtil;

import java.util.concurrent.Callable;

/**
 * Wallet page showing coin balance and recharge options. The D-pad keys find the grid's edges
 * from its column count, 3 at a screen width of 1280 and 2 otherwise.
 */
public class CoinsFragment extends BaseView implements View.OnClickListener,GridView.OnItemClickListener, GridView.OnItemSelectedListener,CoinsListCallbacks.CoinsListener {
    private GridView rechargeGrid;
    private RechargeAdapter rechargeAdapter;
    private TextView coinsText;
    private Button orderButton;
    /**
     * Set through setListener; onClick calls it without a null check, so it must be set before the
     * order button can be clicked.
     */
    private MyDollsFragment.PageSwitcher listener;
    private Context context;
    RechargePresenter presenter;
    private View rootView;
    private LinearLayout chargeContainer;
    /**
     * Size of the last non-null recharge list; it stays 0 until onRechargeLevers first receives
     * one.
     */
    private int itemCount;
    /**
     * Last position reported by onItemSelected; it is not reset when a new list arrives.
     */
    private int selectedIndex;
    private ImageView tipIcon;

    /**
     * The context must be a HomeActivity, because the LEFT key handler casts it to reach
     * walletIcon.
     */
    public CoinsFragment(Context context) {
        this.context = context;
        // Inflated without a parent; getView hands this root out for the caller to attach.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_coins_layout, null);
        initViews(rootView);
    }

    private void initViews(View view) {
        coinsText = (TextView) view.findViewById(R.id.coins_num_tv);
        rechargeGrid = (GridView) view.findViewById(R.id.recharge_gv);
        orderButton = (Button) view.findViewById(R.id.order_btn);
        chargeContainer = (LinearLayout) view.findViewById(R.id.charge_container);
        tipIcon=(ImageView) view.findViewById(R.id.icon_tip);

        // Only the exact width 1280 keeps the layout's column count; every other width, larger or
        // smaller, gets 2 columns.
        if (ElnoroApplication.screenWidth != 1280) {
            rechargeGrid.setNumColumns(2);
        }
        orderButton.setOnClickListener(this);
        rechargeGrid.setOnItemClickListener(this);
        rechargeGrid.setOnItemSelectedListener(this);
        // The grid starts unfocusable, so D-pad focus cannot enter it until onShow enables it.
        rechargeGrid.setFocusable(false);
        rechargeAdapter = new RechargeAdapter(context);
        rechargeGrid.setAdapter(rechargeAdapter);

        // The presenter must exist before loadData, because refresh uses it.
        presenter = new RechargePresenter(this);
        loadData();
    }

    private void loadData() {
        refresh();
        loadTipImage();
    }

    private void loadTipImage() {
        // The picture lookup runs on the Bolts background executor, off the UI thread, and the
        // ImageLoader is built and started from that same thread.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url=ApiService.getSpecialPic(26);
                Log.i("MyCoinsTotoro", "call--url==" + url);
                // A URL that is blank after trimming skips the load, so the icon keeps its layout
                // image; otherwise charge_tip_2 is set as the placeholder for the load.
                if(!TextUtil.isEmpty(url.trim())){
                    new ImageLoader(context,url,url).into(tipIcon).setPlaceholder(R.mipmap.charge_tip_2).startLoad();
                }
                return null;
            }
        },Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_btn:
                Log.i("MyCoinsTotoro", "onClick--game_history_btn");
                // Asks the page switcher for the second-level page, passing a total of 0.
                listener.switchPage(true, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recharge is offered only in mode 0; every other mode shows the no_data_no_login_tip
        // toast instead.
        if(CountManager.getInstance().getMode() ==0) {
            // The position indexes the adapter directly, so it must match the list last passed to
            // setItems.
            String qrUrl = rechargeAdapter.getRechargeItem(position).qrurl;
            DialogBuilder.create(context, R.style.theme_dialog)
                    .setContent(new WxRechargeDialog(qrUrl), new DialogContent.ButtonListener() {


                        @Override
                        public void onExecute() {

                        }

                        @Override
                        public void onNext() {
                            // On confirm, the balance is fetched again with the stored token on
                            // the background executor, and the text is then updated on the UI
                            // thread.
                            Task.call(new Callable<CoinsBean>() {
                                @Override
                                public CoinsBean call() throws Exception {
                                    return ApiService.getCoins(WXloginDoBean.getInstance().token);
                                }
                            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<CoinsBean, Object>() {
                                @Override
                                public Object then(Task<CoinsBean> task) throws Exception {
                                    // The continuation reads coins from the WXloginDoBean
                                    // singleton instead of the task result, and continueWith runs
                                    // it whether getCoins succeeded or failed.
                                    Log.i("MyCoinsTotoro", "onItemClick--then:coins==" + WXloginDoBean.getInstance().coins);
                                    coinsText.setText(WXloginDoBean.getInstance().coins);
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);

                        }
                    }).show();
        }else{
            Toast.makeText(context,context.getString(R.string.no_data_no_login_tip), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onShow() {
        // Focus is enabled only once the grid has child views, so an empty grid, or one that is
        // not yet laid out, stays unfocusable.
        if (rechargeGrid != null && rechargeGrid.getChildCount() > 0) {
            rechargeGrid.setFocusable(true);
            // Posted, so the focus request and the selection run later from the grid's message
            // queue rather than inside onShow.
            rechargeGrid.post(new Runnable() {
                @Override
                public void run() {
                    rechargeGrid.requestFocus();
                    rechargeGrid.setSelection(0);
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP from the first row (indices 0 to 2 with 3 columns) moves focus to the order
                // button. The key is still passed to super.
                if (rechargeGrid.isFocused() && selectedIndex / rechargeGrid.getNumColumns() == 0) {
                    orderButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // LEFT from the left column or the order button goes to the home wallet icon. The
                // grid stays unfocusable until onShow.
                if ((rechargeGrid.isFocused() && selectedIndex % rechargeGrid.getNumColumns() == 0) || orderButton.isFocused()) {
                    ((HomeActivity) context).walletIcon.getView().requestFocus();
                    rechargeGrid.setFocusable(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // This is the same right-edge rule as in onKeyEvent. With 2 columns and 5 items,
                // RIGHT is consumed on 1 and 3, which end their rows, and on 4, the last item.
                if (rechargeGrid.isFocused() && (selectedIndex == itemCount - 1 || (selectedIndex + 1) % rechargeGrid.getNumColumns() == 0)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Consumes DOWN on the last indices, as many as the grid has columns. With 8 items and 3
                // columns these are 5, 6 and 7.
                if (rechargeGrid.isFocused() && selectedIndex >= itemCount - rechargeGrid.getNumColumns()) {
                    return true;
                }
                break;
        }
        // Keys not consumed above fall through to BaseView's handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Only key-down actions are inspected; key-up events go straight to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Consumes RIGHT on the last item or the right column (indices 2, 5, 8 and so
                    // on with 3 columns).
                    if (rechargeGrid.isFocused() && (selectedIndex == itemCount - 1 || (selectedIndex + 1) % rechargeGrid.getNumColumns() == 0)) {
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyEvent(event);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRechargeLevers(RechargeLeverListBean rechargeList) {
        // A null list leaves the previous items and itemCount unchanged.
        if (rechargeList != null) {
            itemCount = rechargeList.rechargeLeverBeans.size();
            rechargeAdapter.setItems(rechargeList.rechargeLeverBeans);
        }
    }

    @Override
    public void onCoins(CoinsBean coinsBean) {
        // A null bean leaves the displayed balance unchanged.
        if(coinsBean!=null) {
            String coins=coinsBean.coins;
            Log.i("MyCoinsTotoro", "showCoins: coins==" + coins);
            coinsText.setText(coins);
        }

    }

    @Override
    public void setListener(MyDollsFragment.PageSwitcher listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {
        // Runs BaseView's refresh first, then asks the presenter for the levels and the balance;
        // the results come back through onRechargeLevers and onCoins.
        super.refresh();
        presenter.loadRechargeLevels();
        presenter.loadCoins();
    }
}
