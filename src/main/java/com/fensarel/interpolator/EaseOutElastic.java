/*
 * Returns a sine that decays by 2^(−10t) around 1; the branches pin t 0 to 0 and t 1 to exactly 1.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutElastic implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    float o = (float) (Math.pow(2.0, -10 * t) * Math.sin((2 * Math.PI * (t - 0.3f / 4)) / 0.3f) + 1);
    if (t != 0) {
      if (t == 1)
        return 1;
    }
    else {
      return 0;
    }

    return o;
  }
}
