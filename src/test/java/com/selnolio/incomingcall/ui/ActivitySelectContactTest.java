/*
 * Tests the contact picker built from a cached contact list. setUp writes 31 contacts to the cache
 * file and then starts ActivitySelectContact, which lists them in a FastScrollRecyclerView. The
 * tests check the letter index, the sidebar's drawing and touch jump, and what tapping a row
 * stores in SettingsStore before the picker closes. FakeContacts serves the photo that gets copied
 * into the wallpaper.
 */
package com.selnolio.incomingcall.ui;

import static com.selnolio.incomingcall.TestApp.idle;
import static com.selnolio.incomingcall.TestApp.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalrirel.fastscrollrecyclerview.FastScrollRecyclerView;
import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.FakeContacts;
import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.TestApp;
import com.selnolio.incomingcall.util.CallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectContactTest {
    private ActivitySelectContact activity;
    private FastScrollRecyclerView list;

    /**
     * Every contact points at the same photo URI, and FakeContacts answers it with one image file.
     */
    private static Map<String, String> contact(String name, String number) {
        Map<String, String> contact = new HashMap<>();
        contact.put("name", name);
        contact.put("number", number);
        contact.put("photo", "content://com.android.contacts/contacts/1/display_photo");
        return contact;
    }

    /** Cached contacts, sorted as the splash sorts them: alice0-9, 李四0-9, one without a name, 张三0-9. */
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        FakeContacts.install();
        List<Map<String, String>> contacts = new ArrayList<>();
        String[] names = {"alice", "李四", null, "张三"};
        for (String name : names) {
            // The nameless group adds one row and each other group adds ten, with numbers ending
            // in 0–9.
            for (int i = 0; i < (name == null ? 1 : 10); i++) {
                contacts.add(contact(name == null ? null : name + i, "1380000000" + i));
            }
        }
        CallUtils.writeCacheFile(RuntimeEnvironment.getApplication(), AppConstants.CONTACTS_PATH,
                CallUtils.toJsonString(contacts));
        // The activity is built after the cache is written, so it lists these rows.
        activity = Robolectric.buildActivity(ActivitySelectContact.class).setup().get();
        list = activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void indexHoldsTheFirstRowOfEachLetterAndSkipsNamelessContacts() {
        Map<String, Integer> index = ((ContactAdapter) list.getAdapter()).getSectionMap();
        // With alice at 0–9, 李四 at 10–19 and the nameless contact at 20, 张三 starts at 21. The
        // nameless row gets no letter.
        assertEquals(3, index.size());
        assertEquals(0, (int) index.get("A"));
        assertEquals(10, (int) index.get("L"));
        assertEquals(21, (int) index.get("Z"));
    }

    @Test
    public void sidebarDrawsTheLettersOverTheListAndATouchJumpsToTheLetter() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        assertArrayEquals(new String[] {"A", "L", "Z"}, list.sections);
        ShadowCanvas drawn = shadowOf(canvas);
        // The sidebar's letters are the last texts drawn, so reading backwards gives Z, then L,
        // then A.
        int last = drawn.getTextHistoryCount() - 1;
        assertEquals("Z", drawn.getDrawnTextEvent(last).text);
        assertEquals("A", drawn.getDrawnTextEvent(last - 2).text);

        // The middle of the third slot selects Z, whose first row is 21.
        float y = list.sectionTop + list.itemHeight * 2.5f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.sideBarLeft, y, 0));
        idle(100);
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        assertNotNull(rows.findViewByPosition(21));
        assertNull(rows.findViewByPosition(0));
        assertEquals("张三0", ((TextView) rows.findViewByPosition(21).findViewById(R.id.name)).getText());
    }

    @Test
    public void tappingAContactStoresItAsCallerAndItsPhotoAsWallpaper() {
        // Row 1 is alice1.
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("alice1", store().getCallerName());
        assertEquals("13800000001", store().getCallerNumber());
        assertEquals("自定义", store().getWallpaperName());
        // The wallpaper value is a path to a non-empty file written from the contact's photo.
        assertTrue(new File(store().getWallpaperValue()).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAContactWithoutPhotoClearsTheWallpaperAndClosesThePicker() {
        // Sets a wallpaper first, so the test can see it being cleared.
        store().setWallpaperValue("/sdcard/stars.jpg");
        ((ContactAdapter) list.getAdapter()).contacts.get(1).remove("photo");
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("alice1", store().getCallerName());
        assertNull(store().getWallpaperValue());
        assertTrue(activity.isFinishing());
    }
}
