/*
 * Returns t(2 − t), a parabola that slows down toward 1: input 0.5 gives 0.75.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutQuad implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    return -1.0f * t * (t - 2);
  }
}
