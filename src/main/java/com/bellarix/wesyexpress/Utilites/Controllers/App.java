/*
 * Provides the application object and a lazily created shared instance that reads and writes the
 * private "prefs" preferences file. The instance from shared() comes from the private constructor,
 * so it is a separate object from the one the framework creates, and only that shared object has
 * preferences and editor set.
 */
package com.bellarix.wesyexpress.Utilites.Controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellarix.wesyexpress.Utilites.Tools;

import org.welrivel.sdk.AbtoNotificationApplication;

public class App extends AbtoNotificationApplication implements AppForegroundStateManager.OnAppForegroundStateChangeListener {

    private static  App instance;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * The framework creates the manifest's application through this constructor.
     */
    public App() {
    }

    private App(Context context) {
        this.preferences = context.getSharedPreferences("prefs", MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    public static App shared(Context context) {
        // The first caller's context opens the preferences, and later calls return that same
        // instance whatever context they pass.
        return instance != null ? instance : (instance = new App(context));
    }

    /**
     * Returns true until a "first_time" value has been stored, because true is the default for a
     * missing key.
     */
    public boolean isFirstRun() { return this.preferences.getBoolean("first_time", true); }

    @Override
    public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState newState) {
        // Only the foreground state is checked, and that branch does nothing.
        if (newState == AppForegroundStateManager.AppForegroundState.IN_FOREGROUND) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Tools.print("onCreate Application function");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Tools.print("onTerminate Application function");
    }
}
