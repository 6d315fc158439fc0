/*
 * Stand-in for the Umeng update agent, which no registry here serves. It checks for no update and
 * uses no network.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
