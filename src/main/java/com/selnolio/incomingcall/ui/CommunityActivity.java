/*
 * Shows the help page at AppConstants.HELP_URL in a WebView with JavaScript on; the back arrow and
 * the back key both walk the page history before the activity closes. When the page asks for a
 * file, the WebChromeClient keeps the upload callback and opens the system content picker under
 * request code 1, and onActivityResult then answers that callback once and clears it. onCreate
 * also asks the Umeng agents to refresh their online config and to check for an update.
 */
package com.selnolio.incomingcall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.View;

import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class CommunityActivity extends Activity {

    private WebView webView;
    private ImageView backButton;
    private Context context;
    private ValueCallback<Uri> filePathCallback;

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, CommunityActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && this.filePathCallback != null) {
            // A cancelled pick or missing data still answers with null, so the page is not left
            // waiting on the callback.
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            this.filePathCallback.onReceiveValue(result);
            // Clearing the field means a later result with code 1 is not delivered to a callback
            // that was already answered.
            this.filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first; the activity finishes only when the WebView
        // has nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        MobclickAgent.updateOnlineConfig(context);
        UmengUpdateAgent.update(this);

        setContentView(R.layout.activity_community);

        backButton = (ImageView) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(AppConstants.HELP_URL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CommunityWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            // The page asks for a file: the callback waits for the pick under request code 1.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is accepted, but only openable content, so the returned URI can be
                // read as a stream.
                intent.setType("*/*");
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
