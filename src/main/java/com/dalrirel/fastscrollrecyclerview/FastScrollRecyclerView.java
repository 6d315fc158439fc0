package com.dalrirel.fastscrollrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * RecyclerView with an index sidebar. Its adapter must implement SectionIndex, or the casts below
 * throw ClassCastException.
 */
public class FastScrollRecyclerView extends RecyclerView {

  // sideBarWidth is the width of the bullet at the right

  public float sideBarWidth;
  // sideBarLeft is the x point of the side bar start
  public float sideBarLeft;
  // itemHeight is the y axis height of each section
  public float itemHeight;
  // sectionTop is the y axis start of the first section
  public float sectionTop;
  //sections are the sections that will be drawn at the side
  public String[] sections;
  //currentSection is the current section that will be in the center
  public String currentSection;
  //scrolling indicates if the user is interacting with the scroll bar
  public boolean scrolling = false;
  private Handler hideHandler;
  private Context context;
  /**
   * sideBarWidthDp is the width of the sidebar in display pixels
   */
  public static int sideBarWidthDp = 25;
  /**
   * itemHeightDp is the height that each section occupies
   */
  public static int itemHeightDp = 18;

  public FastScrollRecyclerView(Context context) {
    super(context);
    this.context = context;
  }

  public FastScrollRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  /**
   * Reads the adapter's section keys, sorts them, and derives the sidebar geometry from screen
   * density and the current view size.
   */
  private void initSections() {
    //getting sections from adapter
    HashMap<String, Integer> sectionMap = getAdapter() == null ? new HashMap<String, Integer>() : ((SectionIndex) getAdapter()).getSectionMap();
    // sorting sections
    ArrayList<String> sectionList = new ArrayList<>(sectionMap.keySet());
    // Natural String order, so upper and lower case and non-letter keys sort by char code.
    Collections.sort(sectionList);
    sections = new String[sectionList.size()];
    int index = 0;
    for (String section : sectionList) {
      sections[index] = section;
      index += 1;
    }
    //sizes calculation
    sideBarWidth = sideBarWidthDp * (context.getResources().getDisplayMetrics().density);
    itemHeight = itemHeightDp * (context.getResources().getDisplayMetrics().density);
    // it's drawn in the right padding area
    sideBarLeft = getWidth() - getPaddingRight() - (float) (sideBarWidth * 1.2);
    // Centres the column vertically. Example: height 1000 and 10 sections of 36px give
    // (1000-360)/2 = 320.
    sectionTop = (float) ((getHeight() - itemHeight * sections.length) / 2.0);
  }


  @Override
  public void onDraw(Canvas canvas) {
    // Touch handling depends on this: sections stays null until the first draw. It is read on every
    // draw, so a later adapter, section or size change shows.
    initSections();
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final float x = event.getX();
    final float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // if we touch outside the sidebar let the list handle it
        if (x < (sideBarLeft - sideBarWidth) || y < sectionTop || y > sectionTop + (itemHeight * sections.length))
          return super.onTouchEvent(event);
        int indexDown = (int) Math.floor(((y - getPaddingTop() - sectionTop) / itemHeight));
        // if we touch the top outside the sidebar get the first element
        if (indexDown < 0)
          indexDown = 0;
        // if we touch the bottom outside the sidebar get the last element
        if (indexDown >= sections.length)
          indexDown = sections.length - 1;
        currentSection = sections[indexDown];
        // While scrolling is true the decoration draws the overlay, and MOVE events keep picking
        // sections even outside the sidebar.
        scrolling = true;
        // scroll to the row where the particular section starts
        scrollToPosition(((SectionIndex) getAdapter()).getSectionMap().containsKey(currentSection.toUpperCase()) ? ((SectionIndex) getAdapter()).getSectionMap().get(currentSection.toUpperCase()) : 0);
        invalidate();
        return true;
      case MotionEvent.ACTION_MOVE:
        // Once a drag has begun on the sidebar, moves outside it still select the nearest clamped
        // section.
        if (!scrolling)
          if (x < (sideBarLeft - sideBarWidth) || y < sectionTop || y > sectionTop + (itemHeight * sections.length)) {
            return super.onTouchEvent(event);
          }
        // The letters are drawn below the top padding. Example: y 400, no padding, sectionTop 320,
        // itemHeight 36 gives floor(80/36) = 2.
        int indexMove = (int) Math.floor(((y - getPaddingTop() - sectionTop) / itemHeight));
        // if we touch the top outside the sidebar get the first element
        if (indexMove < 0)
          indexMove = 0;
        // if we touch the bottom outside the sidebar get the last element
        if (indexMove >= sections.length)
          indexMove = sections.length - 1;
        currentSection = sections[indexMove];
        scrolling = true;
        // scroll to the row where the particular section starts
        scrollToPosition(((SectionIndex) getAdapter()).getSectionMap().containsKey(currentSection.toUpperCase()) ? ((SectionIndex) getAdapter()).getSectionMap().get(currentSection.toUpperCase()) : 0);
        invalidate();
        return true;
      case MotionEvent.ACTION_UP:
        // The overlay stays for 100 ms after the finger lifts. Each release creates a new handler,
        // so earlier pending hides still fire.
        hideHandler = new HideOverlayHandler(this);
        hideHandler.sendEmptyMessageDelayed(0, 100);
        //If the user did not want to move the sidebar just scrolling it will hide the sidebar and super.onTouchEvent() will continue the scrolling of the FastScrollRecyclerView
        if (x < (sideBarLeft - sideBarWidth) || y < sectionTop || y > sectionTop + (itemHeight * sections.length)) {
          return super.onTouchEvent(event);
        }

        return true;
      case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture hides the overlay at once, and the list sees the cancel too.
        scrolling = false;
        invalidate();
        return super.onTouchEvent(event);
    }
    // Other actions are consumed without reaching RecyclerView.
    return true;
  }
}
