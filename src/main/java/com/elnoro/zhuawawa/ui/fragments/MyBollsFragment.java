/*
 * Holds two pages stacked in one RelativeLayout, both built by CategoryTypeFactory from a boolean
 * flag. The first-level page is built in onViewCreated and cached under MyDollsFragment.class. The
 * second-level page is built on the first switch and cached under GameHistoryView.class. Pages
 * request switches through PageSwitchListener, which makes one page current, shows only it and
 * sets focus. Key events, onShow and refresh are forwarded to the current page, and onDestroy
 * destroys the cached pages and empties the map.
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
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.fragments.factory.CategoryTypeFactory;
import com.elnoro.zhuawawa.ui.fragments.wallet.GameHistoryView;
import com.elnoro.zhuawawa.ui.fragments.wallet.MyDollsFragment;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class MyBollsFragment extends BaseFragment {

    private RelativeLayout container;
    private BaseView currentPage;
    private CategoryTypeFactory pageFactory;
    /**
     * Class literals are lookup keys only; each value is whatever the factory built for the
     * matching flag.
     */
    private Map<Class, BaseView> pageMap = new HashMap<>();
    /**
     * Used only to post a focus request; handleMessage adds nothing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Mirrors which page is current; true means the second-level page.
     */
    public boolean secondLevelShown = false;
    PageSwitchListener switchListener = new PageSwitchListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_bolls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (RelativeLayout) view.findViewById(R.id.layout);

        pageFactory = new CategoryTypeFactory();
        // A new view starts from the first-level page: the pages of an earlier view are dropped,
        // as onDestroy does, and the page is built with secondLevelShown false and cached under
        // the MyDollsFragment key.
        pageMap.clear();
        secondLevelShown = false;
        currentPage = pageFactory.createCategoryType(getActivity(), secondLevelShown);
        Log.i("MyBollsFragment", "onViewCreated: ");
        currentPage.setListener(switchListener);
        currentPage.setCallback(callback);
        container.addView(currentPage.getView());
        pageMap.put(MyDollsFragment.class, currentPage);
        currentPage.getView().bringToFront();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShow() {
        // Null before onViewCreated, when there is no page to notify.
        if (currentPage != null) {
            currentPage.onShow();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page's answer decides whether the key is consumed; the base class is
        // consulted only when no page exists.
        boolean handle = false;
        if (currentPage != null) {
            Log.i("TAG", "onKeyDown");
            handle = currentPage.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        boolean handle = false;
        if (currentPage != null) {
            Log.i("TAG", "onKeyDown");
            handle = currentPage.onKeyEvent(event);
        } else {
            return super.onKeyEvent(event);
        }
        return handle;
    }


    @Override
    public void onDestroy() {
        // Both cached pages get onDestroy before the views are removed; clearing the map and the
        // flag matches the reset done in onViewCreated.
        if (pageMap.get(GameHistoryView.class) != null) {
            LogUtil.log("MyBollsFragment " +
                    "GameHistory.class" + " onDestroy() ");
            pageMap.get(GameHistoryView.class).onDestroy();
        }
        if (pageMap.get(MyDollsFragment.class) != null) {
            LogUtil.log("MyBollsFragment " +
                    "MyDolls.class" + " onDestroy() ");
            pageMap.get(MyDollsFragment.class).onDestroy();
        }
        container.removeAllViews();
        pageMap.clear();
        secondLevelShown = false;
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Forwards to whichever page switchPage last made current.
        currentPage.refresh();
    }

    class PageSwitchListener implements MyDollsFragment.PageSwitcher {
        @Override
        public void switchPage(final boolean switchToSecondLevel, final int total) {
            secondLevelShown = switchToSecondLevel;
            final BaseView resultBaseView;
            if (switchToSecondLevel) {
                BaseView second = pageMap.get(GameHistoryView.class);
                // Built once and then reused; on later switches focus goes to its list view,
                // recharge_bills_lv.
                if (second == null) {
                    second = pageFactory.createCategoryType(getActivity(), true);
                    second.setCallback(callback);
                    second.setListener(switchListener);
                    container.addView(second.getView());
                    second.getView().bringToFront();
                    pageMap.put(GameHistoryView.class, second);
                } else {
                    View listView = second.getView().findViewById(R.id.recharge_bills_lv);
                    listView.requestFocus();
                }


                TextView numTextView = (TextView) second.getView().findViewById(R.id.num_tv);
                // The count line appears only in modes 0 and 4, e.g. total 3 gives
                // catch_up_with + "3" + toy. Other modes clear it.
                if (CountManager.getInstance().getMode() == 0 || CountManager.getInstance().getMode() == 4) {
                    numTextView.setText(MyBollsFragment.this.getString(R.string.catch_up_with) + total + MyBollsFragment.this.getString(R.string.toy));
                } else {
                    numTextView.setText("");
                }


                resultBaseView = second;

                currentPage = second;
                resultBaseView.refresh();

            } else {

                // Always present, since onViewCreated caches it before any switch can happen.
                BaseView first = pageMap.get(MyDollsFragment.class);

                LogUtil.log("MyBollsFragment " + " myToSecondLevelCallBack");

                first.refresh();
                final View firstView = first.getView();
                // Posted so it runs after this method makes the first page VISIBLE below, since a
                // view that is GONE cannot take focus.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstView.
                                findViewById(R.id.game_history_btn)
                                .requestFocus();

                    }
                });

                resultBaseView = first;
                currentPage = first;

            }
            // Hide both pages, then show only the selected one
            if (pageMap.get(MyDollsFragment.class) != null) {
                BaseView mapBaseView = pageMap.get(MyDollsFragment.class);
                mapBaseView.getView().setVisibility(View.GONE);
            }
            if (pageMap.get(GameHistoryView.class) != null) {
                BaseView mapBaseView = pageMap.get(GameHistoryView.class);
                mapBaseView.getView().setVisibility(View.GONE);
            }
            // The chosen page is shown and raised above the other in the shared container.
            resultBaseView.getView().setVisibility(View.VISIBLE);
            resultBaseView.getView().bringToFront();

        }
    }

}
