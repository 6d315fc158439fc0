/*
 * Quartic ease-in-out: 0.5·(2t)⁴ on the first half and 1 − 0.5·(2t−2)⁴ on the second, so t 0.5
 * gives exactly 0.5.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseInOutQuart implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    t = t * 2;
    if (t < 1) {
      return 0.5f * t * t * t * t;
    }
    t -= 2;
    return -0.5f * (t * t * t * t - 2);
  }
}
