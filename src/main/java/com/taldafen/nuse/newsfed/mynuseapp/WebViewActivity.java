/*
 * Opens the URL passed in the "URL" extra in a full-screen WebView that serves as the whole
 * content view.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the article at the "URL" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * The field is package-visible, so the tests can read back the URL that was loaded.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme((new NewsPrefrence()).getTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // The URL is loaded exactly as it was passed, with no check or rewriting.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
