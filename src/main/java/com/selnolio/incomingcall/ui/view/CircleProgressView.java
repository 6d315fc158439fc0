/*
 * Draws a ring-shaped progress indicator with the percentage as text in its middle. setProgress,
 * called on the UI thread, uses invalidate, and setProgressNotInUiThread uses postInvalidate. Each
 * onDraw reads the colours, draws a full background ring, then draws an arc whose sweep is
 * proportional to progress over maxProgress, starting at the top, and finally draws the text.
 */
package com.selnolio.incomingcall.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnolio.incomingcall.R;
import com.selnolio.incomingcall.util.CallUtils;

public class CircleProgressView extends View {

	/**
	 * Changing this does not redraw the view by itself; the new value takes effect on the next
	 * draw.
	 */
	private int maxProgress = 100;
	private int progress = 0;

	/**
	 * The Paint and RectF are allocated once in the constructor and reused on every draw.
	 */
	Paint paint;
	RectF bounds;

	public int getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// A view that is not square draws in a square of its smaller side, anchored at the top
		// left; for example, a 200x120 view draws in 120x120.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}

		int circleBgColor = getContext().getResources().getColor(R.color.circle_bg);
		int circleProgressBgColor = getContext().getResources().getColor(R.color.circle_progress_bg);
		int circleProgressColor = getContext().getResources().getColor(R.color.circle_progress);

		paint.setAntiAlias(true);
		paint.setColor(circleBgColor);

		canvas.drawColor(Color.TRANSPARENT);
		int strokeThickness = CallUtils.dpToPx(getContext(), 8);// 边框粗细度

		paint.setStrokeWidth(strokeThickness);
		paint.setStyle(Style.STROKE);

		// The ring is inset by half the stroke width so the stroke is not clipped; for example, an
		// 8dp stroke is 24 px at 3x density, so the ring spans 12 to 108 in a 120 px square.
		bounds.left = strokeThickness / 2;
		bounds.top = strokeThickness / 2;
		bounds.right = width - strokeThickness / 2;
		bounds.bottom = height - strokeThickness / 2;

		// 先绘制底部圆圈
		paint.setColor(circleProgressBgColor);
		// An angle of -90 degrees is the top of the circle, and the sweep runs clockwise.
		canvas.drawArc(bounds, -90, 360, false, paint);

		paint.setColor(circleProgressColor);
		// The float cast avoids integer division; for example, 25 of 100 gives a 90 degree sweep,
		// a quarter ring from the top to the right.
		canvas.drawArc(bounds, -90, 360 * ((float) progress / maxProgress), false, paint);

		paint.setStrokeWidth(4);

		String progressStr = progress + "%";
		// The text size is a quarter of the side, and the baseline sits half a text size below the
		// centre; for example, a side of 120 gives size 30 and a baseline at 75.
		int textSize = height / 4;
		paint.setTextSize(textSize);

		int w = (int) paint.measureText(progressStr, 0, progressStr.length());
		paint.setStyle(Style.FILL);
		// Centres the measured text width horizontally, using integer halves.
		float x = width / 2 - w / 2;

		canvas.drawText(progressStr, x, height / 2 + (textSize / 2), paint);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		bounds = new RectF();// 设置扇形的范围

	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * invalidate is only valid on the UI thread; setProgressNotInUiThread posts the redraw from
	 * other threads instead.
	 */
	public void setProgress(int progress) {
		this.progress = progress;

		invalidate();

	}

	public void setProgressNotInUiThread(int progress) {

		this.progress = progress;
		postInvalidate();

	}

}
