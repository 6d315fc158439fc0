/*
 * Four parabolic pieces split at 1/2.75, 2/2.75 and 2.5/2.75, with bottoms at 0.75, 0.9375 and
 * 0.984375, give bounces that shrink in height; t 1 lands exactly on 1.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutBounce implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    if (t < (1 / 2.75)) {
      return 7.5625f * t * t;
    }
    else if (t < (2 / 2.75)) {
      return (7.5625f * (t -= (1.5f / 2.75f)) * t + .75f);
    }
    else if (t < (2.5 / 2.75)) {
      return (7.5625f * (t -= (2.25f / 2.75f)) * t + 0.9375f);
    }
    else {
      return (7.5625f * (t -= (2.625f / 2.75f)) * t + 0.984375f);
    }
  }
}
