/*
 * Tests the download stack against the local media site. Single tasks are checked for how they
 * store three byte ranges in DownloadDBHelper and post progress over EventBus. HttpDownloadTool is
 * checked for pausing and resuming from stored ranges. DownloadQueue is checked for refusing
 * duplicate URLs and running one task at a time. Progress events are gathered in events, and
 * listener callbacks in per-test order lists. The tests poll with TestApp.await because the
 * downloads run on real threads.
 */
package com.selnolio.incomingcall.download;

import static com.selnolio.incomingcall.TestApp.await;
import static com.selnolio.incomingcall.TestApp.awaitBytes;
import static com.selnolio.incomingcall.TestApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolio.incomingcall.TestApp;
import com.selnolio.incomingcall.model.StringIntPair;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String SITE = "http://www.helppage.example/media/";
    /**
     * Synchronized because events can arrive from download threads while the test thread reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket site;
    private String dir;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        site = TestApp.mediaSite();
        dir = RuntimeEnvironment.getApplication().getExternalCacheDir().getAbsolutePath();
        // EventBus finds this object's public onEvent methods, so onEvent below receives every
        // StringIntPair posted while the test runs.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        site.close();
    }

    public void onEvent(StringIntPair event) {
        // Stored as "url percent", so "…/morning.mp3 100" means that URL reached 100.
        events.add(event.label + " " + event.count);
    }

    /**
     * Adds up the completed bytes of every stored range for the URL. This equals the file length
     * once every range is finished.
     */
    private static long saved(String url) {
        long sum = 0;
        for (DownloadInfo info : DownloadDBHelper.getInstance().getInfos(url)) {
            sum += info.getCompeleteSize();
        }
        return sum;
    }

    @Test
    public void taskFetchesTheFileInThreeStoredRangesAndPostsProgressToHundred() throws Exception {
        String url = SITE + "morning.mp3";
        new DownloadTask(dir, "morning.mp3", url).start();
        byte[] expected = media("morning.mp3");
        awaitBytes(new File(dir, "morning.mp3"), expected);
        // File bytes can be complete before the final progress and database writes, so the test
        // also waits for the 100 event and for the stored total.
        await(() -> events.contains(url + " 100") && saved(url) == expected.length);
        assertEquals(url + " 0", events.get(0));

        List<DownloadInfo> ranges = new ArrayList<>(DownloadDBHelper.getInstance().getInfos(url));
        // getInfos gives no order the test relies on, so the ranges are sorted by thread id first.
        ranges.sort(Comparator.comparingInt(DownloadInfo::getThreadId));
        assertEquals(3, ranges.size());
        // End positions are inclusive. The ranges must start at 0, each begin one past the
        // previous end, and finish at length − 1.
        assertEquals(0, ranges.get(0).getStartPos());
        assertEquals(ranges.get(0).getEndPos() + 1, ranges.get(1).getStartPos());
        assertEquals(ranges.get(1).getEndPos() + 1, ranges.get(2).getStartPos());
        assertEquals(expected.length - 1, ranges.get(2).getEndPos());
    }

    @Test
    public void pausedRangeKeepsItsProgressAndAToolStartedLaterResumesFromIt() throws Exception {
        String url = SITE + "hello.mp3";
        byte[] expected = media("hello.mp3");
        AtomicLong first = new AtomicLong();
        // The array lets the listener reach the tool it is passed to before that constructor has
        // returned.
        HttpDownloadTool[] tool = new HttpDownloadTool[1];
        // With thread count 1, the listener gets each chunk's size and pauses the tool on the
        // first one, so only part of the file is stored.
        tool[0] = new HttpDownloadTool(1, url, dir, "hello.mp3", (thread, u, size) -> {
            first.addAndGet(size);
            tool[0].pause();
        });
        // ready comes before start; the later tool shows that ready loads the file size and the
        // completed bytes from the stored range.
        tool[0].ready();
        tool[0].start();
        // Waits until the database holds exactly what the listener saw, so the second tool resumes
        // from a settled point.
        await(() -> first.get() > 0 && saved(url) == first.get());
        assertTrue(first.get() < expected.length);

        AtomicLong rest = new AtomicLong();
        // Same URL and file, with a listener that counts bytes fetched from here on.
        HttpDownloadTool later = new HttpDownloadTool(1, url, dir, "hello.mp3", (thread, u, size) -> rest.addAndGet(size));
        later.ready();
        assertEquals(expected.length, later.getFileSize());
        assertEquals(first.get(), later.getCompeleteSize());
        later.start();
        awaitBytes(new File(dir, "hello.mp3"), expected);
        // The second tool must fetch only the remaining bytes, so nothing already stored is
        // downloaded again.
        await(() -> rest.get() == expected.length - first.get());
    }

    @Test
    public void deleteRemovesTheFileAndResetFetchesItAgain() throws Exception {
        File file = new File(dir, "stars.jpg");
        DownloadTask task = new DownloadTask(dir, "stars.jpg", SITE + "stars.jpg");
        task.start();
        awaitBytes(file, media("stars.jpg"));
        task.delete();
        assertFalse(file.exists());
        task.reset();
        awaitBytes(file, media("stars.jpg"));
    }

    @Test
    public void failedRangesEndTheTaskOnceAsAnErrorAndResponseWithoutLengthPostsMinusOne() throws Exception {
        String missing = SITE + "missing.mp3";
        // Stores three unfinished ranges, 0–99, 100–199 and 200–299, for a file the media site
        // does not have.
        DownloadDBHelper.getInstance().insertInfos(Arrays.asList(new DownloadInfo(0, 0, 99, 0, missing),
                new DownloadInfo(1, 100, 199, 0, missing), new DownloadInfo(2, 200, 299, 0, missing)));
        assertTrue(new File(dir, "missing.mp3").createNewFile());
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        DownloadQueue queue = DownloadQueue.getInstance();
        assertTrue(queue.add(task("missing.mp3", order)));
        assertTrue(queue.add(task("boss.jpg", order)));
        await(() -> order.contains("end boss.jpg"));
        // The extra 200 ms lets any late or repeated callback show up in order before it is
        // compared.
        Thread.sleep(200);
        // The failed task reports one error, and only then does the queue start the next task.
        assertEquals(Arrays.asList("start missing.mp3", "error missing.mp3", "start boss.jpg", "end boss.jpg"), order);
        assertEquals(missing + " 0", events.get(0));
        // All three ranges fail, yet −1 is posted only once.
        assertEquals(1, Collections.frequency(events, missing + " -1"));
        // After the error the queue no longer holds the URL, so adding it again is accepted.
        assertTrue(queue.add(new DownloadTask(dir, "missing.mp3", missing)));

        try (ServerSocket lengthless = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = lengthless.accept()) {
                    // The request is read before the reply goes out, so the client has finished
                    // sending. The reply is HTTP/1.0 with a body and no Content-Length.
                    client.getInputStream().read(new byte[1024]);
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\n\r\nabc".getBytes());
                } catch (Exception e) {
                    // the test fails on its own wait
                }
            }).start();
            // localhost is in the JDK's default http.nonProxyHosts, so this request goes straight
            // to the raw socket instead of through the media-site proxy.
            String url = "http://localhost:" + lengthless.getLocalPort() + "/x";
            new DownloadTask(dir, "x", url).start();
            await(() -> events.contains(url + " -1"));
        }
    }

    @Test
    public void queueRefusesAUrlItHoldsAndRunsOneTaskAtATime() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        DownloadQueue queue = DownloadQueue.getInstance();
        assertTrue(queue.add(task("boss.jpg", order)));
        assertTrue(queue.add(task("stars.jpg", order)));
        // A different file name with a URL already queued is refused, so the queue tells tasks
        // apart by URL.
        assertFalse(queue.add(new DownloadTask(dir, "again.jpg", SITE + "stars.jpg")));
        await(() -> order.contains("end stars.jpg"));
        // Each task ends before the next one starts.
        assertEquals(Arrays.asList("start boss.jpg", "end boss.jpg", "start stars.jpg", "end stars.jpg"), order);
        // Each finished download leaves its three range rows in the database.
        assertEquals(3, DownloadDBHelper.getInstance().getInfos(SITE + "boss.jpg").size());
        assertEquals(3, DownloadDBHelper.getInstance().getInfos(SITE + "stars.jpg").size());
    }

    @Test
    public void resumedTaskWhoseRangesAreAllDoneEndsOnceAndTheQueueStartsTheNextOnce() throws Exception {
        byte[] bytes = media("hello.mp3");
        Files.write(new File(dir, "hello.mp3").toPath(), bytes);
        // Integer division: a length of 1000 gives 333, so the ranges are 0–332, 333–665 and
        // 666–999, and the last one takes the remainder.
        int third = bytes.length / 3;
        DownloadDBHelper.getInstance().insertInfos(Arrays.asList(new DownloadInfo(0, 0, third - 1, third, SITE + "hello.mp3"),
                new DownloadInfo(1, third, 2 * third - 1, third, SITE + "hello.mp3"),
                new DownloadInfo(2, 2 * third, bytes.length - 1, bytes.length - 2 * third, SITE + "hello.mp3")));
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        DownloadQueue queue = DownloadQueue.getInstance();
        assertTrue(queue.add(task("hello.mp3", order)));
        assertTrue(queue.add(task("stars.jpg", order)));
        await(() -> order.contains("end stars.jpg"));
        Thread.sleep(200);
        assertEquals(Arrays.asList("start hello.mp3", "end hello.mp3", "start stars.jpg", "end stars.jpg"), order);
        // A task whose ranges are already complete must still post 100, and post it exactly once.
        assertEquals(1, Collections.frequency(events, SITE + "hello.mp3 100"));
    }

    /**
     * Records start, end and error into the shared order list and ignores progress, which keeps
     * the comparisons above exact.
     */
    private DownloadTask task(String name, List<String> order) {
        DownloadTask task = new DownloadTask(dir, name, SITE + name);
        task.setOnDownloadListener(new DownloadTask.OnDownloadListener() {
            public void downloadStart(long size) {
                order.add("start " + name);
            }

            public void downloadProgress(long progress) {
            }

            public void downloadEnd() {
                order.add("end " + name);
            }

            public void downloadError() {
                order.add("error " + name);
            }
        });
        return task;
    }
}
