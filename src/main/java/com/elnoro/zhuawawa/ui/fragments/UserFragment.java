/*
 * Shows the signed-in user's profile on a D-pad-driven screen: nickname, coin balance, points,
 * delivery address, user id and avatar, all read from the shared WXloginDoBean singleton. A single
 * onClick dispatches every button by view id. The buttons open a logistics panel, open the
 * points-exchange, address-QR and coupon dialogs, or hand control to the inherited callback for
 * recharge and account switching. Network calls run on the Bolts background executor, and their
 * results come back on the UI-thread executor before any view is touched. A static visibility flag
 * ties the logistics panel to the back and D-pad handling in onKeyDown. A WebViewClient field
 * catches redirects to the elnoro scheme, stores the login fields and starts the three-step login
 * chain.
 */
package com.elnoro.zhuawawa.ui.fragments;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.base.db.EntityDao;
import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.LogReporter;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.Integral2coinsBean;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.RateBean;
import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.callback.ListViewHolder;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.dialog.AddressQrDialog;
import com.elnoro.zhuawawa.ui.dialog.CouponDialog;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.PointsExchangeDialog;
import com.elnoro.zhuawawa.ui.fragments.logistics.LogisticsPage;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.LogUtil;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements View.OnClickListener so one onClick method serves all seven buttons registered in
 * onViewCreated, switching on the clicked view's id.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreate and later used for dialogs, toasts and dip-to-pixel
     * conversion, so those paths rely on onCreate having run first.
     */
    private Context context;
    private TextView userIdText;
    private TextView nicknameText;
    private TextView moneyText;
    private TextView integralText;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    /**
     * Static, so every UserFragment instance shares it; onViewCreated resets it, the logistics
     * button sets it, and the return button and the back key clear it.
     */
    private static boolean logisticsVisible = false;
    private ImageView headPortrait;
    private Button rechargeButton;
    private Button exchangeButton;
    private Button switchButton;
    private Button manageAddressButton;
    private Button logisticsInfoButton;
    private Button returnButton;
    private FrameLayout logisticsContainer;
    private ImageView qrCodeImage;
    private Button couponButton;
    /**
     * Holds the object returned by LogisticsPage.getInstance(); onKeyDown casts it back to
     * LogisticsPage, so it must stay that concrete type.
     */
    private ListViewHolder keyHandler;


    public UserFragment() {
        keyHandler = LogisticsPage.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        LogUtil.log("UserFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.log("UserFragment onCreateView");
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // All views are looked up before listeners are set and before refresh(), because
        // refreshUserInfo writes straight into these fields and would fail on a null view.
        nicknameText = ((TextView) view.findViewById(R.id.user_nickname));
        moneyText = ((TextView) view.findViewById(R.id.user_money));
        integralText = ((TextView) view.findViewById(R.id.integral));
        nameText = ((TextView) view.findViewById(R.id.user_name));
        phoneText = ((TextView) view.findViewById(R.id.user_phone));
        addressText = ((TextView) view.findViewById(R.id.user_detailed_address));
        rechargeButton = ((Button) view.findViewById(R.id.user_recharge));
        exchangeButton = ((Button) view.findViewById(R.id.user_exchange));
        switchButton = view.findViewById(R.id.user_switch);
        returnButton = ((Button) view.findViewById(R.id.button_return));
        exchangeButton = ((Button) view.findViewById(R.id.user_exchange));
        logisticsInfoButton = ((Button) view.findViewById(R.id.logicstics_info));
        manageAddressButton = ((Button) view.findViewById(R.id.user_management_address));
        headPortrait = ((ImageView) view.findViewById(R.id.user_head_portrait));
        logisticsContainer = ((FrameLayout) view.findViewById(R.id.logicstics_container));
        userIdText = (TextView) view.findViewById(R.id.user_id);
        qrCodeImage = ((ImageView) view.findViewById(R.id.mQR_code));
        context.getResources().getColor(R.color.transparent);
        couponButton = view.findViewById(R.id.coupon);
        // A new view starts with the logistics panel hidden.
        logisticsVisible = false;
        rechargeButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        logisticsInfoButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        manageAddressButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        // Fills the views from the singleton's current values as soon as the layout exists, before
        // the base class sees the view.
        refresh();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Overrides the BaseFragment refresh hook and only delegates to refreshUserInfo, so external
     * refreshes and the first one in onViewCreated take the same path.
     */
    @Override
    public void refresh() {
        LogUtil.log("UserFragment refresh");
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        Log.i("UserFragment", "onClick: ");
        // Clicks are ignored until the address QR code has been loaded
        if (!TextUtils.isEmpty(WXloginDoBean.getInstance().addr_qr)) {
            switch (v.getId()) {
                case R.id.logicstics_info:
                    // The logistics button is made unfocusable while the panel is open so D-pad
                    // focus cannot land on it behind the panel. The key handler is then attached
                    // to the container and prepared to fill it.
                    logisticsInfoButton.setFocusable(false);
                    logisticsContainer.setVisibility(View.VISIBLE);
                    logisticsVisible = true;
                    keyHandler.attachTo(logisticsContainer);
                    keyHandler.prepare();
                    break;
                case R.id.button_return:
                    // Return only acts while the panel is open. With the panel closed, a click
                    // falls through and does nothing.
                    if (logisticsVisible) {
                        logisticsContainer.setVisibility(View.GONE);
                        // The focus request is posted, so it runs after this handler returns. By
                        // then setFocusable(true) below has already been applied, so the button
                        // can take focus.
                        logisticsInfoButton.post(new Runnable() {
                            @Override
                            public void run() {
                                logisticsInfoButton.requestFocus();
                            }
                        });
                        logisticsVisible = false;
                        logisticsInfoButton.setFocusable(true);
                    }
                    break;
                case R.id.user_exchange:
                    // The exchange rate is fetched in the background, and the dialog is built on
                    // the UI thread with the score string held at that moment. If the request
                    // fails, Bolts leaves getResult() null, and the dialog is given a null rate.
                    Task.call(new Callable<RateBean>() {
                        @Override
                        public RateBean call() throws Exception {
                            return fetchRate();
                        }

                        private RateBean fetchRate() throws Exception {
                            return ApiService.getRate();
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<RateBean, Object>() {
                        @Override
                        public Object then(final Task<RateBean> task) throws Exception {
                            final RateBean rateBean = task.getResult();
                            showPointToCoinDialog(rateBean, WXloginDoBean.getInstance().score);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                    break;
                case R.id.user_recharge:
                    // callback is inherited from BaseFragment; recharge is handed off entirely to
                    // its onRelease.
                    callback.onRelease();
                    break;
                case R.id.user_switch:
                    // The background task calls ApiService.logout and returns its status code.
                    // Only a 200 result hides this page through callback.onHide; any other code
                    // leaves the screen unchanged.
                    queryLoginStatus().continueWith(new Continuation<Integer, Object>() {
                        @Override
                        public Object then(Task<Integer> task) throws Exception {
                            int status = task.getResult();
                            if (status == 200) {
                                LogUtil.log("UserFragment onclick switch loadUrl==https://api.claw.example/api/user/wxloginUrl");
                                callback.onHide();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                    break;
                case R.id.user_management_address:
                    // The address QR string passed here is non-empty, because the guard at the top
                    // of onClick checked it.
                    new AddressQrDialog(getActivity(), WXloginDoBean.getInstance().addr_qr).show();
                    break;
                case R.id.coupon:
                    new CouponDialog(getActivity()).show();
            }
        }
    }

    /**
     * Builds the exchange dialog from the current score string and the rate. Its TextCallback
     * reports the chosen points, coin and extra-pay amounts as strings. The dialog is then sized
     * to 902 by 622 dp, converted to pixels for this screen.
     */
    private void showPointToCoinDialog(RateBean rate, final String integrals) {
        Log.i("UserFragment", "showPointToCoinDialog1--showPointToCoinDialog1--integrals==" + integrals);
        DialogBuilder.create(context, R.style.theme_dialog)
                .setContent(new PointsExchangeDialog(integrals, rate), new DialogContent.TextCallback() {
                    @Override
                    public void onResult(String points, String coin, String otherPay) {
                        Log.i("UserFragment", "onExChangeCalback--poins==" + points + "--coin==" + coin);
                        // The points string must be a plain decimal integer, since Integer.valueOf
                        // throws NumberFormatException otherwise. The parsed value is captured as
                        // final for the background callable.
                        final int pointsValue = Integer.valueOf(points);
                        Task.call(new Callable<Integral2coinsBean>() {
                            @Override
                            public Integral2coinsBean call() throws Exception {
                                return exchangePoints();
                            }

                            public Integral2coinsBean exchangePoints() throws Exception {
                                // The exchange is made with the logged-in user's token from the
                                // singleton and the parsed points amount.
                                return ApiService.scoreToCoins(
                                        getActivity(), WXloginDoBean.getInstance().token, pointsValue);
                            }
                        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integral2coinsBean, Object>() {
                            @Override
                            public Object then(final Task<Integral2coinsBean> task) throws Exception {
                                Integral2coinsBean coinBean = task.getResult();
                                // A null bean is treated as a failed exchange. On success, the
                                // server's new totals overwrite the singleton as strings, so coins
                                // 12 and score 300 become "12" and "300". The two text views are
                                // updated directly, without another user-info request.
                                if (coinBean != null) {
                                    WXloginDoBean.getInstance().coins = "" + coinBean.coins;
                                    WXloginDoBean.getInstance().score = "" + coinBean.score;
                                    moneyText.setText(WXloginDoBean.getInstance().coins);
                                    integralText.setText(WXloginDoBean.getInstance().score);
                                    ToastUtil.showToast(context, getString(R.string.exchange_success));
                                } else {
                                    ToastUtil.showToast(context, getString(R.string.exchange_failure));
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }).show().setSize(DensityUtil.dip2px(context, 902.0F), DensityUtil.dip2px(context, 622.0F));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed (returns true) only when the panel is open and the container
                // exists. Otherwise it reaches the base class like any other key.
                if (logisticsVisible && logisticsContainer != null) {
                    logisticsContainer.setVisibility(View.GONE);
                    ((LogisticsPage) keyHandler).defaultIndex = -99;
                    // The same posted focus restore used by the return button, with the button
                    // made focusable again before the post runs.
                    logisticsInfoButton.post(new Runnable() {
                        @Override
                        public void run() {
                            logisticsInfoButton.requestFocus();
                        }
                    });
                    logisticsVisible = false;
                    logisticsInfoButton.setFocusable(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                LogUtil.log("UserFragment  KEYCODE_DPAD_LEFT  ");
                if (rechargeButton != null && manageAddressButton != null && logisticsContainer != null) {
                    // Left moves focus out to the host's userButton only from the recharge or
                    // address buttons, or while the panel is shown. The cast requires the host
                    // activity to be a HomeActivity.
                    if ((rechargeButton.isFocused() || manageAddressButton.isFocused() || (logisticsContainer.getVisibility() == View.VISIBLE))) {
                        ((HomeActivity) getActivity()).userButton.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (logisticsContainer != null && logisticsContainer.getVisibility() == View.VISIBLE) {
                    // The check is posted to the list view so the item count is read after pending
                    // layout work. Focus goes into the list when it has items; an empty list sends
                    // focus to the return button instead.
                    keyHandler.getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (keyHandler.getItemCount() > 0) {
                                keyHandler.getListView().requestFocus();
                            } else {
                                returnButton.requestFocus();
                            }
                        }
                    });
                }
                break;
        }

        LogUtil.log("UserFragment  onKeyDown  ");
        // Every key not consumed above, including left and right, is still passed on to the base
        // implementation.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three dependent requests: server time, then wxLoginDo with that time plus loginId and
     * loginToken, then getUserInfo. Each step starts only after the previous one.
     */
    private Task<LiveResultBean> loginWithWeChat(final String loginId, final String loginToken) {
        // continueWith runs its step whether or not the previous task failed. A failed time
        // request therefore passes a null time into wxLoginDo. The last step ignores the wxLoginDo
        // result and returns getUserInfo's.
        return Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchServerTime();
            }

            private String fetchServerTime() throws Exception {
                return ApiService.getServerTime();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, LiveResultBean>() {
            @Override
            public LiveResultBean then(Task<String> task) throws Exception {
                return wxLoginStep(task);
            }

            private LiveResultBean wxLoginStep(Task<String> timeTask) throws Exception {
                LogUtil.log("UserFragment LoginStat WXLogin time ==" + timeTask.getResult());
                // The server time from the first step is sent together with the id and login token
                // taken from the redirect URL.
                return ApiService.wxLoginDo(getActivity(), timeTask.getResult(), loginId, loginToken);
            }
        }, Task.BACKGROUND_EXECUTOR).
                continueWith(new Continuation<LiveResultBean, LiveResultBean>() {
                    @Override
                    public LiveResultBean then(Task<LiveResultBean> task) throws Exception {
                        return userInfoStep(task);
                    }

                    private LiveResultBean userInfoStep(Task<LiveResultBean> resultTask) throws Exception {
                        LogUtil.log("UserFragment LoginStat WXLogin getInfo ");
                        return ApiService.getUserInfo();
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Watches the login page. Redirects to the elnoro scheme carry the login fields in their
     * query string, and all other URLs load as usual.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // The URL is parsed once, and only its scheme decides between handling the login here
            // and normal loading.
            Uri uri = Uri.parse(url);
            LogUtil.log("shouldOverrideUrlLoading url==" + url);
            LogUtil.log("shouldOverrideUrlLoading uri.getScheme()==" + uri.getScheme());
            // The login page redirects to the app scheme carrying the login credentials
            if ("elnoro".equals(uri.getScheme())) {
                // Each field comes from the redirect's query string; getQueryParameter yields null
                // for any missing parameter. The record is always stored as a non-guest login.
                WXLoginBean loginBean = new WXLoginBean();
                loginBean.sign = uri.getQueryParameter("sign");
                loginBean.time = uri.getQueryParameter("time");
                loginBean.id = uri.getQueryParameter("id");
                loginBean.login_token = uri.getQueryParameter("login_token");
                loginBean.isGuest = false;
                // Existing login records are deleted before the new one is inserted; with none
                // present it is just inserted. Both branches store the bean before the login chain
                // starts.
                List<WXLoginBean> list = EntityDao.queryAll(ElnoroApplication.getContext(), WXLoginBean.class, false);
                if (list != null && list.size() > 0) {
                    EntityDao.delete(getActivity(), WXLoginBean.class, false);
                    EntityDao.insert(getActivity(), loginBean, false);
                } else {
                    EntityDao.insert(getActivity(), loginBean, false);
                }
                // The login result is handled on the UI thread because it shows a toast, calls the
                // callback and writes to views.
                loginWithWeChat(loginBean.id, loginBean.login_token).continueWith(new Continuation<LiveResultBean, Object>() {
                    @Override
                    public Object then(Task<LiveResultBean> task) throws Exception {
                        LogUtil.log("UserFragment LoginStat WXLogin  onSuccess Result==" + task.getResult());
                        if (CountManager.getInstance().getMode() == 3) return null; // the login was refused
                        Toast.makeText(getActivity(), R.string.login_succeess, Toast.LENGTH_LONG).show();
                        // On success the page is shown through the callback, and the views are
                        // refilled from the singleton.
                        callback.onShow();
                        refreshUserInfo();
                        try {
                            // The report update runs on its own thread. It adds the user id to the
                            // reporter's common parameters only when no userid key is present yet,
                            // so later logins keep the first value.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LogReporter reporter = LogReporter.getInstance();
                                    Map<String, String> params = reporter.getReport().getCommons();
                                    if (!params.containsKey("userid")) {
                                        LogUtil.log("上报userId： " + WXloginDoBean.getInstance().id);
                                        params.put("userid", WXloginDoBean.getInstance().id);
                                        reporter.saveReport(reporter.getReport());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                // Returning true stops the WebView from trying to load the elnoro URL itself.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The page is hidden while loading. onPageFinished shows it again only after it has
            // been scrolled into position.
            view.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // After a 100 ms delay the page is scrolled to a fixed offset of 240, 60 and only then
            // made visible.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.scrollTo(240, 60);
                    view.setVisibility(View.VISIBLE);
                }
            }, 100);
        }

        @Override
        public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.log("onPageFinished  onReceivedSslError ==" + error);
            // A certificate error cancels the load through the handler, so the page is not shown
            // over a failed TLS check. Only the fixed scroll is applied.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.scrollTo(240, 60);
                }
            });
            handler.cancel();
        }
    };

    private void refreshUserInfo() {
        // Starts a background user-info request whose UI-thread continuation does nothing with the
        // result. The lines below run immediately, so the views show whatever the singleton holds
        // at call time.
        loadUserInfo().continueWith(new Continuation<LiveResultBean, Object>() {
            @Override
            public Object then(Task<LiveResultBean> task) throws Exception {
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        nicknameText.setText(WXloginDoBean.getInstance().nickname);
        moneyText.setText(WXloginDoBean.getInstance().coins);
        integralText.setText(WXloginDoBean.getInstance().score);
        // addrBean is dereferenced directly, so the singleton must always hold a non-null address
        // object.
        nameText.setText(WXloginDoBean.getInstance().addrBean.name);
        phoneText.setText(WXloginDoBean.getInstance().addrBean.phone);
        addressText.setText(WXloginDoBean.getInstance().addrBean.address);
        userIdText.setText(WXloginDoBean.getInstance().id);

        // The page is shown and the avatar loaded only once a callback is set. The image is
        // requested with the user id and head-image URL, with a local placeholder shown until it
        // loads.
        if (callback != null) {
            callback.onShow();
            new ImageLoader(getActivity(), WXloginDoBean.getInstance().id, WXloginDoBean.getInstance().headimg)
                    .into(headPortrait).setPlaceholder(R.mipmap.headportrait_f).startLoad();
        }
    }

    private Task<Integer> queryLoginStatus() {
        // Wraps ApiService.logout in a background task that yields its integer status code for the
        // switch button.
        return Task.call(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return fetchLoginStatus();
            }

            private Integer fetchLoginStatus() throws Exception {
                return ApiService.logout(getActivity());
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Every key event is forwarded to the logistics key handler when one exists. Since the
        // constructor always assigns it, the base handler runs only if getInstance() returned
        // null.
        if (keyHandler != null) {
            return keyHandler.handleKey(event);
        }
        return super.onKeyEvent(event);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log("UserFragment onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("UserFragment onPause");
    }

    private Task<LiveResultBean> loadUserInfo() {
        // Runs the user-info request on the background executor. Its only caller, refreshUserInfo,
        // discards the result.
        return Task.call(new Callable<LiveResultBean>() {
            @Override
            public LiveResultBean call() throws Exception {
                return fetchUserInfo();
            }

            private LiveResultBean fetchUserInfo() throws Exception {
                return ApiService.getUserInfo();
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
