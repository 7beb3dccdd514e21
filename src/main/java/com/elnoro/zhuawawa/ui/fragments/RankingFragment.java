/*
 * Shows a ranking list loaded through RankingPresenter. onViewCreated binds the ListView to a
 * RankingAdapter, registers this fragment as the result listener and starts a load.
 * onRankingResult hands the rows to the adapter and records their count. onItemSelected tracks the
 * selected row, which onKeyDown combines with that count to stop D-pad UP and DOWN at the list
 * ends, while LEFT sends focus to HomeActivity's rankingIcon.
 */
package com.elnoro.zhuawawa.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.RankingBean;
import com.elnoro.zhuawawa.callback.RankingCallbacks;
import com.elnoro.zhuawawa.presenter.RankingPresenter;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.RankingAdapter;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.List;

public class RankingFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, RankingCallbacks.RankingResultListener{
    private String TAG="RankingFragment";
    private TextView titleView;
    private ListView rankingList;
    private RankingAdapter adapter;
    /**
     * Set only by onItemSelected; read by onKeyDown for the top and bottom checks.
     */
    private int selectedPosition;
    /**
     * Stays 0 until the first result arrives. The DOWN check then compares against -1 and never
     * matches, so DOWN is not held back while the list is empty.
     */
    private int itemCount;
    public RankingCallbacks.RankingLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_ranking_layout,container,false);
     }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loader=new RankingPresenter();
        // The listener is set before onLoadStart so that a result delivered during the load can
        // reach this fragment.
        loader.setResultListener(this);
        loader.onLoadStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void bindViews(View convertView) {
        titleView=(TextView)convertView.findViewById(R.id.title_tv);
        rankingList=(ListView)convertView.findViewById(R.id.ranking_lv);
        adapter=new RankingAdapter(getActivity());
        rankingList.setAdapter(adapter);
        // Selection changes from D-pad movement feed selectedPosition through this listener.
        rankingList.setOnItemSelectedListener(this);

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
                //返回主页
                ((HomeActivity)getActivity()).rankingIcon.getView().requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:

                // At the first row UP is consumed, so focus stays inside the list. Otherwise the
                // key is left to the list.
                if (rankingList.isFocused() && selectedPosition==0){
                    LogUtil.log("--------------");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // With 5 rows and selectedPosition 4, the check is 4 == 5-1, so DOWN is swallowed
                // on the last row.
                if (rankingList.isFocused() && selectedPosition==(itemCount-1)){
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRankingResult(List<RankingBean> results) {
        LogUtil.log("RankingFragment  show");
        // A null result is ignored, so the previous rows and count remain. An empty list sets
        // itemCount to 0.
        if (results!=null){
            itemCount=results.size();
            adapter.setRankings(results);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition=position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void refresh() {
        LogUtil.log("RankingFragment refresh");
        // Every refresh triggers a fresh ranking load. loader stays null until onViewCreated has run.
        if (loader!=null) loader.onLoadStart();
    }
}
