/*
 * Shows a web login page and turns its "elnoro" callback into an app login. onViewCreated
 * configures the WebView, sets a uuid cookie through syncCookies and loads the login URL; the
 * activity's refresh callback reloads it. When the page navigates to the callback, the
 * WebViewClient saves the query values as a WXLoginBean and runs loadWxLogin, three chained
 * background calls. It then updates the activity on the UI thread. The page is hidden while it
 * loads and shown a second later, and onDestroy tears the WebView down and leaves webView null.
 */
package com.elnoro.zhuawawa.ui.fragments;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fc.base.db.EntityDao;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.LogReporter;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.views.TVWebView;
import com.elnoro.zhuawawa.util.DeviceUtil;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Hosts the login page in a WebView. A navigation with the "elnoro" scheme carries sign, time, id
 * and login_token back to the app.
 */
public class WxFragment extends BaseFragment {
    /**
     * Assigned in onViewCreated and set to null in onDestroy.
     */
    private TVWebView webView;
    /**
     * Taken from getActivity in onCreate, before onViewCreated reads it for the background colour.
     */
    private Context context;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        LogUtil.log("WxFragment onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView= (TVWebView) view.findViewById(R.id.webview);
        // Pressing left from the page moves focus to the activity's user button; the cast requires
        // the host activity to be a HomeActivity.
        webView.setNextFocusLeftId(((HomeActivity) getActivity()).userButton.getId());
        webView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode makes the WebView fit the page's width into
        // the view.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(webViewClient);
        // The client is set first so the first load already passes through it, and webView must be
        // assigned before loadLoginPage uses it.
        loadLoginPage();
        ((HomeActivity) getActivity()).setRefreshCallback(new HomeActivity.RefreshCallback() {
            @Override
            public void onRefresh() {
                // Outside mode 0 the current page is blanked first; in every mode the login URL is
                // then loaded again, without setting the uuid cookie again.
                if (CountManager.getInstance().getMode() != 0) {
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                    }
                }
                webView.loadUrl("https://api.dollclaw.example/api/user/wxloginUrl");
            }
        });
        // Not focusable, so D-pad focus does not land on the page itself.
        webView.setFocusable(false);
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * 加载微信登录页面
     */
    private void loadLoginPage() {
        LogUtil.log("wx-- uuid==" + DeviceUtil.getUniqueId(getActivity()));
        // The device id goes into a uuid cookie for the API URL before the login page is
        // requested, so that request can carry it.
        syncCookies(getActivity(), "https://api.dollclaw.example/api", "uuid=" + DeviceUtil.getUniqueId(getActivity()));
        // The cookie sync manager is created and synced again here after syncCookies has already
        // done both.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
        webView.loadUrl("https://api.dollclaw.example/api/user/wxloginUrl");
    }

