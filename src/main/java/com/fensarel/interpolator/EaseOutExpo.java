/*
 * 1 − 2^(−10t) only gives about 0.99902 at t 1, so that input is special-cased to 1.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutExpo implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    return t == 1.0f ? 1 : (float) (1 - Math.pow(2, -10.0f * t));
  }
}
