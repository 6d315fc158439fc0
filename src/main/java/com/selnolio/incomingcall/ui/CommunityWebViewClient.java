/*
 * Keeps link navigation inside the help page's WebView instead of handing links to another app.
 */
package com.selnolio.incomingcall.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the help page's links in the same WebView, so that they join its history and Back walks
 * through them.
 */
public class CommunityWebViewClient extends WebViewClient {

    final Activity activity;

    public CommunityWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells the WebView that the app has handled the URL, so the loadUrl call
        // above is the only load.
        return true;
    }
}
