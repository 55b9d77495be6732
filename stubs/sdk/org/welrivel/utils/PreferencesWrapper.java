/*
 * Stand-in for the VoIP SDK's PreferencesWrapper (not available): the SDK's boolean and float
 * settings in the application's "welrivel_sdk" shared preferences.
 */
package org.welrivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {

    private final SharedPreferences mPrefs;

    public PreferencesWrapper(Context context) {
        mPrefs = context.getSharedPreferences("welrivel_sdk", Context.MODE_PRIVATE);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * False when never set.
     */
    public boolean getPreferenceBooleanValue(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void setPreferenceFloatValue(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }
}
