/*
 * Draws a dimmed full-view overlay with the current section letter above a
 * FastScrollRecyclerView's items while the user drags the index, then the column of section
 * letters, with the current one bold, white and marked by a bullet. All geometry and state are
 * read from the parent's public fields, which the parent recomputes in its onDraw. RecyclerView
 * calls item decorations' onDrawOver after its own drawing, so those values are current on each
 * frame.
 */
package com.dalrirel.fastscrollrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public class FastScrollDecoration extends RecyclerView.ItemDecoration {

  private Context context;

  public FastScrollDecoration(Context context) {
    this.context = context;
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(canvas, parent, state);
    // The casts mean this decoration must be attached to a FastScrollRecyclerView; on any other
    // RecyclerView the cast throws ClassCastException.
    float sideBarWidth = ((FastScrollRecyclerView) parent).sideBarWidth;
    float sideBarLeft = ((FastScrollRecyclerView) parent).sideBarLeft;
    float itemHeight = ((FastScrollRecyclerView) parent).itemHeight;
    float sectionTop = ((FastScrollRecyclerView) parent).sectionTop;
    String[] sections = ((FastScrollRecyclerView) parent).sections;
    String currentSection = ((FastScrollRecyclerView) parent).currentSection;
    boolean scrolling = ((FastScrollRecyclerView) parent).scrolling;

    //overlay (dark background and current letter)
    if (currentSection != null & scrolling) {
      if (!currentSection.equals("")) {
        //fill
        Paint sectionRectangle = new Paint();
        sectionRectangle.setColor(0xff000000);
        // Alpha 100 of 255 replaces the color's full alpha, dimming the list with roughly 39%
        // black.
        sectionRectangle.setAlpha(100);
        canvas.drawRect(0, 0, parent.getWidth(), parent.getHeight(), sectionRectangle);
        //text
        float textSize = context.getResources().getDimension(R.dimen.section_indicator_text_size);
        Paint textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        // Centers the text assuming one glyph is about textSize wide: width 1080 and size 120 give
        // x 480.
        int xPos = (canvas.getWidth() - (int) textSize) / 2;
        // Ascent is negative, so this puts the baseline below the middle and centers the glyph
        // vertically.
        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(currentSection.toUpperCase(), xPos, yPos, textPaint);
      }
    }

    // One Paint is reused for every letter, and both branches reset color, alpha, bold and size,
    // so no style carries over between letters.
    Paint sidebarLetterPaint = new Paint();
    sidebarLetterPaint.setAntiAlias(true);
    //sidebar
    sidebarLetterPaint.setStyle(Paint.Style.FILL);
    //sections letters
    for (int j = 0; j < sections.length; j++) {
      if (currentSection != null & scrolling && !currentSection.equals("") && currentSection != null
          && sections[j].toUpperCase().equals(currentSection.toUpperCase())) {
        //current selected section
        sidebarLetterPaint.setColor(0xffffffff);
        sidebarLetterPaint.setAlpha(255);
        sidebarLetterPaint.setFakeBoldText(true);
        sidebarLetterPaint.setTextSize(sideBarWidth / 2);
        // The baseline sits at the bottom of slot j: padding 0, sectionTop 320, itemHeight 36 and
        // j 2 give 428.
        canvas.drawText(sections[j].toUpperCase(), (sideBarLeft + sidebarLetterPaint.getTextSize() / 2), parent.getPaddingTop() + sectionTop + ((j + 1) * itemHeight), sidebarLetterPaint);
        // The bullet is sized to the full sidebar width, placed a third of that width left of the
        // sidebar and a third of an item below the letter.
        sidebarLetterPaint.setTextSize(sideBarWidth);
        //Unicode bullet
        canvas.drawText("\u2022", sideBarLeft - sidebarLetterPaint.getTextSize() / 3, parent.getPaddingTop() + sectionTop + ((j + 1) * itemHeight) + itemHeight / 3, sidebarLetterPaint);
      } else {
        //normal section
        sidebarLetterPaint.setColor(0xffcccccc);
        sidebarLetterPaint.setAlpha(200);
        sidebarLetterPaint.setFakeBoldText(false);
        sidebarLetterPaint.setTextSize(sideBarWidth / 2);
        canvas.drawText(sections[j].toUpperCase(), (sideBarLeft + sidebarLetterPaint.getTextSize() / 2), parent.getPaddingTop() + sectionTop + ((j + 1) * itemHeight), sidebarLetterPaint);
      }
    }
  }
}
