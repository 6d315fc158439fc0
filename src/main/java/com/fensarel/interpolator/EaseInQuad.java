/*
 * Returns progress squared, so motion starts slowly: input 0.5 gives 0.25.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseInQuad implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    return t * t;
  }
}
