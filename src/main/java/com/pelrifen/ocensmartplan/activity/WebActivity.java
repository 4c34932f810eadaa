/*
 * Shows a web page in a WebView, with the title and address passed as the "title" and "url"
 * extras. The login screen uses it to show the user agreement.
 */
package com.pelrifen.ocensmartplan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;

/**
 * 网页显示（用户协议、隐私政策）
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        StatusBarStyle.statusBarLightMode(this);
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backbt).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webview);
        // With a WebViewClient set, links followed inside the page load in this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
