/*
 * Opens the page named by the "loadUrl" extra in a WebView and shows the "title" extra in a title
 * view. onCreate reads the extras before binding views and setting up the WebView, because
 * setupWebView uses title and url at once. The chrome and page clients only forward to their super
 * methods.
 */
package com.torveren.videoconvert.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torveren.videoconvert.R;

public class WebviewActivity extends Activity {

    private WebView webView;
    private String url;
    private String title;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容视图
        setContentView(R.layout.activity_webview);

        readIntentExtras();
        bindViews();
        setupWebView();
    }


    ///////////私有方法/////////////////

    private void bindViews(){
        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * A missing Intent, extras bundle or key leaves the field null, and setupWebView passes it on
     * unchanged.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                title = extras.getString("title");
                url = extras.getString("loadUrl");
            }
        }
    }

    private void setupWebView(){
        titleView.setText(title);

        // Its override only forwards to super, so loading progress is not shown anywhere.
        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                super.onProgressChanged(view,newProgress);
            }
        };
        webView.setWebChromeClient(wcc);
        webView.loadUrl(url);
        //设置WebViewClient之后，所有的点击链接都会在webview中执行，而不会启动外部浏览器
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
