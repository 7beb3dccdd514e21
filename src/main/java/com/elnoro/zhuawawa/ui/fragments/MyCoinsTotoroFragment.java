/*
 * Hosts two switchable pages inside one RelativeLayout. One page is built by CategoryTypeProvider
 * with false and cached under the CoinsFragment key. The other is built with true and cached under
 * the RechargeBillsFragment key. onViewCreated creates the first page, and
 * PageSwitchListener.switchPage, which every page receives through setListener, creates the second
 * on first use and afterwards only toggles which cached view is VISIBLE and drawn on top.
 * currentPage tracks the page last shown, and onShow, refresh and key events are forwarded to it,
 * while pageCache and the container's child views are emptied together in onDestroy.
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
import android.widget.RelativeLayout;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.ui.fragments.factory.CategoryTypeProvider;
import com.elnoro.zhuawawa.ui.fragments.wallet.CoinsFragment;
import com.elnoro.zhuawawa.ui.fragments.wallet.MyDollsFragment;
import com.elnoro.zhuawawa.ui.fragments.wallet.RechargeBillsFragment;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class MyCoinsTotoroFragment extends BaseFragment {
    private RelativeLayout container;
    private CategoryTypeProvider pageFactory;
    /**
     * Public mirror of the last switchPage argument; false while the page cached under
     * CoinsFragment is the current one.
     */
    public boolean visible=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("MyCoinsTotoroFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_my_bolls, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container=(RelativeLayout)view.findViewById(R.id.layout);
        pageFactory=new CategoryTypeProvider();
        // A new view starts from the coins page: the pages of an earlier view are dropped, as
        // onDestroy does, and the page is built with visible false. It is cached under the
        // CoinsFragment key, because the hide branch of switchPage looks it up there.
        pageCache.clear();
        visible=false;
        currentPage=pageFactory.createCategoryType(getActivity(),visible);
        Log.i("MyCoinsTotoroFragment", "onViewCreated: ");
        currentPage.setListener(listener);
        container.addView(currentPage.getView());
        pageCache.put(CoinsFragment.class,currentPage);
        currentPage.getView().bringToFront();
    }

    /**
     * Class objects here serve only as lookup keys, so the map holds at most two pages, one per
     * key.
     */
    private Map<Class,BaseView> pageCache=new HashMap<>();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShow() {
        if (currentPage!=null){
            currentPage.onShow();
        }
    }

    /**
     * Null before onViewCreated runs, which is why onKeyDown and onKeyEvent fall back to the base
     * implementation in that case.
     */
    private BaseView currentPage;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page's return value decides whether the key counts as consumed.
        if (currentPage!=null){
            Log.i("TAG", "onKeyDown");
            return currentPage.onKeyDown(keyCode,event);
        }else {

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        if (currentPage!=null){
            return currentPage.onKeyEvent(keyEvent);
        }else {
            return super.onKeyEvent(keyEvent);
        }
    }

    /**
     * Bound to the main looper; switchPage posts its delayed focus request through it.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // onDestroy is called on the cached pages before the views are removed and the cache is
        // cleared. Once the cache is cleared, these pages can no longer be reached.
        if (pageCache.get(RechargeBillsFragment.class)!=null){
            LogUtil.log(" RechargeBills.class onDestroy() ");
            // The page cached under RechargeBillsFragment is destroyed before the one under
            // CoinsFragment.
            pageCache.get(RechargeBillsFragment.class).onDestroy();
        }
        if (pageCache.get(CoinsFragment.class)!=null){
            LogUtil.log(" MyCoinsTotoro.class onDestroy() ");
            pageCache.get(CoinsFragment.class).onDestroy();
        }
        container.removeAllViews();
        pageCache.clear();
        visible=false;
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Delegates to whichever page switchPage or onViewCreated made current.
        currentPage.refresh();
    }

    /**
     * One shared instance is handed to every page, so any page can trigger a switch.
     */
    PageSwitchListener listener=new PageSwitchListener();

    class PageSwitchListener implements MyDollsFragment.PageSwitcher{

        @Override
        public void switchPage(boolean visible,int total) {
            MyCoinsTotoroFragment.this.visible=visible;
            BaseView view=null;
            if (visible){
                view=pageCache.get(RechargeBillsFragment.class);
                if (view==null){
                    view=pageFactory.createCategoryType(getActivity(),true);
                    view.setListener(listener);
                    container.addView(view.getView());
                    view.getView().bringToFront();
                    pageCache.put(RechargeBillsFragment.class,view);
                }else {
                    // A page that already exists is reused, and focus moves straight to its
                    // recharge_bills_lv list.
                    view.getView().findViewById(R.id.recharge_bills_lv).requestFocus();
                }

                currentPage=view;
            }else {
                view=pageCache.get(CoinsFragment.class);

                final View coinsView = view.getView();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coinsView.findViewById(R.id.order_btn).requestFocus();
                    }
                },100);
                currentPage=view;
            }
            // Both new and reused pages are refreshed before the visibility toggle below.
            view.refresh();
            //根据条件隐藏fragment 并非销毁
            if ( pageCache.get(CoinsFragment.class)!=null) {
                // Hiding both cached pages and then showing only the chosen one works without
                // knowing which page was visible before.
                pageCache.get(CoinsFragment.class).getView().setVisibility(View.GONE);
            }
            if ( pageCache.get(RechargeBillsFragment.class)!=null) {
                pageCache.get(RechargeBillsFragment.class).getView().setVisibility(View.GONE);
            }
            view.getView().setVisibility(View.VISIBLE);
            // In a RelativeLayout, bringToFront moves the view to the end of the child list so it
            // draws over the hidden sibling.
            view.getView().bringToFront();
        }
    }
}
