/*
 * Builds the wallet dolls page: initViews creates a MyBabyPresenter, registers this view with it
 * and calls refresh. In modes 0 and 4, refresh queries the doll list; in other modes it shows the
 * not-logged-in empty state. The list returns through onResult, which on the UI thread stores the
 * count, the list bean, the adapter items and the total text. Clicking an unclaimed doll opens a
 * dialog that offers either mailing, using unclaimed dolls read from the local EntityDao store, or
 * exchange for points. Both paths reload the list in the background and update the adapter on the
 * UI thread.
 */
package com.elnoro.zhuawawa.ui.fragments.wallet;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.MytoyBean;
import com.elnoro.zhuawawa.bean.MytoyListBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.callback.SecondResultListeners;
import com.elnoro.zhuawawa.presenter.MyBabyPresenter;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.DollsAdapter;
import com.elnoro.zhuawawa.ui.dialog.CatchedDollDialog;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.MailDollDialog;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.LogUtil;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * Wallet page listing the user's dolls. The D-pad keys below find the grid's edges from its
 * column count, 3 at a screen width of 1280 and 2 otherwise.
 * The no-data layout and the history button's focus target follow the last list received.
 */
public class MyDollsFragment extends BaseView implements View.OnClickListener, GridView.OnItemClickListener, GridView.OnItemSelectedListener, SecondResultListeners.SecondResultHandler {
    private PageSwitcher pageSwitcher;
    private GridView dollsGrid;
    private DollsAdapter dollsAdapter;
    private TextView coinsNumText, noDataText;
    /**
     * dollCount is set only by onResult, from the last list received; the key handlers compare
     * selectedPosition against it.
     */
    private int selectedPosition, dollCount;
    private Button historyButton;
    MyBabyPresenter presenter;
    /**
     * Main-thread handler used to dismiss the mail dialog 3000 ms after a successful delivery.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());
    private Handler messageHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    private Context context;
    private View rootView;
    /**
     * Holds the mail dialog built in showToyPicker; deliverDolls dismisses it, so it is set only
     * after that dialog has been shown.
     */
    private DialogBuilder exchangeDialog;
    /**
     * Last list from onResult. showToyPicker reads its post_coins, and onClick replaces it with an
     * empty bean with total 0 when no list has arrived yet.
     */
    private MytoyListBean mytoyList;
    private BaseView parentFragment;
    private LinearLayout noDataLayout;

