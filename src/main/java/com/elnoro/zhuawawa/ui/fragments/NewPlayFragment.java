/*
 * Screen fragment that shows a special page taken from the hosting HomeActivity, which the code
 * assumes is the host because it casts to it. Once the layout is inflated, initViews finds the
 * widgets, wires the back button and calls initData. initData reads the SpecialBean and binds
 * title and content. Only when the bean's action carries type=fire does it build a DollListManager
 * over the activity's fire list and focus its first item. Key presses go to this fragment's
 * onKeyDown: back leaves the page, and other keys go to the grid once it exists. Leaving clears
 * ElnoroApplication.inSpecialPage and hands focus back to the activity's navigation view.
 */
package com.elnoro.zhuawawa.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.bean.SpecialBean;
import com.elnoro.zhuawawa.utils.Logger;
import com.elnoro.zhuawawa.utils.StringUtils;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.views.DollListManager;

import java.util.ArrayList;

public class NewPlayFragment extends BaseFragment {
    private TextView titleView;
    private TextView contentView;
    private Button backButton;
    private SpecialBean specialBean;
    private ArrayList<RoomBean> fireList;
    private RelativeLayout dollsLayout;
    /**
     * Stays null unless the action type is fire, so onKeyDown must check it before forwarding
     * keys.
     */
    DollListManager dollGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups run here rather than in onCreateView because the inflated view must exist first.
        initViews(view);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = (Button) view.findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        contentView = (TextView) view.findViewById(R.id.content);
        dollsLayout = (RelativeLayout) view.findViewById(R.id.dolls_layout);

        // Runs after every widget field is assigned, because bindContent writes into them.
        initData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    exitPlay();
                    break;
            }
        }
    };


    private void bindContent() {
        // A missing bean or an empty title leaves the title, content and grid untouched.
        if (specialBean != null && !StringUtils.isEmpty((CharSequence) specialBean.title)) {
            titleView.setText(specialBean.title);
            contentView.setText(specialBean.scontent);

            String action = specialBean.action;
            Uri uri = Uri.parse(action);
            // For an action whose query string holds type=fire, type is "fire"; with no type
            // parameter it is null, and the equals call below stays false.
            String type = uri.getQueryParameter("type");
            Logger.log("NewPlayFragment type==" + type);
            if ("fire".equals(type)) {
                fireList = ((HomeActivity) getActivity()).getFireList();
                Logger.log("NewPlayFragment fireList==" + fireList);
                dollGrid = new DollListManager(getActivity(), dollsLayout, fireList);
                dollGrid.show();

                // The null check covers a grid with no item at index 0. Pressing up from the first
                // item then moves focus to the back button.
                View firstView = dollGrid.getItemView(0);
                if (firstView != null) {
                    firstView.setNextFocusUpId(R.id.back);
                    firstView.requestFocus();
                }
            }
        }
    }

    @Override
    public void initData() {
        specialBean = ((HomeActivity) getActivity()).getSpecialBean();
        bindContent();
        super.initData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it does not pass on to the base handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitPlay();
                return true;
            default:
                if (dollGrid != null) {
                    return dollGrid.onKeyDown(keyCode, event);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
        }
    }


    private void exitPlay() {
        // Cleared before focus moves, so the app-wide flag no longer reports the special page.
        ElnoroApplication.inSpecialPage = false;
        backButton.requestFocus();
        ((HomeActivity) getActivity()).navigation.getCurrentView().requestFocus();
    }
}
