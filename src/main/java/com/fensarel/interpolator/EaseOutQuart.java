package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutQuart implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    t -= 1;
    // Computes (t-1)⁵ + 1: input 0.5 gives 1 - 1/32 = 0.96875.
    return t * (t * t * t * t) + 1;
  }
}
