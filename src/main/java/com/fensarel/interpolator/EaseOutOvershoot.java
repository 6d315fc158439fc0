/*
 * With u = t − 1, this returns 1 + 1.10158|u| − 2.10158u², which rises from 0 to about 1.144 near
 * t 0.74 and then settles at 1.
 */
package com.fensarel.interpolator;

import android.animation.TimeInterpolator;

public class EaseOutOvershoot implements TimeInterpolator {

  @Override
  public float getInterpolation(float t) {
    t = t - 1;
    float o = 1.10158f;
    return 1 + t * (o + 1) * Math.abs(t) + o * Math.abs(t);
  }
}
