package com.selnolio.incomingcall.util;

import android.view.View;

public class ViewFader {
	/**
	 * Set the view alpha along an ease-in-out curve between two values
	 * 
	 * @param v     target view
	 * @param t     animation progress, from 0 to 1
	 * @param b     start alpha
	 * @param c     end alpha
	 */
	public static void fadeView(View v, float t, float b, float c) {
		// A null view, or progress outside 0 to 1, leaves the view unchanged.
		if (v == null || t < 0 || t > 1) {
			return;
		}
		
		// Quintic ease-in-out
		c = c - b;
		t *= 2f;
	    if (t < 1) {
	        t = c/2f * t * t * t * t * t + b;
	    } else {
	    	t -= 2f;
	    	t = c/2f * (t * t * t * t * t + 2f) + b;
	    }
		
	    v.setAlpha(t);
	}
}
