/*
 * Quartic ease-out that starts with slope 4 at t 0 and flattens to exactly 1 at t 1.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutQuart implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    t -= 1;
    // Computes 1 - (t-1)⁴: input 0.5 gives 1 - 1/16 = 0.9375.
    return 1 - t * (t * t * t);
  }
}
