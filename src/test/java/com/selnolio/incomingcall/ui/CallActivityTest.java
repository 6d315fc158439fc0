/*
 * Exercises the incoming-call screen: ringing, caller display, answering, declining, the keypad,
 * the ways out and the toggle icons. setUp resets shared state and makes every media source report
 * a 60000 ms duration. It also registers a proximity sensor with a maximum range of 5 and writes a
 * one-contact JSON list to the contacts cache file. With that list, an activity built by start()
 * shows 张三 when the store names no caller. Gestures are fed as raw MotionEvents through drag and
 * touchKey, and ways out are checked with TestApp's assertExits and exits helpers.
 */
package com.selnolio.incomingcall.ui;

import static com.selnolio.incomingcall.TestApp.assertExits;
import static com.selnolio.incomingcall.TestApp.exits;
import static com.selnolio.incomingcall.TestApp.idle;
import static com.selnolio.incomingcall.TestApp.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolio.incomingcall.AppConstants;
import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.TestApp;
import com.selnolio.incomingcall.util.CallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * Kept so the answering test can send readings from this same sensor to the listeners
     * registered with the SensorManager.
     */
    private Sensor proximity;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Every data source gets a 60000 ms duration and no prepare delay. Without a provider,
        // ShadowMediaPlayer rejects setDataSource for sources it has no info for, such as the file
        // paths used below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Context app = RuntimeEnvironment.getApplication();
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The answering test sends 0 and then this maximum, 5, and expects the screen to hide and
        // then show again.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
        Map<String, String> contact = new HashMap<>();
        contact.put("name", "张三");
        contact.put("number", "01012345678");
        // Written with the same CallUtils helpers the app reads with: a JSON list holding one name
        // and number map.
        CallUtils.writeCacheFile(app, AppConstants.CONTACTS_PATH,
                CallUtils.toJsonString(Collections.singletonList(contact)));
    }

    private CallActivity start() {
        return Robolectric.buildActivity(CallActivity.class).setup().get();
    }

    private static String text(CallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags the button up by dp and lets go. */
    private static void drag(View button, int dp) {
        // Converts dp to pixels with the screen density and ends that far above y 500. For
        // example, 110 dp at density 1 ends at y 390. x stays at 10, and DOWN, MOVE and UP carry
        // event times 0, 10 and 20.
        float up = 500 - dp * button.getResources().getDisplayMetrics().density;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, up, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, up, 0));
    }

    private static void touchKey(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Tells which drawable an ImageView shows by the resource id Robolectric recorded when the
     * drawable was created.
     */
    private static int resourceOf(CallActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callScreenShowsCallerClockWallpaperAndFontAndRingsWithTheBundledTone() {
        CallActivity activity = start();
        assertEquals("张三", text(activity, R.id.nameText));
        assertEquals("01012345678", text(activity, R.id.numberText));
        // Two-digit clock with a 上午 or 下午 prefix and an hour starting with 0 or 1, e.g. 下午03:07.
        assertTrue(text(activity, R.id.clockText).matches("(上午|下午)[01]\\d:\\d\\d"));
        BitmapDrawable background = (BitmapDrawable) activity.backgroundView.getBackground();
        assertNotNull(background.getBitmap());
        ShadowMediaPlayer ringtone = shadowOf(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());
        assertTrue(activity.mediaPlayer.isLooping());
        TextView name = activity.findViewById(R.id.nameText);
        // The name's typeface must come from a font file whose path ends in Miui-Regular.ttf.
        assertTrue(shadowOf(name.getTypeface()).getFontDescription().getFamilyName().endsWith("Miui-Regular.ttf"));

        // The name starts invisible and appears after 1700 of idle time, together with the middle
        // and top layers.
        assertEquals(View.INVISIBLE, name.getVisibility());
        idle(1700);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.VISIBLE, activity.middleLayer.getVisibility());
        assertEquals(View.VISIBLE, activity.topLayer.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedCallerWallpaperFileAndRingtoneAreUsed() {
        store().setCallerName("老板");
        store().setCallerNumber("13800138000");
        store().setRingtoneValue("/sdcard/ring.mp3");
        store().setWallpaperValue(new File(TestApp.MEDIA, "media/stars.jpg").getAbsolutePath());
        CallActivity activity = start();
        // Reads one pixel of the decoded background and checks its blue channel against 0x2b, with
        // a tolerance of 3.
        int corner = ((BitmapDrawable) activity.backgroundView.getBackground()).getBitmap().getPixel(5, 5);
        assertEquals(0x2b, Color.blue(corner), 3);
        assertEquals("老板", text(activity, R.id.nameText));
        assertEquals("13800138000", text(activity, R.id.numberText));
        // The ringtone path need not exist, because the shadow player only records it as its data
        // source, and the provider set in setUp answers for it.
        assertEquals(DataSource.toDataSource("/sdcard/ring.mp3"), shadowOf(activity.mediaPlayer).getDataSource());
    }

    @Test
    public void answeringStopsTheRingtoneAndStartsTimerDotsButtonsVoiceAndProximity() {
        store().setVoiceValue("/sdcard/hello.mp3");
        CallActivity activity = start();
        MediaPlayer ringtone = activity.mediaPlayer;
        // A 110 dp drag answers the call. The ringtone player is released (END state), and
        // mediaPlayer is replaced by a new player started on the stored voice file.
        drag(activity.answerButton, 110);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        ShadowMediaPlayer voice = shadowOf(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, voice.getState());
        assertEquals(DataSource.toDataSource("/sdcard/hello.mp3"), voice.getDataSource());
        assertEquals(View.GONE, activity.middleLayer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomButtonsLayer).getVisibility());
        assertEquals(View.VISIBLE, activity.rowZero.getVisibility());
        idle(1000);
        // After 1000 of idle time the timer reads 00:01 and the second dot is lit.
        assertEquals("00:01", activity.timerText.getText().toString());
        assertEquals(R.drawable.cache_ic_stk_dot_on, resourceOf(activity, R.id.dot2Icon));
        // The dots light in turn, so the loop polls every 250 for up to 16 steps, at most 4000 in
        // all, until the fourth dot is on.
        boolean allDots = false;
        for (int i = 0; i < 16 && !allDots; i++) {
            idle(250);
            allDots = resourceOf(activity, R.id.dot4Icon) == R.drawable.cache_ic_stk_dot_on;
        }
        assertTrue(allDots);

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A reading of 0 hides the whole root view, and the maximum, 5, shows it again.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertEquals(View.INVISIBLE, activity.rootView.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertEquals(View.VISIBLE, activity.rootView.getVisibility());
    }

    @Test
    public void declineDragEndsTheCallAndAShortDragSpringsBack() {
        CallActivity activity = start();
        // A 50 dp drag is too short: after 300 of idle time the middle layer is back at
        // translation 0 and nothing finishes. A 110 dp drag ends the call.
        drag(activity.declineButton, 50);
        idle(300);
        assertEquals(0f, activity.middleLayer.getTranslationY(), 0.01f);
        assertFalse(activity.isFinishing());

        assertExits(() -> drag(activity.declineButton, 110));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keypadComesInTypesDigitsAndGoesAway() {
        CallActivity activity = start();
        // The left button brings the keypad in over 1000 of idle time and hides rowZero.
        activity.findViewById(R.id.leftButton).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, activity.keypadLayer.getVisibility());
        assertEquals(View.GONE, activity.rowZero.getVisibility());

        // 17 presses in all. The name text shows a dot and then only the last 15 characters, while
        // its tag keeps all 17.
        int[] keys = {R.id.key1Btn, R.id.key2Btn, R.id.key3Btn, R.id.key4Btn, R.id.key5Btn, R.id.key6Btn,
                R.id.key7Btn, R.id.key8Btn, R.id.key9Btn, R.id.key0Btn, R.id.starKeyBtn, R.id.hashKeyBtn,
                R.id.key1Btn, R.id.key2Btn, R.id.key3Btn, R.id.key4Btn, R.id.key5Btn};
        for (int key : keys) {
            touchKey(activity.findViewById(key));
        }
        TextView name = activity.findViewById(R.id.nameText);
        assertEquals(".34567890*#12345", name.getText().toString());
        assertEquals("1234567890*#12345", name.getTag());
        assertEquals(View.GONE, activity.middleLayer.getVisibility());

        activity.findViewById(R.id.rightButton).performClick();
        idle(1000);
        assertEquals(View.GONE, activity.keypadLayer.getVisibility());
        assertEquals(View.VISIBLE, activity.rowZero.getVisibility());
    }

    @Test
    public void bottomAndCloseIconsBackTwiceAndTheTimerEndTheCall() throws Exception {
        CallActivity activity = start();
        // Each of these two icons exits by itself.
        assertExits(() -> activity.findViewById(R.id.bottomButtonIcon).performClick());
        assertExits(() -> activity.findViewById(R.id.closeIcon).performClick());

        // Thread.sleep is real time, and 2100 ms lets the first press lapse. The next press then
        // counts as a first press again, and only the one after it exits.
        activity.onBackPressed();
        Thread.sleep(2100);
        assertFalse(exits(activity::onBackPressed));
        assertExits(activity::onBackPressed);

        // Once answered, the call ends by itself after 59000 and no later than 60000 of idle time.
        drag(activity.answerButton, 110);
        assertFalse(exits(() -> idle(59000)));
        assertExits(() -> idle(1000));
    }

    @Test
    public void smsRemindAndMessageIconsToggle() {
        CallActivity activity = start();
        // Each icon flips its selected state on every click.
        for (View icon : new View[] {activity.smsIcon, activity.remindIcon, activity.messageIcon}) {
            icon.performClick();
            assertTrue(icon.isSelected());
            icon.performClick();
            assertFalse(icon.isSelected());
        }
    }
}
