/*
 * Checks the pieces other code calls directly. Each easing curve is sampled at 0, 0.5 and 1
 * against fixed expected values. ViewFader.fadeView is checked for the alpha it sets inside its
 * progress range and for leaving the view alone outside it. CircleProgressView is laid out and
 * drawn onto a bitmap canvas whose recorded arcs and text are inspected.
 */
package com.fensarel.interpolator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnolio.incomingcall.ui.view.CircleProgressView;
import com.selnolio.incomingcall.util.ViewFader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** The parts that callers use: the interpolator curves, ViewFader and CircleProgressView. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void curvesStartAtZeroEndAtOneAndPassTheirMidpoints() {
        TimeInterpolator[] curves = {new EaseInOutQuart(), new EaseInQuad(), new EaseOutBack(), new EaseOutBounce(),
                new EaseOutElastic(), new EaseOutExpo(), new EaseOutOvershoot(), new EaseOutQuad(), new EaseOutQuart()};
        // half[i] is the expected value at t = 0.5 for curves[i], in the same order; for example
        // 0.25 = 0.5 × 0.5 and 0.9375 = 1 − 0.5⁴. Values above 1 are curves that overshoot before
        // settling.
        float[] half = {0.5f, 0.25f, 1.0877f, 0.765625f, 1.015625f, 0.96875f, 1.025395f, 0.75f, 0.9375f};
        for (int i = 0; i < curves.length; i++) {
            String name = curves[i].getClass().getSimpleName();
            // A tolerance of 1e-4 absorbs float rounding, and the class name labels which curve
            // failed.
            assertEquals(name, 0f, curves[i].getInterpolation(0f), 1e-4f);
            assertEquals(name, half[i], curves[i].getInterpolation(0.5f), 1e-4f);
            assertEquals(name, 1f, curves[i].getInterpolation(1f), 1e-4f);
        }
    }

    @Test
    public void fadeFollowsTheCurveInsideItsBoundsAndIgnoresProgressOutside() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The last two arguments are the alpha at progress 0 and at progress 1, so progress 0
        // gives the first of them, 0.2.
        ViewFader.fadeView(view, 0f, 0.2f, 1f);
        assertEquals(0.2f, view.getAlpha(), 1e-4f);
        // With bounds 0 and 1, halfway progress gives alpha 0.5.
        ViewFader.fadeView(view, 0.5f, 0f, 1f);
        assertEquals(0.5f, view.getAlpha(), 1e-4f);
        ViewFader.fadeView(view, 1f, 0.2f, 0.8f);
        assertEquals(0.8f, view.getAlpha(), 1e-4f);
        // Progress 1.5, progress −0.5 and a null view must all change nothing, so alpha is still
        // the 0.8 set at progress 1.
        ViewFader.fadeView(view, 1.5f, 0f, 0f);
        ViewFader.fadeView(view, -0.5f, 0f, 0f);
        ViewFader.fadeView(null, 0.5f, 0f, 1f);
        assertEquals(0.8f, view.getAlpha(), 1e-4f);
    }

    @Test
    public void progressCircleDrawsItsRingArcAndPercentage() {
        // The AttributeSet is null, and calling layout directly sizes the view to 200 × 200
        // without a parent.
        CircleProgressView circle = new CircleProgressView(RuntimeEnvironment.getApplication(), null);
        circle.layout(0, 0, 200, 200);
        // 25 of 50 is half, so the progress arc should sweep 180 of 360 degrees and the label
        // should read 25%.
        circle.setMaxProgress(50);
        circle.setProgress(25);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        circle.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Arc 0 is the full background ring. Arc 1 starts at −90°, which is 12 o'clock because
        // canvas angle 0 points right and angles grow clockwise.
        assertEquals(360f, drawn.getDrawnArc(0).sweepAngle, 1e-4f);
        assertEquals(-90f, drawn.getDrawnArc(1).startAngle, 1e-4f);
        assertEquals(180f, drawn.getDrawnArc(1).sweepAngle, 1e-4f);
        assertEquals("25%", drawn.getDrawnTextEvent(0).text);
    }
}
