/*
 * Displays a special-detail page fetched by the "id" extra, or leaves for a room or the home
 * screen when the detail's html field is a room link, and records how long the page was viewed.
 * onCreate sets up the WebView and stamps the start time. onStart fetches the detail on a
 * background executor through loadSpecialDetail and handles the result on the UI thread.
 * onBackPressed stamps the end time, adds the record to the shared LogReporter report and saves it
 * on a new thread, and onDestroy tears the WebView down through releaseWebView. pageRecord is
 * created in onCreate, so onStart and onBackPressed rely on that having run.
 */
package com.elnoro.zhuawawa.ui;

import bolts.Continuation;
import bolts.Task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.LogReporter;
import com.elnoro.zhuawawa.base.FcActivity;
import com.elnoro.zhuawawa.bean.SpecialDetailBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.concurrent.Callable;

/**
 * Shows the HTML of the special detail named by the "id" extra, or opens a game room when that
 * HTML field holds a elnoro room link. pageRecord tracks how long the page was viewed.
 */
public class WebViewActivity extends FcActivity {

    private WebView webView;
    private LogReporter.SubjectRecord pageRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_layout);
        pageRecord = new LogReporter.SubjectRecord();
        // Times are whole seconds (milliseconds divided by 1000), the same unit endTime gets in
        // onBackPressed, so a ninety-second view spans, for example, 1000 to 1090.
        pageRecord.startTime = System.currentTimeMillis() / 1000;


        webView = (WebView) findViewById(R.id.webview);
        // A transparent background lets the layout behind the WebView show through wherever the
        // page draws none.
        int color = getResources().getColor(R.color.transparent);
        webView.setBackgroundColor(color);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages get no local file access; content arrives as HTML strings and the links they open.
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true); // 是否允许缩放

        // Because the override calls loadUrl itself and returns true, every link followed inside
        // the page opens in this same WebView rather than being handed to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.log("WebViewActivity url ==" + url);

                view.loadUrl(url);
                return true;//返回true
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.log("WebViewActivity", "onStart");

        // onStart runs each time the activity returns to the foreground, so the fetch and the
        // render or redirect are repeated, and pageRecord.id is set again from the same extra.
        String id = getIntent().getStringExtra("id");
        pageRecord.id = id;
        // The continuation runs on Task.UI_THREAD_EXECUTOR, which the WebView, Toast and
        // startActivity calls below need.
        loadSpecialDetail(id).continueWith(new Continuation<SpecialDetailBean, Object>() {


            @Override
            public Object then(Task<SpecialDetailBean> task) throws Exception {
                LogUtil.log("WebViewActivity  onStart  url==" + task.getResult().html);

                pageRecord.title = task.getResult().title;

                Uri uri = Uri.parse(task.getResult().html);

                // The html field doubles as a deep link. Only scheme elnoro with path /room opens
                // a room; anything else is rendered as HTML.
                if (uri != null && "elnoro".equals(uri.getScheme()) && "/room".equals(uri.getPath())) {


                    // Only CountManager modes 0 and 4 enter the room; the roomid, hostid and
                    // vm_roomid query parameters pass through as extras of the same names, and a
                    // missing parameter becomes a null extra.
                    if (CountManager.getInstance().getMode() == 0 || CountManager.getInstance().getMode() == 4) {

                        Intent intent = new Intent(WebViewActivity.this, PlayActivity.class);
                        String roomid = uri.getQueryParameter("roomid");
                        String hostid = uri.getQueryParameter("hostid");
                        String virtualRoomId = uri.getQueryParameter("vm_roomid");

                        intent.putExtra("roomid", roomid);
                        intent.putExtra("hostid", hostid);
                        intent.putExtra("vm_roomid", virtualRoomId);
                        startActivity(intent);

                        // Finishing here skips onBackPressed, so this path adds no page record to
                        // the report.
                        finish();
                        LogUtil.log("WebViewActivity  onStart  enter room");

                    } else {
                        // Other modes show a toast and open HomeActivity with extras asking for
                        // the account config screen, then finish.
                        Toast.makeText(WebViewActivity.this, R.string.scavenging_landing, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(WebViewActivity.this, HomeActivity.class);
                        intent.putExtra("activity", "configActivity");
                        intent.putExtra("name", "account");
                        startActivity(intent);
                        finish();
                        LogUtil.log("WebViewActivity  onStart  enter room");

                    }

                } else {
                    // With a null base URL the html string is rendered directly as UTF-8
                    // text/html.
                    webView.loadDataWithBaseURL(null, task.getResult().html, "text/html", "utf-8", null);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Wraps the blocking ApiService.getSpecialDetail call in a Bolts task on the background
     * executor; an exception thrown there leaves the task faulted instead of reaching the UI
     * thread.
     */
    private Task<SpecialDetailBean> loadSpecialDetail(final String id) {

        return Task.call(new Callable<SpecialDetailBean>() {

            @Override
            public SpecialDetailBean call() throws Exception {
                return fetchDetail();
            }

            public SpecialDetailBean fetchDetail() throws Exception {
                return ApiService.getSpecialDetail(id);
            }

        }, Task.BACKGROUND_EXECUTOR);

    }

    @Override
    public void onBackPressed() {
        LogUtil.log("WebViewActivity onBackPressed");

        pageRecord.endTime = System.currentTimeMillis() / 1000;

        final LogReporter reporter = LogReporter.getInstance();
        // The record joins the shared report on the main thread, while saveReport runs on a fresh
        // thread so saving does not hold up leaving the page.
        reporter.getReport().getSubjects().add(pageRecord);

        new Thread(new Runnable() {
            @Override
            public void run() {
                reporter.saveReport(reporter.getReport());
            }
        }).start();

        super.onBackPressed();
    }

    /**
     * Clears history and cache, removes the view from its parent and destroys it, then drops the
     * reference. A second call does nothing because the field is nulled.
     */
    public void releaseWebView() {
        //清除缓存
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }
}
