/*
 * Checks the help page activity. It loads AppConstants.HELP_URL on setup and loads tapped links in
 * its own WebView. Its back button steps back through WebView history, and a file the page asks
 * for is picked with ACTION_GET_CONTENT and handed to the page's callback. History entries are
 * pushed onto ShadowWebView by hand so going back has somewhere to go.
 */
package com.selnolio.incomingcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {
    private static final String LINK = "http://www.helppage.example/faq.html";

    @Test
    public void helpPageKeepsItsLinksAndBackWalksThemBeforeClosing() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(AppConstants.HELP_URL, page.getLastLoadedUrl());
        page.pushEntryToHistory(AppConstants.HELP_URL);

        // Returning true means the client handled the link by loading it in this WebView, which
        // shows as the last loaded URL.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, LINK));
        assertEquals(LINK, page.getLastLoadedUrl());
        page.pushEntryToHistory(LINK);
        // The back button steps back to HELP_URL without finishing. With a single entry left,
        // onBackPressed then finishes.
        activity.findViewById(R.id.button_back).performClick();
        assertEquals(AppConstants.HELP_URL, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileThatThePageAsksForIsPickedAndHandedBack() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        List<Uri> handed = new ArrayList<>();
        // Calls the chooser with handed::add as the callback. The activity must start
        // ACTION_GET_CONTENT with request code 1 and pass the result's data Uri to the callback
        // exactly once.
        shadowOf(web).getWebChromeClient().openFileChooser(handed::add, "image/*", "");

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, handed.size());
        assertEquals(file, handed.get(0));
    }
}