    public MyDollsFragment(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_my_dolls_layout, null);
        initViews(rootView);
    }


    private void initViews(View view) {
        coinsNumText = (TextView) view.findViewById(R.id.dolls_num_tv);
        dollsGrid = (GridView) view.findViewById(R.id.my_dolls_gv);
        // Only the exact width 1280 keeps the layout's column count; every other width gets 2
        // columns.
        if (ElnoroApplication.screenWidth != 1280) {
            dollsGrid.setNumColumns(2);
        }
        dollsAdapter = new DollsAdapter(context);
        dollsGrid.setAdapter(dollsAdapter);
        historyButton = (Button) view.findViewById(R.id.game_history_btn);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        noDataText = (TextView) view.findViewById(R.id.no_data);


            // The presenter must be created and given this view before refresh, which calls
            // presenter.query.
            presenter=new MyBabyPresenter();
        presenter.setView(this);

        historyButton.setOnClickListener(this);
        dollsGrid.setOnItemClickListener(this);
        dollsGrid.setOnItemSelectedListener(this);
        // The grid starts unfocusable; onShow enables it once it has children, and LEFT disables
        // it again.
        dollsGrid.setFocusable(false);
        refresh();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Doll actions are available only in modes 0 and 4; in any other mode the click calls
        // onShow on the inherited callback instead.
        if (CountManager.getInstance().getMode() == 0||CountManager.getInstance().getMode() ==4) {
            MytoyBean dollItem = dollsAdapter.getDollItem(position);
            // State 0 opens the delivery dialog, and states 1 and 2 only show a toast; any other
            // state does nothing.
            if (dollItem.state == 0) {
                showDeliveryDialog(dollItem.title, dollItem.cover, dollItem.toyid, dollItem.orderid, dollItem.state, dollItem.tointegral);
            } else if(1==dollItem.state){
                ToastUtil.showToast(context,context.getString(R.string.already_received));
            }else if(2==dollItem.state){
                ToastUtil.showToast(context,context.getString(R.string.convertibility));
            }
        }else{
            callback.onShow();
        }
    }



    @Override
    public void onShow() {
        // Only sets the selection to 0 and does not request focus, so focus has to reach the grid
        // through navigation.
        if (dollsGrid != null && dollsGrid.getChildCount() > 0) {
            dollsGrid.setFocusable(true);
            dollsGrid.post(new Runnable() {
                @Override
                public void run() {
                    dollsGrid.setSelection(0);
                }
            });
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With 2 columns and 4 dolls, RIGHT is consumed on positions 1 and 3, which
                    // end their rows, 3 also being the last doll.
                    if (dollsGrid.isFocused() && (selectedPosition == dollCount - 1 || (selectedPosition + 1) % dollsGrid.getNumColumns() == 0)) {
                        return true;

                    }
                    break;
            }
        }
        return super.onKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Positions 0 to 2 form the first row with 3 columns. UP from there moves focus to
                // the history button and is consumed.
                if (dollsGrid.isFocused() && (selectedPosition / dollsGrid.getNumColumns() == 0)) {
                    historyButton.requestFocus();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // LEFT from the left column (position % columns == 0) or from the history button
                // goes to the home dolls icon. The grid is made unfocusable until onShow restores
                // it. The key is not consumed.
                if ((dollsGrid.isFocused() && selectedPosition % dollsGrid.getNumColumns() == 0) || historyButton.isFocused()) {
                    ((HomeActivity) context).babyIcon.getView().requestFocus();
                    dollsGrid.setFocusable(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Consumes DOWN on the last positions, as many as the grid has columns. With 7 dolls and 3
                // columns these are 4, 5 and 6.
                if (dollsGrid.isFocused() && selectedPosition >= dollCount - dollsGrid.getNumColumns()) {
                    return true;
                }
                break;
        }
        // A key not consumed above is also forwarded to parentFragment when one is set, and its
        // return value is ignored; the superclass result is what gets returned.
        if (parentFragment != null) {
            parentFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps selectedPosition in step with the grid selection for the edge checks.
        selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResult(final LiveResultBean result) {
        // The views are updated on the Bolts UI-thread executor, whichever thread calls onResult.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (result != null) {
                    noDataLayout.setVisibility(View.GONE);
                    // The result is cast to MytoyListBean, so the presenter must deliver that
                    // subtype.
                    dollCount = ((MytoyListBean) result).mytoyBeans.size();
                    mytoyList = (MytoyListBean) result;
                    Log.i("TAG", "dataSize:" + dollCount);
                    dollsAdapter.setItems(((MytoyListBean) result).mytoyBeans);
                    coinsNumText.setText(context.getString(R.string.catch_up_with) + ((MytoyListBean) result).total + context.getString(R.string.toy));
                    // With an empty list, DOWN from the history button stays on the button itself
                    // and the no-data layout shows; otherwise DOWN leads into the grid.
                    if (dollCount == 0) {
                        historyButton.setNextFocusDownId(R.id.game_history_btn);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        historyButton.setNextFocusDownId(R.id.my_dolls_gv);
                    }

                } else {
                    // A null result shows the no_data text and leaves the previous items, count
                    // and total in place.
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(context.getString(R.string.no_data));
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * onExecute starts the mail flow. onNext exchanges the doll for points, except in mode 4,
     * where it calls the inherited callback's onShow instead.
     */
    private void showDeliveryDialog(final String title, String imgUrl, final String toyId, final String orderId, final int state, String toIntegral) {

        DialogBuilder.create(context, R.style.theme_dialog)
                .setContent(new CatchedDollDialog(imgUrl, orderId, state, toIntegral), new DialogContent.ButtonListener() {

                    //取消兑换
                    @Override
                    public void onExecute() {
                        Log.i("MyBollsFragment", "onCancelCalback: ");
                        showToyPicker();
                    }

                    @Override
                    public void onNext() {
                        Log.i("MyBollsFragment", "onConfirmCalback: ");
                        if (CountManager.getInstance().getMode() == 4) {
                            callback.onShow();
                        }else {
                            exchangeDollForPoints(toyId, orderId);
                        }

                    }
                }).show();
    }


    /**
     * @调用邮寄接口
     */
    private void showToyPicker() {
        // getPendingToys queries the local store, so it runs on the background executor; the
        // dialog is then built in the UI-thread continuation.
        Task.call(new Callable<List<MytoyBean>>() {
            @Override
            public List<MytoyBean> call() throws Exception {
                return getPendingToys();
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<MytoyBean>, Object>() {
            @Override
            public Object then(Task<List<MytoyBean>> task) throws Exception {
                List<MytoyBean> mytoyBeans = task.getResult();
                // getPendingToys returns its own list even when nothing matches, so an empty
                // result shows the no_toy toast instead of the dialog.
                if (mytoyBeans.size() < 1) {
                    ToastUtil.showToast(context, context.getString(R.string.no_toy));
                } else {
                    // mytoyList must already hold a list from onResult, since its post_coins goes
                    // to MailDollDialog. The dialog size is 715 by 700 dip divided by
                    // ElnoroApplication.rate, then converted to pixels; a rate of 1.25 gives 572
                    // by 560 dip.
                    exchangeDialog = DialogBuilder.create(context, R.style.theme_dialog)
                            .setContent(new MailDollDialog(mytoyBeans, mytoyList.post_coins), new DialogContent.ResultCallback() {
                                @Override
                                public void onData(Object data) {
                                    // A non-null payload is cast to JSONArray and sent to
                                    // deliverDolls; null is ignored.
                                    if (data != null) {
                                        JSONArray toys = (JSONArray) data;
                                        Log.i("MyBollsFragment", "onConfirmCalback--" + toys);
                                        deliverDolls(toys);
                                    }

                                }

                                @Override
                                public void onSuccess() {
                                    Log.i("MyBollsFragment", "onCancelCalback");
                                }
                            }).show().setSize(DensityUtil.dip2px(context, 715.0F / ElnoroApplication.rate),
                                    DensityUtil.dip2px(context, 700.0F / ElnoroApplication.rate));
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }


    /**
     * @获取可邮寄的娃娃
     * @return
     */
    private List<MytoyBean> getPendingToys() {
        List<MytoyBean> tempList = new ArrayList<MytoyBean>();
        // Reads every stored MytoyBean and keeps only those in state 0; a null query result yields
        // an empty list.
        List<MytoyBean> dollList = EntityDao.queryAll(ElnoroApplication.getContext(), MytoyBean.class, false);
        if (dollList != null) {
            for (MytoyBean doll : dollList) {
                if (doll.state == 0) {
                    tempList.add(doll);
                }
            }
        }
        return tempList;
    }


    /**
     * 将未领取的娃娃兑换成积分
     *
     * @param toyid
     * @param orderId
     */
    private void exchangeDollForPoints(final String toyid, final String orderId) {
        Log.d("MyBollsFragment", "doll2Points: ");
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The list is reloaded only when the exchange succeeds. Both values travel in an
                // Object array, the flag first, then a list that may be null.
                boolean exchangeSuccess = ApiService.toyToIntegral( WXloginDoBean.getInstance().token,toyid, orderId);
                MytoyListBean myDolls=null;
                if (exchangeSuccess) {
                    myDolls = ApiService.getMytoyList("https://api.toyshop.example/api/user/mytoy/list", WXloginDoBean.getInstance().token);
                }
                return new Object[]{exchangeSuccess, myDolls};
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                Object[] result = (Object[]) task.getResult();
                // On success the reloaded list replaces the adapter items, while dollCount,
                // mytoyList and the total text keep their earlier values.
                if ((boolean) result[0]) {
                    ToastUtil.showToast(context, context.getString(R.string.exchange_success));
                    MytoyListBean allDolls = (MytoyListBean) result[1];
                    dollsAdapter.setItems(allDolls.mytoyBeans);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.exchange_failure));
                }

                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }


    /**
     * 提交兑换请求
     *
     * @param toys
     */
    private void deliverDolls(final JSONArray toys) {
        Log.i("MyBollsFragment", "getdoll: ");
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Only status 200 triggers a list reload; any other status carries a null list.
                int status = ApiService.postToy( WXloginDoBean.getInstance().token,toys);
                MytoyListBean myDolls=null;
                if (status == 200) {
                    myDolls = ApiService.getMytoyList("https://api.toyshop.example/api/user/mytoy/list", WXloginDoBean.getInstance().token);
                }
                return new Object[]{status, myDolls};
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                Object[] result = (Object[]) task.getResult();
                int status=(int)result[0];
                // On 200 the adapter is refreshed, a 3000 ms toast shows, and the mail dialog is
                // dismissed after the same 3000 ms. Status 702 and every other status show their
                // toast and dismiss the dialog at once.
                if(200==status){
                    MytoyListBean allDolls=(MytoyListBean)result[1];
                    dollsAdapter.setItems(allDolls.mytoyBeans);
                    ToastUtil.showToastWithDuration(context, context.getString(R.string.delivery_as_soon_as_possible), 3000);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exchangeDialog.dismiss2();
                        }
                    }, 3000);
                }else if(702==status){
                    ToastUtil.showToast(context,context.getString(R.string.already_received));
                    exchangeDialog.dismiss2();
                }else {
                    ToastUtil.showToast(context,context.getString(R.string.the_address_does_not_exist));
                    exchangeDialog.dismiss2();
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.game_history_btn:
                Log.i("MyBollsFragment", "onClick--game_history_btn");
                // When no list has arrived yet, an empty bean with total 0 is stored, so
                // switchPage receives 0.
                if (mytoyList == null) {
                    mytoyList = new MytoyListBean();
                    mytoyList.total = 0;
                }
                // pageSwitcher must have been set through setListener before this click.
                pageSwitcher.switchPage(true, mytoyList.total);
                break;

        }
    }


    @Override
    public void setListener(PageSwitcher listener) {
        this.pageSwitcher = listener;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {
        LogUtil.log("MyBolls refreshrefreshrefreshrefresh");
        // Modes 0 and 4 hide the no-data layout and query the list, whose answer arrives in
        // onResult. Other modes clear the adapter and the total text and show no_data_no_login
        // without making a request.
        if (CountManager.getInstance().getMode() == 0||CountManager.getInstance().getMode() ==4) {
            noDataLayout.setVisibility(View.GONE);
            presenter.query("https://api.toyshop.example/api/user/mytoy/list");
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(context.getString(R.string.no_data_no_login));
            coinsNumText.setText("");
            List<MytoyBean> dolls = new ArrayList<>();
            dollsAdapter.setItems(dolls);
        }
    }
    /**
     * Callback for switching pages. toSecondLevel selects the second-level page; total is a count
     * passed with it, 0 when there is none.
     */
    public interface PageSwitcher {
        void switchPage(boolean toSecondLevel, int total);
    }
}
