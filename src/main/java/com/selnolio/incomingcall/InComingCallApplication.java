/*
 * Exposes the running Application as a static singleton and initializes the local database helper
 * once per process start.
 */
package com.selnolio.incomingcall;

import android.app.Application;

import com.selnolio.incomingcall.download.LocalDatabaseHelper;

public class InComingCallApplication extends Application{

    private static InComingCallApplication instance;

    public static InComingCallApplication getInstance(){
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before the helper is initialized, so getInstance is already non-null
        // during that call; before onCreate it returns null.
        instance = this;
        LocalDatabaseHelper.init(this);
    }
}
