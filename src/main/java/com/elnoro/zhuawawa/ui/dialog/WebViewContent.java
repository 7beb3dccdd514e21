/*
 * Dialog body that shows an HTML string in an IWebView. createContent inflates the layout and
 * shrinks it to 70% on screens whose width is not 1280. It then sets up the web view and destroys
 * it when the dialog is cancelled. onShow loads the string into the webView set by createContent,
 * so it needs createContent first and throws NullPointerException after a cancel.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.ui.views.IWebView;

public class WebViewContent implements DialogContent {

    private Context context;

    private String html;
    /**
     * The special value passed in; only 2 is checked, in createContent.
     */
    private int mode;
    private IWebView webView;
    /**
     * Every callback is empty, so page events are received and ignored.
     */
    private IWebView.PageLoadingListener pageLoadListener = new IWebView.PageLoadingListener() {

        @Override
        public void onReceivedError2(int errorCode,
                String description, String failingUrl) {
        }

        @Override
        public void onReceivedTitle2(String title) {
        }

        @Override
        public void onProgressChanged2(int progress) {
        }

        @Override
        public void onPageStarted2() {
        }

        @Override
        public void onPageFinished2() {
        }
    };

    public WebViewContent(String html, int special) {
        this.html = html;
        mode = special;
    }

    @Override
    public void onShow() {
        // The html string is the page content itself, loaded with no base URL or history URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public ViewGroup createContent(DialogBuilder builder, Callback callback) {
        context = builder.getContext();
        ViewGroup contentView = (ViewGroup)View.inflate(context, R.layout.dialog_webview_show, null);
        if(ElnoroApplication.screenWidth != 1280){
            // measure(0,0) is UNSPECIFIED both ways, giving the layout's natural size; a 900x600
            // layout becomes 630x420.
            contentView.measure(0,0);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (contentView.getMeasuredWidth() * 0.7),
                    (int) (contentView.getMeasuredHeight() * 0.7));
            contentView.setLayoutParams(params);
        }

        webView = (IWebView) contentView.findViewById(R.id.qr_code);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        s.setBuiltInZoomControls(true);
        s.setBuiltInZoomControls(true);
        webView.setPageLoadingListener(pageLoadListener);
        builder.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs only on cancel; a plain dismiss leaves the web view alive.
                webView.destroy();
                webView = null;
            }
        });
        if(mode == 2 && ElnoroApplication.screenWidth != 1280){
            // setInitialScale takes a percentage, so mode 2 on screens not 1280 wide starts at
            // 139%.
            webView.setInitialScale(139);
        }
        return contentView;
    }
}
