/*
 * Shows a web page on a titled screen. The title and address come from the intent extras "title"
 * and "weblink", the title bar's left control finishes the activity, and the web view is released
 * on destroy.
 */
package com.garlara.emojipro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlara.baselib.activity.BaseActivity;
import com.garlara.baselib.view.BaseWebView;
import com.garlara.baselib.view.TitleBar;
import com.garlara.emojipro.R;

/*
 * 普通的Web页面：通过 webview 加载页面，不进行任务处理
 */
public class NormalWebActivity extends BaseActivity {
    private BaseWebView webView;

    private TitleBar titleBar;

    private String url;

    private void initWebViews() {
        webView = findViewById(R.id.webview);
        titleBar = findViewById(R.id.title_bar);
    }

    private void loadPage() {
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("weblink");
        titleBar.setTitle(title);
        webView.loadUrl(url);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //监听页面加载完成事件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initWebViews();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released and nulled once, so a later pass through this method skips it.
        if (webView != null) {
            webView.release();
            webView = null;
        }
    }
}
