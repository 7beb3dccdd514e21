/*
 * Shows the recharge bill list as a second-level wallet page: initViews sets up the list and the
 * back button, creates a RechargeBillPresenter and calls refresh, which loads bills only in mode
 * 0. The presenter answers through onRechargeBills, which sets itemCount, the adapter items, the
 * no-data layout and the back button's DOWN target. The back button and the BACK key both call
 * switchPage(false, 0) on the listener from setListener, so that listener must be set first.
 * onShow and the D-pad handler move focus between the list and the back button depending on
 * whether any bills exist.
 */
package com.elnoro.zhuawawa.ui.fragments.wallet;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.bean.RechargeBillBean;
import com.elnoro.zhuawawa.bean.RechargeBillListBean;
import com.elnoro.zhuawawa.callback.RechargeBillCallbacks;
import com.elnoro.zhuawawa.presenter.RechargeBillPresenter;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.RechargeBillAdapter;

import java.util.ArrayList;
import java.util.List;

public class RechargeBillsFragment extends BaseView implements ListView.OnItemSelectedListener,RechargeBillCallbacks.RechargeBillListener{
    private ListView rechargeBillsList;
    private Button backButton;
    /**
     * itemCount stays 0 until onRechargeBills receives a non-null list; selectedPosition follows
     * onItemSelected.
     */
    private int itemCount,selectedPosition;
    private RechargeBillAdapter billsAdapter;
    private RechargeBillPresenter presenter;
    private Context context;
    private View rootView;
    private MyDollsFragment.PageSwitcher listener;
    private LinearLayout noDataLayout;
    private TextView noDataText;


    public RechargeBillsFragment(Context context) {
        Log.i("RechargeBills", "RechargeBills: ");
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_recharge_bills_layout, null);
        initViews(rootView);
    }

    private void initViews(View view) {
        Log.i("RechargeBills", "initViews: ");
        rechargeBillsList = (ListView) view.findViewById(R.id.recharge_bills_lv);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        noDataText = (TextView) view.findViewById(R.id.no_data);
        backButton = (Button) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(backClickListener);
        billsAdapter = new RechargeBillAdapter(context);
        // Posted, so the focus request runs later from the list's message queue instead of during
        // construction.
        rechargeBillsList.post(new Runnable() {
            @Override
            public void run() {
                rechargeBillsList.requestFocus();
            }
        });
        rechargeBillsList.setAdapter(billsAdapter);
        rechargeBillsList.setOnItemSelectedListener(this);
        presenter = new RechargeBillPresenter(this);
        refresh();
    }


    @Override
    public void onShow() {
        // The list is made focusable whatever the item count; with no bills, focus goes to the
        // back button instead.
        rechargeBillsList.setFocusable(true);
        if (itemCount != 0) {
            rechargeBillsList.post(new Runnable() {
                @Override
                public void run() {
                    rechargeBillsList.setSelection(0);
                }
            });
        } else {
            backButton.requestFocus();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                ((HomeActivity) context).walletIcon.getView().requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Outside mode 0, RIGHT always goes to the back button. In mode 0 it refocuses the
                // list when bills exist and the back button is not focused, or goes to the back
                // button when there are none.
                if (CountManager.getInstance().getMode() != 0) {
                    backButton.requestFocus();
                } else if (itemCount != 0 && !backButton.isFocused()) {
                    rechargeBillsList.post(new Runnable() {
                        @Override
                        public void run() {
                            rechargeBillsList.requestFocus();
                        }
                    });
                } else if (itemCount == 0) {
                    backButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN is consumed on the last bill; with 4 bills that is position 3.
                if (rechargeBillsList.isFocused() && selectedPosition == itemCount - 1) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // BACK is consumed and returns to the first-level page with total 0.
                listener.switchPage(false, 0);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRechargeBills(RechargeBillListBean billsList) {
        // A null list keeps the old items and itemCount and only shows the no-data layout.
        if (billsList != null) {
            itemCount = billsList.rechargeBillBeans.size();
            noDataLayout.setVisibility(View.GONE);
            billsAdapter.setBills(billsList.rechargeBillBeans);
            // With no bills, DOWN from the back button stays on the button; otherwise it leads
            // into the list.
            if (itemCount == 0) {
                backButton.setNextFocusDownId(R.id.back_btn);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                backButton.setNextFocusDownId(R.id.recharge_bills_lv);
            }
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Attached only to the back button; it returns to the first-level page with total 0.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    listener.switchPage(false, 0);
                    break;
            }
        }
    };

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
        super.refresh();
        // Bills are requested only in mode 0. Other modes empty the adapter and show
        // no_data_no_login, while itemCount keeps its previous value.
        if(CountManager.getInstance().getMode() ==0) {
            noDataLayout.setVisibility(View.GONE);
            presenter.loadBills();
        }else{
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(context.getString(R.string.no_data_no_login));
            ArrayList<RechargeBillBean> billBeans=new ArrayList<>();
            billsAdapter.setBills(billBeans);
        }
    }

}
