/*
 * Tests the fast-scroll sidebar of FastScrollRecyclerView under Robolectric with a 60-row list
 * split into three sections. Touches are dispatched at coordinates computed from the view's
 * sideBarLeft, sectionTop and itemHeight fields. Frames are drawn onto a bitmap canvas, and the
 * number of drawn rectangles shows whether the dimming overlay is up. The main looper only
 * advances when idle is called, so each scroll and each hide of the overlay is moved forward
 * explicitly.
 */
package com.dalrirel.fastscrollrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

/**
 * setUp builds a fresh view for every test, and one test replaces it with a second view.
 */
@RunWith(RobolectricTestRunner.class)
public class FastScrollRecyclerViewTest {
    private FastScrollRecyclerView view;

    /** Any adapter with a section index: 60 rows, sections B, M and X starting at 0, 20 and 40. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndex {
        /**
         * The map is returned live rather than copied, so the test that adds "Z" changes what the
         * view reads on its next draw.
         */
        private final HashMap<String, Integer> sections = new HashMap<>();

        Rows() {
            sections.put("B", 0);
            sections.put("M", 20);
            sections.put("X", 40);
        }

        @Override
        public HashMap<String, Integer> getSectionMap() {
            return sections;
        }

        @Override
        public int getItemCount() {
            // Sixty rows of 60 px make the list much taller than the screen, so jumping to row 20
            // pushes row 0 out of view.
            return 60;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed row height keeps row positions the same from run to run.
            row.setHeight(60);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FastScrollRecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(new Rows());
        view.addItemDecoration(new FastScrollDecoration(activity));
        activity.setContentView(view);
        // Lets the layout pass run. The first draw then happens before any test reads the sidebar
        // fields.
        idle(100);
        draw();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the view; returns how many rectangles (the dimming overlay) were drawn. */
    private int draw() {
        // Bitmap.createBitmap rejects a zero width or height, so this depends on the layout having
        // already given the view a size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Counts drawRect calls recorded by Robolectric's shadow canvas: 1 means the overlay is
        // showing and 0 means it is hidden.
        return shadowOf(canvas).getRectPaintHistoryCount();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event goes straight to this view,
        // with no parent hit-testing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void sidebarTouchJumpsToItsSectionClampsWhileDraggingAndTheOverlayHidesAfterRelease() {
        // sectionTop + 1.5 × itemHeight is the middle of the second letter slot. With sections B,
        // M and X that is index 1, which is M.
        touch(MotionEvent.ACTION_DOWN, view.sideBarLeft, view.sectionTop + view.itemHeight * 1.5f);
        assertEquals("M", view.currentSection);
        idle(100);
        // After 100 ms the list has jumped so that row 20, M's first row, is laid out and row 0 is
        // not.
        assertNotNull(view.getLayoutManager().findViewByPosition(20));
        assertNull(view.getLayoutManager().findViewByPosition(0));
        assertEquals(1, draw());

        // Point (0, 0) lies above the first slot and left of the bar. During a drag this clamps to
        // B instead of ending the drag, and the view's full height likewise clamps to X.
        touch(MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals("B", view.currentSection);
        touch(MotionEvent.ACTION_MOVE, 0, view.getHeight());
        assertEquals("X", view.currentSection);

        // The scrolling flag stays set until the looper runs. 100 ms later it is cleared, and the
        // next frame draws no overlay rectangle.
        touch(MotionEvent.ACTION_UP, view.sideBarLeft, view.getHeight());
        assertTrue(view.scrolling);
        idle(100);
        assertFalse(view.scrolling);
        assertEquals(0, draw());
    }

    @Test
    public void withPaddingDownAndMovePickTheLetterDrawnUnderTheFinger() {
        // Ten pixels of top padding move the letters down, so the layout is redone and redrawn
        // before the geometry is read.
        view.setPadding(0, 10, 0, 10);
        idle(100);
        draw();
        // Adding paddingTop to the unpadded formula gives the middle of the second slot as drawn.
        // Both DOWN and MOVE must map it to M, so both must apply the same offset.
        float y = view.getPaddingTop() + view.sectionTop + view.itemHeight * 1.5f;
        touch(MotionEvent.ACTION_DOWN, view.sideBarLeft, y);
        assertEquals("M", view.currentSection);
        touch(MotionEvent.ACTION_MOVE, view.sideBarLeft, y);
        assertEquals("M", view.currentSection);
    }

    @Test
    public void cancelHidesTheOverlayAndEndsTheListsDrag() {
        // sectionTop + 1 falls inside the first slot. CANCEL must then clear state the same way UP
        // does.
        touch(MotionEvent.ACTION_DOWN, view.sideBarLeft, view.sectionTop + 1);
        touch(MotionEvent.ACTION_CANCEL, view.sideBarLeft, view.sectionTop + 1);
        assertFalse(view.scrolling);
        assertEquals(0, draw());

        // x = 10 is left of the sidebar, so these events go to the RecyclerView, and two 100 px
        // moves are well past the touch slop.
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 10, 100);
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, view.getScrollState());
        // The cancel has to reach the RecyclerView itself, or its drag would not return to IDLE.
        touch(MotionEvent.ACTION_CANCEL, 10, 100);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, view.getScrollState());
    }

    @Test
    public void anAdapterSetAfterTheFirstDrawAndLaterSectionsShowOnTheNextDraw() {
        // Keeps the first view's adapter, then builds a second view that has no adapter at its
        // first draw, so that draw sees no sections.
        Rows rows = (Rows) view.getAdapter();
        view = new FastScrollRecyclerView(view.getContext());
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.addItemDecoration(new FastScrollDecoration(view.getContext()));
        ((Activity) view.getContext()).setContentView(view);
        idle(100);
        draw();
        view.setAdapter(rows);
        // The key is added after the map was handed to the view, so the next draw must re-read the
        // map: four sections, with Z last.
        rows.getSectionMap().put("Z", 50);
        draw();
        assertEquals(4, view.sections.length);
        assertEquals("Z", view.sections[3]);
    }

    @Test
    public void touchesBesideOrAboveTheSidebarGoToTheList() {
        // Two sidebar widths to the left is beside the bar, and one pixel above sectionTop is
        // above the first letter. Neither touch may pick a section or start scrolling.
        touch(MotionEvent.ACTION_DOWN, view.sideBarLeft - view.sideBarWidth * 2, view.sectionTop + 1);
        touch(MotionEvent.ACTION_DOWN, view.sideBarLeft, view.sectionTop - 1);
        assertNull(view.currentSection);
        assertFalse(view.scrolling);
    }
}
