/*
 * Shows the about screen: the installed version name with a fixed number appended, an introduction
 * fetched as HTML in the background, and rows for checking for upgrades, the user agreement,
 * customer service and background music. onViewCreated looks up the views, loads the introduction
 * and applies the stored music setting, then registers this fragment as the click listener for the
 * four rows; onClick dispatches by view id. setBgmEnabled keeps the label, checkbox, stored
 * SoundManager setting and playback in step, both at startup and on each toggle. onShow and
 * onKeyDown move focus for remote-control navigation, with LEFT handing focus to HomeActivity's
 * aboutIcon view.
 */
package com.elnoro.zhuawawa.ui.fragments;

import bolts.Continuation;
import bolts.Task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.SoundManager;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.service.UpgradeService;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.dialog.DialogHelper;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.concurrent.Callable;

/***
 *关于界面
 *
 */

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private TextView introduceView;
    private TextView currentVersionView;
    private TextView updateVersionView;
    private TextView bgmStateView;

    private LinearLayout versionLayout;
    private LinearLayout userAgreementLayout;
    private LinearLayout customServiceLayout;
    private LinearLayout bgmLayout;
    /**
     * Captured in onCreate; only onClick uses it, to start the upgrade service, while other
     * methods call getActivity() directly.
     */
    private Activity activity;

    private CheckBox bgmCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClicks();
    }

    private void initViews(View view) {
        introduceView = (TextView) view.findViewById(R.id.introduce);

        currentVersionView = (TextView) view.findViewById(R.id.current_version);

        // Shows the package version name, an underscore and 108; a versionName of 1.2 gives
        // 1.2_108.
        currentVersionView.setText(getVersionName() + "_" + 108);

        updateVersionView = (TextView) view.findViewById(R.id.updata_version);

        versionLayout = (LinearLayout) view.findViewById(R.id.layout_versoin);
        userAgreementLayout = (LinearLayout) view.findViewById(R.id.layout_user_agreement);
        customServiceLayout = (LinearLayout) view.findViewById(R.id.layout_custom_service);
        bgmLayout = (LinearLayout) view.findViewById(R.id.layout_bgm);

        bgmStateView = (TextView) view.findViewById(R.id.bgm_state);
        bgmCheckBox = (CheckBox) view.findViewById(R.id.bgm_set_checkbox);

        // loadContent passes 3 to ApiService.getSpecialHtml. The continuation parses the returned
        // string as HTML and writes it into introduceView; a failed fetch (null) leaves it empty.
        loadContent(3).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                if (task.getResult() == null) {
                    return null;
                }
                introduceView.setText(Html.fromHtml(task.getResult().toString()));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // Applies the stored music setting at startup; since the value matches what is stored,
        // setBgmEnabled only updates the views and starts or releases playback without writing the
        // setting back.
        setBgmEnabled(SoundManager.getInstance().isBgmEnabled(getActivity()));
    }


    /**
     * Routes clicks on all four rows to this fragment's onClick.
     */
    private void bindClicks() {
        versionLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        customServiceLayout.setOnClickListener(this);
        bgmLayout.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Looks up this app's own package info with no extra flags; on NameNotFoundException it prints
     * the stack trace and returns null.
     */
    private PackageInfo getPackageInfo() {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

    @Override
    public void onClick(android.view.View v) {
        // The version row starts UpgradeService with is_manual set to true; the user agreement and
        // customer service rows ask DialogHelper.fetchAndShow for content 2 and 1.
        switch (v.getId()) {
            case R.id.layout_versoin:
                Intent it = new Intent(activity,UpgradeService.class);
                it.putExtra("is_manual",true);
                activity.startService(it);
                break;
            case R.id.layout_user_agreement:
                DialogHelper.fetchAndShow(getActivity(), 2);
                break;
            case R.id.layout_custom_service:
                DialogHelper.fetchAndShow(getActivity(), 1);
                break;
            case R.id.layout_bgm:
                // Inverts the stored setting: if music is on, this passes false, which
                // setBgmEnabled saves before releasing the player.
                setBgmEnabled(!SoundManager.getInstance().isBgmEnabled(getActivity()));
                break;
        }
    }

    /**
     * Sets the label to the open or close string and the checkbox, writes the setting only when it
     * differs from the stored value, then starts playBgm1 or releases the sound. Any exception is
     * printed and swallowed, so a failure part-way can leave the views updated while the setting
     * or playback is not.
     */
    private void setBgmEnabled(boolean enabled) {
        try {
            bgmStateView.setText(enabled ? getText(R.string.open) : getText(R.string.close));
            bgmCheckBox.setChecked(enabled);
            if (enabled != SoundManager.getInstance().isBgmEnabled(getActivity())) {
                SoundManager.getInstance().setBgmEnabled(getActivity(), enabled);
            }
            if (enabled) {
                SoundManager.getInstance().playBgm1(getActivity());
            } else {
                SoundManager.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        // Gives the version row focus when the page is shown, so remote-control navigation starts
        // from it.
        versionLayout.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                ((HomeActivity) getActivity()).aboutIcon.getView().requestFocus();
                break;
            default:
                break;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps ApiService.getSpecialHtml(index) in a Callable handed to Task.call with Task.BACKGROUND_EXECUTOR. Exceptions
     * from the fetch propagate out of call().
     */
    public Task<String> loadContent(final int index) {
        return Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchHtml();
            }

            private String fetchHtml() throws Exception {
                return ApiService.getSpecialHtml(index);

            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        LogUtil.log("AboutFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        LogUtil.log("AboutFragment onStop");
        super.onStop();
    }
}
