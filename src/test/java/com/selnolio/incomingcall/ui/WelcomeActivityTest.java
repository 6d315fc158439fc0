/*
 * Tests the splash screen. It writes the device contacts to the contacts cache file in a fixed
 * order and starts ActivitySetting after 2000 of idle time. Leaving early means nothing is
 * started. FakeContacts.install provides the three contacts the first test expects.
 */
package com.selnolio.incomingcall.ui;

import static com.selnolio.incomingcall.TestApp.await;
import static com.selnolio.incomingcall.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.FakeContacts;
import com.selnolio.incomingcall.TestApp;
import com.selnolio.incomingcall.util.CallUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashCachesTheSortedContactsAndOpensSettingsAfterTwoSeconds() throws Exception {
        TestApp.reset();
        FakeContacts.install();
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The test polls until the file exists rather than reading it at once, since it need not
        // be written yet when setup returns.
        await(() -> CallUtils.readCacheFile(splash, AppConstants.CONTACTS_PATH) != null);
        List<Map<String, Object>> contacts =
                CallUtils.parseJsonList(CallUtils.readCacheFile(splash, AppConstants.CONTACTS_PATH));
        // The expected order is alice, then 李四, then 张三. A contact without a number gives null,
        // and one with a photo carries its display_photo content Uri.
        assertEquals(3, contacts.size());
        assertEquals("alice", contacts.get(0).get("name"));
        assertEquals("+8613800000000", contacts.get(0).get("number"));
        assertEquals("李四", contacts.get(1).get("name"));
        assertNull(contacts.get(1).get("number"));
        assertEquals("张三", contacts.get(2).get("name"));
        assertEquals("01012345678", contacts.get(2).get("number"));
        assertEquals("content://com.android.contacts/contacts/1/display_photo", contacts.get(2).get("photo"));

        // Nothing is started at 1900 of idle time, but ActivitySetting is started by 2000 and the
        // splash finishes.
        idle(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(100);
        assertEquals(ActivitySetting.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoSettings() throws Exception {
        TestApp.reset();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Finishing and destroying after 1000 must drop the pending launch, so nothing is started
        // in the next 2000.
        idle(1000);
        splash.get().finish();
        splash.pause().stop().destroy();
        idle(2000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
