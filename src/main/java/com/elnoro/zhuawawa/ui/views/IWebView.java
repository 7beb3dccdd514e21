/*
 * WebView subclass with preset settings. Every constructor funnels into init, which applies the
 * settings and installs a WebViewClient and a WebChromeClient. Those clients forward page start,
 * finish, error, progress and title events to an optional PageLoadingListener set through
 * setPageLoadingListener; with no listener the events are dropped. destroy detaches the view from
 * its parent and clears its state before the platform destroy runs.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class IWebView extends android.webkit.WebView {

    /**
     * May be null; each forwarding callback checks it, so it can be set, replaced or cleared at
     * any time.
     */
    private PageLoadingListener listener;

    public IWebView(Context context) {
        // The one- and two-argument constructors both delegate down to the three-argument one, so
        // init runs exactly once per instance.
        this(context, null);
    }

    public IWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        configureSettings();
        bindClients();
    }

    private void configureSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page's width to the view's width on first
        // load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        // Cached content is used whenever it exists, even if stale; the network is used only on a
        // cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    /** 绑定WebViewClient与WebChromeClient */
    private void bindClients() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same view; returning true marks the URL as
                // handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted2();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished2();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onReceivedError2(errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding, and no listener callback
                // is made for it.
                handler.cancel();
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged2(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle2(title);
                }
            }
        });
    }

    @Override
    public void destroy() {

        // Cleanup is wrapped so that an exception in any step still lets super.destroy run.
        try {
            ViewParent parent = getParent();
            // Removed from the parent first so it is no longer drawn; the parent is cast to
            // ViewGroup.
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }

            stopLoading();
            getSettings().setJavaScriptEnabled(false);

            clearHistory();
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.destroy();
    }

    public void setPageLoadingListener(PageLoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Implementers must supply all five callbacks, even as empty bodies; onReceivedError2 receives
     * the error code, description and failing URL from the client callback.
     */
    public interface PageLoadingListener {
        void onPageFinished2();
        void onPageStarted2();
        void onProgressChanged2(int progress);
        void onReceivedError2(int errorCode, String description, String failingUrl);
        void onReceivedTitle2(String title);
    }
}
