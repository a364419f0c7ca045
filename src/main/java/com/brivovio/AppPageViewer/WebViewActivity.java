package com.brivovio.AppPageViewer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovio.R;

/**
 * Opened by links of the form com.brivovio.web://url?http://...; shows the address after "url?".
 */
public class WebViewActivity extends NavBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("", toolbar);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Keeps pages and redirects inside this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getData().getQuery());
    }
}