    /**
     * Each step uses continueWith, which in Bolts runs whether the previous task succeeded, failed
     * or was cancelled. Step one fetches the server time, step two passes it with id and token to
     * wxLoginDo, and step three does not read that result and fetches user info, which becomes the
     * task's result. All three run on the background executor.
     */
    private Task<LiveResultBean> loadWxLogin(final String id, final String loginToken) {
        return Task.call(new Callable<String>() {
            public String call() throws Exception {
                return ApiService.getServerTime();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, LiveResultBean>() {
            public LiveResultBean then(Task<String> task) throws Exception {

                LogUtil.log("UserFragment LoginStat WXLogin time ==" + task.getResult());
                return ApiService.wxLoginDo(getActivity(),task.getResult(), id, loginToken);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<LiveResultBean, LiveResultBean>() {
            public LiveResultBean then(Task<LiveResultBean> task) throws Exception {
                LogUtil.log("UserFragment LoginStat WXLogin getInfo ");
                return ApiService.getUserInfo();
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
	/**
	 * 页面加载完成监听
	 */

	private WebViewClient webViewClient=new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			LogUtil.log("shouldOverrideUrlLoading url==" + url);
			LogUtil.log("shouldOverrideUrlLoading uri.getScheme()==" + uri.getScheme());
			// Any scheme other than "elnoro" is left to the WebView. Query parameters missing
			// from the callback leave the matching bean fields null.
			if (!"elnoro".equals(uri.getScheme())) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				LogUtil.log("HomeActivity webView  ==" + webView.isFocused());
				final WXLoginBean wxLoginBean = new WXLoginBean();
				wxLoginBean.sign = uri.getQueryParameter("sign");
				wxLoginBean.time = uri.getQueryParameter("time");
				wxLoginBean.id = uri.getQueryParameter("id");
				wxLoginBean.login_token = uri.getQueryParameter("login_token");
				// isGuest is false for every bean saved here.
				wxLoginBean.isGuest = false;
				// Either branch inserts the new bean; the delete runs only when the query finds
				// stored rows.
				List<WXLoginBean> list = EntityDao.queryAll(ElnoroApplication.getContext(), WXLoginBean.class, false);
				if (list != null && list.size() > 0) {
					EntityDao.delete(getActivity(), WXLoginBean.class, false);
					EntityDao.insert(getActivity(), wxLoginBean, false);
				} else {
					EntityDao.insert(getActivity(), wxLoginBean, false);
				}
				// The continuation runs on the UI thread because it shows a toast and moves focus
				// in the activity.
				loadWxLogin(wxLoginBean.id, wxLoginBean.login_token).continueWith(new Continuation<LiveResultBean, Object>() {
					@Override
					public Object then(Task<LiveResultBean> task) throws Exception {
						LogUtil.log("UserFragment LoginStat WXLogin  onSuccess Result==" + task.getResult());
						// The user left the screen during the login, or the login was refused: nothing to update.
						if (getActivity() == null || CountManager.getInstance().getMode() == 3) {
							return null;
						}
						Toast.makeText(getActivity(), R.string.login_succeess, Toast.LENGTH_LONG).show();
						// The wallet icon's first-pay tip is shown or hidden from the first_pay
						// flag of the login singleton.
						if (WXloginDoBean.getInstance().first_pay) {
							((HomeActivity) getActivity()).walletIcon.setTip(R.mipmap.first_tip).setTipVisible(true);
						} else {
							((HomeActivity) getActivity()).walletIcon.setTip(R.mipmap.first_tip).setTipVisible(false);
						}
						((HomeActivity) getActivity()).homeIcon.getView().requestFocus();
						callback.onShow();
						try {
							// The report update runs on its own thread. A userid already in the
							// common parameters is kept; otherwise the login id is added and the
							// report saved.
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
				// Returning true keeps the WebView from trying to load the "elnoro" URL itself.
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Hidden while each page loads; onPageFinished shows it again.
			view.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			// After 1000 ms the view is shown again; on a screen 1280 wide it is first scrolled to
			// 240 by 60.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ElnoroApplication.screenWidth == 1280) {
						view.scrollTo(240, 60);
					}
					view.setVisibility(View.VISIBLE);
				}
			}, 1000);

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
			LogUtil.log("onPageFinished  onReceivedSslError ==" + error);
			view.post(new Runnable() {
				@Override
				public void run() {
					view.scrollTo(240, 60);
				}
			});
			// cancel stops the load that raised the SSL error; the scroll was posted before this.
			handler.cancel();
		}

	};

    /**
     * 同步cookies
     */
    public void syncCookies(Context context, String url, String data) {
        // createInstance comes before getInstance, which throws on platforms where no instance has
        // been created yet.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // data is a single name=value pair, such as the uuid cookie built in loadLoginPage.
        cookieManager.setCookie(url, data);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void  onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The initial scale of 150 percent is applied on every start.
        webView.setInitialScale(150);
        super.onStart();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.log("WxFragment onKeyDown keyCode ==" + keyCode);
        // Left and right are consumed here and never reach the base handler; other keys go to
        // BaseFragment.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page is blanked and this WebView destroyed before the reference is dropped; the
        // timers of the process's other WebViews keep running.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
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

    @Override
    public void refresh() {
       // Widths other than 1280 scroll to 200 by 40 on refresh. A width of 1280 keeps the offset set
       // in onPageFinished.
       if(ElnoroApplication.screenWidth!=1280) {
           webView.scrollTo(200, 40);
       }
    }
}
