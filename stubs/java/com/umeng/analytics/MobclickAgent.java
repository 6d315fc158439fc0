/*
 * Stand-in for the Umeng analytics agent, which no registry here serves with these calls. It keeps
 * the activities' calls working and records and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
