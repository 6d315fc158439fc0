/*
 * Drives the settings screen under Robolectric. Each test taps a setting button, picks an entry
 * from the drawer list, then checks the SettingsStore and the labels on screen. setUp resets
 * shared state through TestApp and takes a ServerSocket from TestApp.mediaSite() before the
 * activity is built, and tearDown closes it. Entries whose map carries a url are checked by
 * waiting until the cached copy holds the bytes of the named media file. Progress is driven by
 * posting StringIntPair events straight to the default EventBus.
 */
package com.selnolio.incomingcall.ui;

import static com.selnolio.incomingcall.TestApp.await;
import static com.selnolio.incomingcall.TestApp.awaitBytes;
import static com.selnolio.incomingcall.TestApp.idle;
import static com.selnolio.incomingcall.TestApp.media;
import static com.selnolio.incomingcall.TestApp.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.SettingsStore;
import com.selnolio.incomingcall.TestApp;
import com.selnolio.incomingcall.model.StringIntPair;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    private ActivitySetting activity;
    /**
     * Kept only so tearDown can close it; setUp obtains a fresh one for every test.
     */
    private ServerSocket site;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, because the first test asserts labels straight after
        // setup and must not see choices left by an earlier test.
        TestApp.reset();
        site = TestApp.mediaSite();
        activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        site.close();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * DrawerLayout's slide advances in computeScroll, which is normally driven by drawing, so the
     * loop calls it by hand between idle steps: 40 steps of 25 give 1000 of idle time for the
     * drawer to open or close.
     */
    private void settleDrawer() {
        for (int i = 0; i < 40; i++) {
            idle(25);
            activity.drawer.computeScroll();
        }
    }

    /** Opens the button's list and taps the entry at position; returns the tapped entry. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> choose(int button, int position) {
        // No settleDrawer here: the entry is tapped as soon as the list is filled, without waiting
        // for the drawer to finish opening.
        activity.findViewById(button).performClick();
        // The clicked view is null, so this works only while the list's click handling needs just
        // the position and id.
        activity.list.performItemClick(null, position, position);
        return (Map<String, Object>) activity.list.getAdapter().getItem(position);
    }

    /**
     * Rebuilds the path the downloaded file must have: the external cache dir, then
     * String.hashCode of the entry's url, then the extension. A url hashing to 12345 with .jpg
     * gives 12345.jpg, and a negative hash keeps its minus sign. The tests also compare this path
     * with the stored value, so a different naming scheme fails them.
     */
    private File cached(Map<String, Object> entry, String extension) {
        return new File(activity.getExternalCacheDir(), ((String) entry.get("url")).hashCode() + extension);
    }

    /**
     * The overlay is checked first because it must already be visible right after the tap. The
     * test then waits for the file to hold exactly the media bytes, and only after that for the
     * overlay to hide.
     */
    private void awaitDownload(File file, String name) throws Exception {
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        awaitBytes(file, media(name));
        await(() -> activity.loadingContainer.getVisibility() == View.GONE);
    }

    @Test
    public void showsTheFiveCurrentChoicesAndTheAnimatedHelp() {
        assertEquals("3秒", text(R.id.text_timed));
        assertEquals("随机", text(R.id.text_caller));
        assertEquals("默认", text(R.id.text_wallpaper));
        assertEquals("MIUI V6", text(R.id.text_alarm_song));
        assertEquals("静音", text(R.id.text_voice));
        // The help icon's background animation must already be running straight after setup.
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.help).getBackground()).isRunning());

        activity.findViewById(R.id.help).performClick();
        assertEquals(CommunityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void delayListMarksTheCurrentEntryAndStoresTheTappedOne() {
        activity.findViewById(R.id.button_timing).performClick();
        settleDrawer();
        assertTrue(activity.drawer.isDrawerOpen(activity.drawerContent));
        @SuppressWarnings("unchecked")
        Map<String, Object> current = (Map<String, Object>) activity.list.getAdapter().getItem(0);
        assertEquals("3秒", current.get("name"));
        assertEquals(R.drawable.check, current.get("image"));

        // Tapping entry 1 closes the drawer and detaches the adapter. It stores both the name and
        // the value, which is the string 10000 for 10秒.
        activity.list.performItemClick(null, 1, 1);
        settleDrawer();
        assertFalse(activity.drawer.isDrawerOpen(activity.drawerContent));
        assertNull(activity.list.getAdapter());
        assertEquals("10秒", store().getTimingName());
        assertEquals("10000", store().getTimingValue());
        assertEquals("10秒", text(R.id.text_timed));
    }

    @Test
    public void presetCallerDownloadsThePictureAndStoresNameNumberAndWallpaper() throws Exception {
        // Position 2 is a preset caller with a picture url. Choosing it also sets the wallpaper,
        // under the same name, to the cached picture's path.
        Map<String, Object> entry = choose(R.id.button_caller, 2);
        File picture = cached(entry, ".jpg");
        awaitDownload(picture, "boss.jpg");
        SettingsStore store = store();
        assertEquals("老板", store.getCallerName());
        assertEquals("13800138000", store.getCallerNumber());
        assertEquals("老板", store.getWallpaperName());
        assertEquals(picture.getAbsolutePath(), store.getWallpaperValue());
        assertEquals("老板", text(R.id.text_caller));
    }

    @Test
    public void randomCallerClearsCallerAndWallpaperAndContactsOpenThePicker() {
        // These values are set first so the random entry has a caller name and a wallpaper to
        // clear.
        store().setCallerName("老板");
        store().setWallpaperName("老板");
        store().setWallpaperValue("/x.jpg");
        choose(R.id.button_caller, 0);
        assertEquals("随机", store().getCallerName());
        assertNull(store().getCallerNumber());
        assertEquals("默认", text(R.id.text_wallpaper));
        assertNull(store().getWallpaperValue());

        // Position 1 opens ActivitySelectContact instead of storing a caller.
        choose(R.id.button_caller, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySelectContact.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wallpaperWithUrlIsDownloadedAndStoredAndDefaultClearsIt() throws Exception {
        // Wallpaper position 1 has a url; position 0 (默认) later resets the name and sets the
        // stored path to null.
        Map<String, Object> entry = choose(R.id.button_wallpaper, 1);
        File picture = cached(entry, ".jpg");
        awaitDownload(picture, "stars.jpg");
        assertEquals("星空", store().getWallpaperName());
        assertEquals(picture.getAbsolutePath(), store().getWallpaperValue());
        assertEquals("星空", text(R.id.text_wallpaper));

        choose(R.id.button_wallpaper, 0);
        assertEquals("默认", store().getWallpaperName());
        assertNull(store().getWallpaperValue());
    }

    @Test
    public void ringtoneWithUrlIsDownloadedAndOneWithoutClearsIt() throws Exception {
        Map<String, Object> entry = choose(R.id.button_alarm_song, 1);
        File song = cached(entry, ".mp3");
        awaitDownload(song, "morning.mp3");
        assertEquals("清晨", store().getRingtoneName());
        assertEquals(song.getAbsolutePath(), store().getRingtoneValue());

        // Entry 0 has no url. Its name is stored but the value becomes null, and the label follows
        // the new name.
        choose(R.id.button_alarm_song, 0);
        assertEquals("MIUI V6", store().getRingtoneName());
        assertNull(store().getRingtoneValue());
        assertEquals("MIUI V6", text(R.id.text_alarm_song));
    }

    @Test
    public void voiceIsDownloadedAndStored() throws Exception {
        Map<String, Object> entry = choose(R.id.button_voice, 1);
        File voice = cached(entry, ".mp3");
        awaitDownload(voice, "hello.mp3");
        assertEquals("问候", store().getVoiceName());
        assertEquals(voice.getAbsolutePath(), store().getVoiceValue());
        assertEquals("问候", text(R.id.text_voice));
    }

    /**
     * The int in each StringIntPair drives the overlay: 42 is drawn as 42%, -1 hides the overlay
     * and 100 hides it too. The string part is not checked.
     */
    @Test
    public void progressEventsMoveTheCircleAndHideItAtTheEndOrOnError() {
        activity.loadingContainer.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new StringIntPair("u", 42));
        // A Canvas over a real bitmap lets ShadowCanvas record drawn text, and the last recorded
        // text is the percentage.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.progressView.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        assertEquals("42%", shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text);

        EventBus.getDefault().post(new StringIntPair("u", -1));
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        activity.loadingContainer.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new StringIntPair("u", 100));
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
    }

    @Test
    public void tappingTheGestureAreaOpensTheCallAfterTheStoredDelay() {
        // The tap hides the drawer at once. The two idle calls then pin the launch of CallActivity
        // after 900 and no later than 1100 of idle time, and the settings activity finishes as it
        // launches.
        activity.findViewById(R.id.gesture).performClick();
        assertEquals(View.GONE, activity.drawer.getVisibility());
        idle(900);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        idle(200);
        assertEquals(CallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
