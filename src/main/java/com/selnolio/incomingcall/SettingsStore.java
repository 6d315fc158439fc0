/*
 * Persists the user's timing, caller, wallpaper, ringtone and voice choices in one private
 * SharedPreferences file behind a process-wide singleton. Most settings are stored as a display
 * name and a value under separate keys. Name getters return a fixed default, and most value
 * getters return null when unset. Each setter writes only its own key.
 */
package com.selnolio.incomingcall;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static SettingsStore instance;

    /**
     * Only the preferences handle is stored; the Context passed in is not kept.
     */
    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("idremao.app",
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot both create an instance; the Context from the first
     * call is used, and later Context arguments are ignored.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) { // 首次检查
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public String getTimingName() {
        return prefs.getString("TIMING_NAME", "3秒");
    }

    public void setTimingName(String timingName) {
        // commit() writes synchronously and returns a success flag, which is dropped here; each
        // setter performs its own write, so saving a name and its value takes two commits.
        prefs.edit().putString("TIMING_NAME", timingName).commit();
    }

    public String getTimingValue() {
        // Read independently of the timing name; nothing keeps the two keys in step, so callers
        // must set both.
        return prefs.getString("TIMING_VALUE", "1000");
    }

    public void setTimingValue(String timingValue) {
        prefs.edit().putString("TIMING_VALUE", timingValue).commit();
    }

    public String getCallerName() {
        return prefs.getString("CALLER_NAME", "随机");
    }

    public void setCallerName(String callerName) {
        prefs.edit().putString("CALLER_NAME", callerName).commit();
    }

    public String getCallerNumber() {
        // Null means no caller number has been saved yet.
        return prefs.getString("CALLER_NUMBER", null);
    }

    public void setCallerNumber(String callerNumber) {
        prefs.edit().putString("CALLER_NUMBER", callerNumber).commit();
    }

    public String getWallpaperName() {
        return prefs.getString("WALLPAPER_NAME", "默认");
    }

    public void setWallpaperName(String wallpaperName) {
        prefs.edit().putString("WALLPAPER_NAME", wallpaperName).commit();
    }

    public String getWallpaperValue() {
        return prefs.getString("WALLPAPER_VALUE", null);
    }

    public void setWallpaperValue(String wallpaperValue) {
        prefs.edit().putString("WALLPAPER_VALUE", wallpaperValue).commit();
    }

    public String getRingtoneName() {
        return prefs.getString("RINGTONE_NAME", "MIUI V6");
    }

    public void setRingtoneName(String ringtoneName) {
        prefs.edit().putString("RINGTONE_NAME", ringtoneName).commit();
    }

    public String getRingtoneValue() {
        return prefs.getString("RINGTONE_VALUE", null);
    }

    public void setRingtoneValue(String ringtoneValue) {
        prefs.edit().putString("RINGTONE_VALUE", ringtoneValue).commit();
    }

    public String getVoiceName() {
        return prefs.getString("VOICE_NAME", "静音");
    }

    public void setVoiceName(String voiceName) {
        prefs.edit().putString("VOICE_NAME", voiceName).commit();
    }

    public String getVoiceValue() {
        return prefs.getString("VOICE_VALUE", null);
    }

    public void setVoiceValue(String voiceValue) {
        prefs.edit().putString("VOICE_VALUE", voiceValue).commit();
    }
}
