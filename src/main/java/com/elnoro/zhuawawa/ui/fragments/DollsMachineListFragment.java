/*
 * Shows a grid of doll machines filled with six locally built sample entries. Each time the
 * fragment starts, loadDolls builds the list on a new background thread and posts it through a
 * main-looper Handler to the adapter, so the adapter is touched on the UI thread. The grid starts
 * unfocusable and becomes focusable in onShow; item clicks reach onItemClick, which does nothing.
 */
package com.elnoro.zhuawawa.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.DollsMachineBean;
import com.elnoro.zhuawawa.ui.adapter.DollsMachineAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 *游戏中心主界面
 *
 */

public class DollsMachineListFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemSelectedListener {

    private TextView dollsInfoView;
    private GridView machineGrid;

    private DollsMachineAdapter machineAdapter;

    /**
     * Bound to the main looper so the Runnable posted from the loader thread runs on the UI
     * thread; it handles no messages of its own.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine_list_layout, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dollsInfoView = (TextView) view.findViewById(R.id.dolls_info_tv);

        machineGrid = (GridView) view.findViewById(R.id.machine_gv);
        machineAdapter = new DollsMachineAdapter(getActivity());
        machineGrid.setAdapter(machineAdapter);
        // Kept unfocusable until onShow, so remote-control focus does not land in the grid before
        // the page is shown.
        machineGrid.setFocusable(false);
        machineGrid.setOnItemClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment builds a fresh list and hands it to
        // setItems again.
        loadDolls();
    }

    private void loadDolls() {
        // Read here in onStart, while the fragment is attached; the thread may outlive it.
        final String name = getString(R.string.pikachu);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds six sample entries for i = 0..5 with lineUp i*10 and price i*100. For
                // example, entry 5 has lineUp 50 and price 500.
                final List<DollsMachineBean> items = new ArrayList<DollsMachineBean>();
                for (int i = 0; i < 6; i++) {
                    DollsMachineBean bean = new DollsMachineBean();
                    bean.name = name;
                    bean.lineUp = i * 10;
                    bean.status = 0;
                    bean.no = i;
                    bean.price = i * 100;
                    bean.picUrl = "http://d6.yihaodianimg.com/N03/M06/43/34/CgQCtVLf4fyAHDHVAANhOGAoqV013100.jpg";
                    items.add(bean);
                }
                // The finished list goes to the adapter on the main thread; the loader thread does
                // not touch items after this post.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        machineAdapter.setItems(items);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {

    }

    @Override
    public void onShow() {
        machineGrid.setFocusable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
