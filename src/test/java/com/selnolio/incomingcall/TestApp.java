/*
 * Test helpers shared by several test classes. reset swaps the app's singletons for ones built on
 * the current test's application. idle and await move Robolectric's main looper forward, with
 * await also giving real threads time to run. mediaSite serves files from MEDIA and routes all
 * HTTP through it. exits and assertExits run code with System.exit turned into an exception.
 */
package com.selnolio.incomingcall;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnolio.incomingcall.download.DownloadDBHelper;
import com.selnolio.incomingcall.download.LocalDatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import mediasite.MediaServer;

/**
 * What the tests share: fresh singletons for each test's application, the clock, the media
 * stand-in and a trap for System.exit.
 */
public class TestApp {
    /**
     * A relative path, resolved against the JVM's working directory.
     */
    public static final File MEDIA = new File("stubs/media/files");

    /** The app keeps its first context in singletons; each test starts with its own application. */
    public static void reset() throws Exception {
        // Clearing the field makes the next getInstance build the store on the current test's
        // application.
        setStatic(SettingsStore.class, "instance", null);
        setStatic(LocalDatabaseHelper.class, "_instance", null);
        LocalDatabaseHelper.init(RuntimeEnvironment.getApplication());
        Constructor<DownloadDBHelper> db = DownloadDBHelper.class.getDeclaredConstructor();
        db.setAccessible(true);
        // The constructor is private, so reflection is used to create an instance and set it
        // straight into the static field.
        setStatic(DownloadDBHelper.class, "_INSTANCE", db.newInstance());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField only sees fields declared on that exact class. A renamed field throws
        // NoSuchFieldException and fails reset loudly.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static SettingsStore store() {
        return SettingsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void idle(long millis) {
        // Advances the looper clock by the given time and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads and the main looper run until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep each, about 10 s plus idle time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // The looper is drained before each check so that callbacks posted to the main thread
            // can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The shadow looper does not run real background threads, so the real sleep gives them
            // time.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the media stand-in and points this JVM's HTTP at it as a proxy. */
    public static ServerSocket mediaSite() throws Exception {
        // Port 0 lets the OS pick a free port, and the chosen one is read back below.
        ServerSocket server = MediaServer.start(0, MEDIA);
        // These JVM-wide properties make HttpURLConnection send every plain-http request to the
        // local server, so URLs with any host name are answered from MEDIA.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    public static byte[] media(String name) throws Exception {
        return Files.readAllBytes(new File(MEDIA, "media/" + name).toPath());
    }

    /** Waits until the file holds exactly these bytes. */
    public static void awaitBytes(File file, byte[] expected) throws Exception {
        await(() -> {
            try {
                // A missing file, a partly written file or a read error all count as not yet done.
                return file.isFile() && Arrays.equals(Files.readAllBytes(file.toPath()), expected);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Runs the action, trapping System.exit; tells whether it was called. */
    public static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission check except exit, so the action otherwise runs as normal.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops Runtime.exit before the JVM halts. The exception then
                // unwinds out of the action.
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            return false;
        } catch (ExitTrapped expected) {
            return true;
        } finally {
            // The previous manager comes back even when the action throws some other exception,
            // which still propagates.
            System.setSecurityManager(previous);
        }
    }

    public static void assertExits(Runnable action) {
        assertTrue("no exit", exits(action));
    }

    /**
     * A dedicated type, so only the trapped exit is caught and other SecurityExceptions pass
     * through.
     */
    static class ExitTrapped extends SecurityException {
    }
}
