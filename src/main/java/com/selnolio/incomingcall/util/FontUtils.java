/*
 * Keeps a single typeface in static state and pushes it down an activity's view tree. applyFont
 * walks the tree recursively from the content view.
 */
package com.selnolio.incomingcall.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds the app font. setDefaultFont must run before applyFontToActivity.
 */
public class FontUtils {
	/**
	 * Shared by every activity and stays null until setDefaultFont has run.
	 */
	private static Typeface defaultFont = null;

	/**
	 * Loads the typeface from the named asset, e.g. "Miui-Regular.ttf".
	 */
	public static void setDefaultFont(Context context, String assetName) {
		defaultFont = Typeface.createFromAsset(context.getAssets(), assetName);
	}

	/**
	 * Sets the loaded typeface on every TextView under the activity's content view.
	 */
	public static void applyFontToActivity(Activity activity) {
		// Only views that already exist at call time are changed, so views added to the tree later
		// keep their own font.
		applyFont(activity.findViewById(android.R.id.content));
	}

	private static void applyFont(View view) {
		// The TextView check comes before the ViewGroup check, so subclasses such as Button and
		// EditText also get the font.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(defaultFont);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i));
			}
		}
	}
}
