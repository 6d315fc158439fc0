/*
 * Overshoots past the end and comes back: with u = t − 1 it returns 1 + u²(2.70158u + 1.70158), so
 * 0.8 gives about 1.046.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutBack implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    float f = (t -= 1) * t;
    return 1 + (f * ((1.70158f + 1) * t + 1.70158f));
  }
}
