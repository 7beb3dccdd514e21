/*
 * Lists recharge bills. onCreateView inflates the layout, binds the ListView, attaches a
 * RechargeBillAdapter and asks RechargeBillPresenter to load the bills. The presenter reports back
 * through onRechargeBills, which fills the adapter and records the row count. The selected row and
 * that count stop D-pad UP and DOWN at the list ends, while LEFT and BACK send focus to
 * HomeActivity's walletIcon.
 */
package com.elnoro.zhuawawa.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.RechargeBillListBean;
import com.elnoro.zhuawawa.callback.RechargeBillCallbacks;
import com.elnoro.zhuawawa.presenter.RechargeBillPresenter;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.RechargeBillAdapter;

public class RechargeBillsFragment extends BaseFragment implements  AdapterView.OnItemSelectedListener, RechargeBillCallbacks.RechargeBillListener {
    private ListView billList;
    private RechargeBillAdapter billAdapter;
    private int selectedPosition;
    private int itemCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView=inflater.inflate(R.layout.fragment_recharge_bills_layout,container,false);
        bindViews(convertView);
        billAdapter=new RechargeBillAdapter(getActivity());

        // The focus request is posted 200 ms later through the list itself, so it runs after
        // onCreateView has returned and the view has been attached.
        billList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billList.requestFocus();
                    }
                },200);

        billList.setAdapter(billAdapter);
        // Loading starts only after setAdapter, so onRechargeBills always finds an adapter in
        // place.
        loadData();
        return convertView;
    }

    private void bindViews(View convertView) {
        billList=(ListView)convertView.findViewById(R.id.recharge_bills_lv);
        billList.setOnItemSelectedListener(this);
    }


    /**
     * Built at field initialization with this fragment as its listener, so the presenter exists
     * before onCreateView calls loadData.
     */
    private  RechargeBillPresenter presenter=new RechargeBillPresenter(this);
    private void loadData() {
        Log.i("RechargeBillsFragment", "loadData: ");
        presenter.loadBills();
    }

    @Override
    public void onShow() {
        billList.setFocusable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
                //返回主页
                ((HomeActivity)getActivity()).walletIcon.getView().requestFocus();
                break;
            case KeyEvent.KEYCODE_BACK:
                ((HomeActivity)getActivity()).walletIcon.getView().requestFocus();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:

                if (billList.isFocused() && selectedPosition==0){
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // With 3 bills and selectedPosition 2, the check is 2 == 3-1, so DOWN is swallowed
                // on the last row. Before any data arrives itemCount is 0, and the check against
                // -1 never matches.
                if (billList.isFocused() && selectedPosition==(itemCount-1)){
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition=position;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRechargeBills(RechargeBillListBean rechargeBillListBean) {
            if (rechargeBillListBean!=null) {
                // The count comes from the same list that is given to the adapter, so the DOWN
                // check matches the rows shown. A null bean leaves the earlier rows and count
                // unchanged.
                itemCount=rechargeBillListBean.rechargeBillBeans.size();
                billAdapter.setBills(rechargeBillListBean.rechargeBillBeans);
            }
    }


}
