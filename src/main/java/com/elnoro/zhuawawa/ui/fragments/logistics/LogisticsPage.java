/*
 * Shows the user's logistics records in a ListView and switches to an empty-state container when
 * there are none. One shared instance comes from getInstance. attachTo must run first to bind the
 * list, the empty container and a new adapter from a parent view group. prepare then fetches the
 * records on a background executor and applies them on the UI thread. The fetched list is kept in
 * a field that getItemCount reads, so counts reflect the most recent completed fetch.
 */
package com.elnoro.zhuawawa.ui.fragments.logistics;

import bolts.Continuation;
import bolts.Task;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.LogicsticsBean;
import com.elnoro.zhuawawa.callback.ListViewHolder;
import com.elnoro.zhuawawa.ui.adapter.LogisticsAdapter;

import java.util.List;
import java.util.concurrent.Callable;

public class LogisticsPage implements ListViewHolder {

    /**
     * Created on the first getInstance call and reused afterwards, so the views bound by the
     * latest attachTo stay referenced between uses.
     */
    private static LogisticsPage instance;
    private ListView listView;
    private LogisticsAdapter adapter;
    private int count;
    public int defaultIndex = -99;
    private LinearLayout emptyContainer;
    private List<LogicsticsBean> logistics;

    private LogisticsPage() {
    }

    public static LogisticsPage getInstance() {
        if (instance == null) {
            instance = new LogisticsPage();
        }
        return instance;
    }

    @Override
    public void attachTo(ViewGroup group) {
        // Both views are looked up inside the given group, so the group's layout must contain
        // these two ids.
        listView = (ListView) group.findViewById(R.id.logicstics_listview);
        emptyContainer = (LinearLayout) group.findViewById(R.id.no_data_container);
        adapter = new LogisticsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setFocusable(true);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public int getItemCount() {
        // Counts the list stored by the most recent prepare continuation.
        return logistics.size();
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        // Returns false so this page consumes no key events and the caller's own handling applies.
        return false;
    }

    @Override
    public void prepare() {
        // The network call runs on the Bolts background executor; the continuation below is sent
        // to the UI thread because it changes views.
        Task.call(new Callable<List<LogicsticsBean>>() {
            @Override
            public List<LogicsticsBean> call() throws Exception {
                return ApiService.getLogistics();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<LogicsticsBean>, Object>() {
            @Override
            public Object then(Task<List<LogicsticsBean>> task) throws Exception {
                // getResult is null when the call failed or returned nothing; the adapter receives
                // the value either way, and null or empty both take the empty-state branch.
                logistics = task.getResult();
                adapter.setLogisticsList(logistics);
                if (logistics != null && logistics.size() > 0) {
                    count = logistics.size();
                    emptyContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setFocusable(true);
                    // Posting delays focus and selection until the current UI message finishes, by
                    // which point the adapter change and visibility switch have been applied, so
                    // row 0 is selected on the visible list.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocus();
                            listView.setSelection(0);
                        }
                    });
                } else {
                    emptyContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
