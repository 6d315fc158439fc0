/*
 * Runs the app headless under Robolectric from the command line. main hands the single test to
 * JUnitCore. The test resolves the launcher activity from the manifest, starts it, and advances
 * the paused main-looper clock so that the splash can start its follow-up activity. It then builds
 * that activity by hand and prints the visible non-empty texts of its window.
 */
package com.selnolio.incomingcall.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a phone's launcher does, with Robolectric as the device: the manifest's
 * MAIN/LAUNCHER activity, its 2 s splash, then the screen that the splash opens, whose activity and
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * The exit code is 0 when the run succeeded and 1 when it failed, and each failure's stack
     * trace goes to stderr.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves the manifest's MAIN/LAUNCHER entry for this package; if no activity matches,
        // info is null and the next line fails.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        Activity splash = Robolectric.buildActivity(activityClass(info.activityInfo.name), launch).setup().get();
        System.out.println("Started " + splash.getClass().getName());
        // Robolectric's main looper only runs posted work when told to, so this advances its clock
        // by 2 s to let the splash's delayed start happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Robolectric records the intent the splash passed to startActivity but does not launch
        // it, so the activity is built and set up here from that intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next)
                .setup().get();
        System.out.println("Opened " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        // The cast is unchecked, so a class name that is not an Activity only fails when
        // buildActivity tries to use it.
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void printTexts(View view) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews print nothing, and a TextView's own children are never visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
